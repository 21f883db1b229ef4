// Stand-in for Tencent COS v4's PutObjectRequest: the local file to upload.
package com.tencent.cos.model;

import java.io.File;

public class PutObjectRequest extends COSRequest {
    public File file;

    public void setSrcPath(String srcPath) { file = srcPath == null ? null : new File(srcPath); }

    public void setDataFile(File dataFile) { file = dataFile; }
}
