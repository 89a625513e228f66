// Stand-in for the Alibaba OSS Android SDK 1.x's OSSService. Objects are stored by HTTP PUT at base URL + key,
// where the base URL (e.g. "http://127.0.0.1:18089/oss/") is set with setGlobalDefaultHostId.
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;

public class OSSService {

    private String baseUrl;

    OSSService() {
    }

    /** 存储服务的基地址，以/结尾 */
    public void setGlobalDefaultHostId(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public OSSBucket getOssBucket(String bucketName) {
        return new OSSBucket(bucketName);
    }

    /** bucket中名为key的对象 */
    public OSSData getOssData(OSSBucket bucket, String key) {
        return new OSSData(baseUrl, bucket, key);
    }
}
