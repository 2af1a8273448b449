// Stand-in for Baidu map SDK's BaiduMap (the map service can't run here): keeps the overlays, the
// info window and the map status that its MapView draws on a plain background, and takes
// snapshots of that view.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_NONE = 3;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final MapView view;
    private final List<Overlay> overlays = new CopyOnWriteArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private volatile MapStatus status = new MapStatus.Builder().build();
    private float minZoom = 3;
    private float maxZoom = 21;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private boolean trafficEnabled;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        view.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        invalidate();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /**
     * This flag and the my-location flag above are only stored and never read in this class, so no
     * traffic layer or location layer is drawn, unlike the SDK, which shows both.
     */
    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = max;
        minZoom = min;
        setStatus(status);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay(this);
        overlays.add(overlay);
        invalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        invalidate();
    }

    List<Overlay> getOverlays() {
        return overlays;
    }

    public void clear() {
        overlays.clear();
        hideInfoWindow();
        invalidate();
    }

    public void showInfoWindow(InfoWindow window) {
        view.showInfoWindow(window);
    }

    public void hideInfoWindow() {
        view.showInfoWindow(null);
    }

    public void setMapStatus(MapStatusUpdate update) {
        setStatus(update.status);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        // Unlike the SDK, which moves the camera over time, this jumps to the new status at once,
        // the same as setMapStatus.
        setStatus(update.status);
    }

    public MapStatus getMapStatus() {
        return status;
    }

    private void setStatus(MapStatus wanted) {
        float zoom = Math.max(minZoom, Math.min(maxZoom, wanted.zoom));
        status = new MapStatus(wanted.target, wanted.targetScreen, zoom);
        invalidate();
    }

    /** Draws the map view, as it is now, into a bitmap for the callback. */
    public void snapshot(final SnapshotReadyCallback callback) {
        view.post(new Runnable() {
            @Override
            public void run() {
                int width = Math.max(1, view.getWidth());
                int height = Math.max(1, view.getHeight());
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    void invalidate() {
        view.postInvalidate();
    }
}
