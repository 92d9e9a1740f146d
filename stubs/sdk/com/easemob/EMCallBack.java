// Stand-in for the Easemob chat SDK (not served by any registry): only what the app calls.
package com.easemob;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
