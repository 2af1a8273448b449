// Stand-in for Baidu map SDK's MapView (no map tiles here): a plain background with the map's
// overlays projected onto it (Web Mercator at the map status' zoom) and the info window placed
// over its point.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

    private static final int BACKGROUND = Color.rgb(0xf2, 0xef, 0xe9);

    private final BaiduMap map = new BaiduMap(this);
    private InfoWindow infoWindow;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The stand-in map has no zoom buttons to show. */
    public void showZoomControls(boolean show) {
    }

    /**
     * Empty in this stub, as is onPause: there is no map rendering to resume or pause. Baidu's
     * MapView resumes and pauses its map here, which is why these calls follow the activity's own
     * lifecycle.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    void showInfoWindow(final InfoWindow window) {
        post(new Runnable() {
            @Override
            public void run() {
                if (infoWindow != null) {
                    removeView(infoWindow.view);
                }
                infoWindow = window;
                if (window != null) {
                    if (window.view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) window.view.getParent()).removeView(window.view);
                    }
                    addView(window.view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeInfoWindow();
    }

    private void placeInfoWindow() {
        if (infoWindow == null) {
            return;
        }
        View child = infoWindow.view;
        PointF point = toScreen(infoWindow.position);
        child.setTranslationX(point.x - child.getWidth() / 2f - child.getLeft());
        child.setTranslationY(point.y - infoWindow.yOffset - child.getHeight() - child.getTop());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        for (Overlay overlay : map.getOverlays()) {
            overlay.draw(canvas, this);
        }
        placeInfoWindow();
    }

    /** The screen point of a position at the current map status. */
    PointF toScreen(LatLng position) {
        MapStatus status = map.getMapStatus();
        double worldSize = 256 * Math.pow(2, status.zoom) * getResources().getDisplayMetrics().density;
        double x = mercatorX(position.longitude) - mercatorX(status.target.longitude);
        double y = mercatorY(position.latitude) - mercatorY(status.target.latitude);
        float centerX = status.targetScreen != null ? status.targetScreen.x : getWidth() / 2f;
        float centerY = status.targetScreen != null ? status.targetScreen.y : getHeight() / 2f;
        return new PointF((float) (centerX + x * worldSize), (float) (centerY + y * worldSize));
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
