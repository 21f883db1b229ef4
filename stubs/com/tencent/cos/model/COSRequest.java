// Stand-in for Tencent COS v4's COSRequest: where and how a request goes.
package com.tencent.cos.model;

import com.tencent.cos.task.listener.IUploadTaskListener;

public class COSRequest {
    public String bucket;
    public String cosPath;
    public String sign;
    public IUploadTaskListener listener;

    public void setBucket(String bucket) { this.bucket = bucket; }

    public void setCosPath(String cosPath) { this.cosPath = cosPath; }

    public void setSign(String sign) { this.sign = sign; }

    public void setListener(IUploadTaskListener listener) { this.listener = listener; }
}
