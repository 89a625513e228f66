// Stand-in for the Alibaba OSS Android SDK 1.x's OSSData: one object's bytes, uploaded by HTTP PUT to the service's
// base URL + key.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OSSData {

    private final String url;
    private final OSSBucket bucket;
    private final String key;
    private byte[] data;
    private String contentType;

    public OSSData(String baseUrl, OSSBucket bucket, String key) {
        // The bucket is not part of the URL, whereas OSS addresses an object under its bucket's
        // host.
        this.url = baseUrl + key;
        this.bucket = bucket;
        this.key = key;
    }

    public void setData(byte[] data, String contentType) {
        this.data = data;
        this.contentType = contentType;
    }

    /**
     * 后台上传：2xx回复时onSuccess，其他回复或连接失败时onFailure
     */
    public void uploadInBackground(final SaveCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String where = " (bucket " + bucket.getBucketName() + ", " + url + ")";
                int code;
                try {
                    code = upload(callback);
                } catch (Exception e) {
                    callback.onFailure(key, new OSSException("upload failed" + where + ": " + e, e));
                    return;
                }
                if (code / 100 == 2) {
                    callback.onSuccess(key);
                } else {
                    callback.onFailure(key, new OSSException("HTTP " + code + where, null));
                }
            }
        }).start();
    }

    /** returns the HTTP status */
    private int upload(SaveCallback callback) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The PUT is sent unsigned, with no OSS authorization header, which the OSS SDK adds
            // to each request.
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(data);
            }
            // Progress is reported once, as complete, after all bytes are written; the OSS SDK
            // reports it as the upload proceeds.
            callback.onProgress(key, data.length, data.length);
            return conn.getResponseCode();
        } finally {
            conn.disconnect();
        }
    }
}
