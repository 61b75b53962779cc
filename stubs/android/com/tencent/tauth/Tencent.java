/*
 * Stand-in for the Tencent (QQ) SDK's Tencent entry point: QQ is not installed on this device,
 * so shareToQQ calls the listener's onError(UiError -6, "QQ not installed" in Chinese) on the
 * main thread, and no QQ screen ever returns a result for onActivityResultData to hand on (it
 * returns false).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
    private static final int ERROR_QQ_NOT_INSTALLED = -6;

    private Tencent() {
    }

    /**
     * appId and context are ignored here, while the QQ SDK keeps them to reach QQ on the app's
     * behalf.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "\u672a\u5b89\u88c5QQ", null)); // "QQ not installed"
            }
        });
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
