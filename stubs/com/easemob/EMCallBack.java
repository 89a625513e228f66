// Stand-in for the EaseMob chat SDK's EMCallBack: the result of a login or a download, called on a background
// thread.
package com.easemob;

public interface EMCallBack {

    void onSuccess();

    /** progress: 0-100 */
    void onProgress(int progress, String status);

    void onError(int code, String message);
}
