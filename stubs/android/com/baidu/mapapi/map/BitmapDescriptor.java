/* Stand-in for the Baidu Map SDK's BitmapDescriptor: a marker icon, as the decoded bitmap when there was one and the drawable resource it came from. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final int resourceId;
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
