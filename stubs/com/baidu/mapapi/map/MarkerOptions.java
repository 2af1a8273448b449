// Stand-in for Baidu map SDK's MarkerOptions: where a marker goes and its image.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {

    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    @Override
    Overlay createOverlay(BaiduMap map) {
        if (position == null || icon == null) {
            throw new IllegalArgumentException("a marker needs a position and an icon");
        }
        return new Marker(map, position, icon);
    }
}
