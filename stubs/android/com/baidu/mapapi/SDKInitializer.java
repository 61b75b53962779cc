/* Stand-in for the Baidu Map SDK's SDKInitializer (no map engine here): keeps the application context, which BitmapDescriptorFactory uses to decode resources. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The context given to initialize, or null before it. */
    public static Context getContext() {
        return appContext;
    }
}
