/*
 * Stand-in for the Baidu Map SDK's MapView (renderer not available here): a FrameLayout with a
 * plain light background instead of map tiles. Each marker is shown as a small clickable child
 * (an ImageView with the marker's icon, or a plain dot without one; content description = title)
 * whose click goes to the BaiduMap's OnMarkerClickListener; the shown InfoWindow's view is a child
 * too, on top. Children are centered, then shifted by their distance in degrees from the map
 * center at 256 * 2^zoom pixels per 360 degrees. onPause/onResume have nothing to stop or restart;
 * onDestroy drops the overlays and their views.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private InfoWindow infoWindow;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFF2EFE9);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        removeAllViews();
        infoWindow = null;
        map.clear();
    }

    void addMarkerView(final Marker marker) {
        ImageView view = new ImageView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        if (marker.icon == null) {
            int size = Math.round(12 * getResources().getDisplayMetrics().density);
            lp = new LayoutParams(size, size, Gravity.CENTER);
            view.setImageDrawable(new ColorDrawable(0xFFE53935));
        } else if (marker.icon.bitmap != null) {
            view.setImageBitmap(marker.icon.bitmap);
        } else {
            view.setImageResource(marker.icon.resourceId);
        }
        view.setTag(marker);
        view.setContentDescription(marker.getTitle());
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.markerClicked(marker);
            }
        });
        // Higher zIndex goes later (drawn above); the info window stays last.
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            Object tag = getChildAt(i).getTag();
            if (tag instanceof Marker && ((Marker) tag).getZIndex() <= marker.getZIndex()) {
                index = i + 1;
            }
        }
        addView(view, index, lp);
        place(view, marker.getPosition(), 0);
    }

    void showInfoWindowView(InfoWindow window) {
        removeInfoWindowView();
        if (window.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.view.getParent()).removeView(window.view);
        }
        infoWindow = window;
        addView(window.view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        place(window.view, window.position, window.yOffset);
    }

    void removeInfoWindowView() {
        if (infoWindow != null) {
            removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    void placeChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof Marker) {
                place(child, ((Marker) child.getTag()).getPosition(), 0);
            }
        }
        if (infoWindow != null) {
            place(infoWindow.view, infoWindow.position, infoWindow.yOffset);
        }
    }

    private void place(View view, LatLng position, int yOffset) {
        MapStatus status = map.getMapStatus();
        if (position == null || status.target == null) {
            return;
        }
        double pixelsPerDegree = 256 * Math.pow(2, status.zoom) / 360;
        view.setTranslationX((float) ((position.longitude - status.target.longitude) * pixelsPerDegree));
        view.setTranslationY((float) ((status.target.latitude - position.latitude) * pixelsPerDegree) + yOffset);
    }
}
