package com.alibaba.sdk.android.oss.model;

/**
 * Stand-in for the Alibaba OSS Android SDK 1.x's OSSException: why an upload failed (the HTTP
 * status, or the connection error as the cause).
 */
public class OSSException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String objectKey;

    public OSSException(String objectKey, String message, Throwable cause) {
        super(message, cause);
        this.objectKey = objectKey;
    }

    @Override
    public String toString() {
        return "OSSException[" + objectKey + "]: " + getMessage() + (getCause() == null ? "" : " (" + getCause() + ")");
    }
}
