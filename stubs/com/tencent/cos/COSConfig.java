// Stand-in for Tencent COS v4's COSConfig: holds the endpoint the stand-in COSClient uploads to.
package com.tencent.cos;

public class COSConfig {
    /** An absolute base URL, e.g. http://localhost:8080/cos (see COSClient for the contract). */
    String endPoint;

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }
}
