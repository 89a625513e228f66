// Stand-in for the Alibaba OSS Android SDK 1.x's OSSServiceProvider: hands out the one OSSService.
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {

    private static final OSSService service = new OSSService();

    public static OSSService getService() {
        return service;
    }
}
