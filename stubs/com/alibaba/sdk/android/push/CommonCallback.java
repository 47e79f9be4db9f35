// Stand-in for the Alibaba Cloud push SDK (not served by any registry here): only what this project calls.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String result);

    void onFailed(String errorCode, String errorMsg);
}
