/* Stand-in for the Baidu Map SDK's Marker: a point overlay with its position, title, icon and zIndex. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private final LatLng position;
    private final String title;
    final BitmapDescriptor icon;
    private final int zIndex;

    Marker(LatLng position, String title, BitmapDescriptor icon, int zIndex) {
        this.position = position;
        this.title = title;
        this.icon = icon;
        this.zIndex = zIndex;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public int getZIndex() {
        return zIndex;
    }
}
