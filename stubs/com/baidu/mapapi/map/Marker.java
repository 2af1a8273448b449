// Stand-in for Baidu map SDK's Marker: an image on the map, its bottom centre at its position.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    private volatile LatLng position;
    private final BitmapDescriptor icon;
    private Bitmap bitmap;

    Marker(BaiduMap map, LatLng position, BitmapDescriptor icon) {
        super(map);
        this.position = position;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.invalidate();
    }

    @Override
    void draw(Canvas canvas, MapView view) {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(view.getResources(), icon.resourceId);
            if (bitmap == null) {
                return;
            }
        }
        PointF point = view.toScreen(position);
        canvas.drawBitmap(bitmap, point.x - bitmap.getWidth() / 2f, point.y - bitmap.getHeight(), null);
    }
}
