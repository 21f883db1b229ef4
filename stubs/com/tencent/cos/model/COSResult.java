// Stand-in for Tencent COS v4's COSResult: the failure message.
package com.tencent.cos.model;

public class COSResult {
    public String msg;
}
