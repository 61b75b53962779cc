/* Stand-in for the Baidu Map SDK's BitmapDescriptorFactory: fromResource decodes the drawable with the context given to SDKInitializer (MapView falls back to the resource id when nothing could be decoded). */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.SDKInitializer;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        Context context = SDKInitializer.getContext();
        Bitmap bitmap = context == null ? null : BitmapFactory.decodeResource(context.getResources(), resourceId);
        return new BitmapDescriptor(resourceId, bitmap);
    }
}
