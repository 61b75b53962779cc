/*
 * Stand-in for UnionPay's UPPayAssistEx (a billing service: answers UNPAID). The UnionPay plugin is
 * not installed: checkInstalled is false, installUPPayPlugin installs nothing (false), startPay
 * starts nothing and returns -1.
 *
 * Test hook, for tests only: UPPayAssistEx.testResult. While it is null (the default) the above
 * holds. When a test sets it (e.g. "success", "fail" or "cancel"), checkInstalled is true and
 * startPay returns 0 and, on the main Looper, hands it to the calling Activity the way the plugin
 * screen would come back: onActivityResult(10, RESULT_OK, intent with extra "pay_result").
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {
    /** For tests only: the "pay_result" the plugin answers with; null = plugin not installed. */
    public static String testResult;

    private static final int PLUGIN_REQUEST_CODE = 10;

    public static boolean checkInstalled(Context context) {
        return testResult != null;
    }

    public static boolean installUPPayPlugin(Context context) {
        return false;
    }

    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        final String result = testResult;
        if (result == null) {
            return -1;
        }
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(activity, new Intent().putExtra("pay_result", result));
                }
            });
        }
        return 0;
    }

    /** Calls the activity's (protected) onActivityResult, as the returning plugin screen would. */
    private static void deliver(Activity activity, Intent data) {
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(activity, PLUGIN_REQUEST_CODE, Activity.RESULT_OK, data);
                return;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
