/* Stand-in for the Baidu Map SDK's Overlay: something BaiduMap.addOverlay put on the map. */
package com.baidu.mapapi.map;

public abstract class Overlay {
    Overlay() {
    }
}
