// Stand-in for Tencent COS v4's PutObjectResult: the uploaded object's URL.
package com.tencent.cos.model;

public class PutObjectResult extends COSResult {
    public String source_url;
}
