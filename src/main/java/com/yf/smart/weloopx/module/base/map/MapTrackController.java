/*
 * Draws a recorded sport track on a Baidu map. setData() converts GPS points to Baidu coordinates
 * on one background thread, derives the camera target and zoom from the track's bounding box,
 * stores the segment bounds and posts message 0. MessageHandler delivers that message on the
 * thread that built the controller, where handleDataUpdated() adds the polylines and the start and
 * end markers and applies the camera. attach() must come before the message is handled, since
 * drawing is skipped while baiduMap is null; updateSpeedPopup() separately moves one shared marker
 * and info window to show speed or pace at a chosen point.
 */
package com.yf.smart.weloopx.module.base.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.yf.lib.log.Logger;
import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.ui.views.birthday.DisplayUtils;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.sport.RateUtils;
import com.yf.smart.weloopx.module.sport.activity.CurveHelper;
import com.yf.smart.weloopx.module.sport.entity.SportDetailEntity2;
import com.yf.smart.weloopx.module.sport.widget.CurveCalculator;
import com.yf.smart.weloopx.util.SportChartUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MapTrackController {

    private BaiduMap baiduMap;
    private MapStatus.Builder statusBuilder;
    private Marker marker;
    private Context context;
    private ExecutorService executor;
    private int sportMode;

    private int offsetX;
    private int offsetY;

    private int retryCount = 0;
    private String TAG = "BaiduMapHelper";
    private int mapType = BaiduMap.MAP_TYPE_NORMAL;

    private boolean mapLoaded = false;
    private double lastLat = 0;
    private double lastLng = 0;

    private View popView;
    private TextView popText;
    private int gradientGreen;
    private int gradientYellow;
    private int gradientRed;

    private MessageHandler messageHandler;
    private List<GpsItemEntity> gpsItems;
    private volatile List<LatLng> mLatLngs;

    private volatile int[] segmentEnds;
    private volatile int[] segmentStarts;

    // pairs of (zoom level, distance threshold)
    private static final double[] zoomTable = {
            19, 20,
            18, 50,
            17, 100,
            16, 200,
            15, 500,
            14, 1000,
            13, 2000,
            12, 5000,
            11, 10000
    };

    /**
     * Scans from the closest zoom outward and returns the first level whose threshold times ten
     * covers the distance; e.g. 1500 m passes 200, 500 and 1000 and stops at 2000 for zoom 16,
     * while anything beyond 100000 m falls back to zoom 11.
     */
    private static float zoomForDistance(double distInMeters) {
        for (int i = 0; i < zoomTable.length; i += 2) {
            if (zoomTable[i + 1] * 10 >= distInMeters) {
                return (float) zoomTable[i];
            }
        }
        return (float) zoomTable[zoomTable.length - 2];
    }

    private final Handler handler;

    public MapTrackController(Context context, Handler handler, int sportMode) {
        this.handler = handler;
        this.context = context;
        this.sportMode = sportMode;
        // One worker thread runs successive setData() jobs in the order they were submitted.
        executor = Executors.newSingleThreadExecutor();
        // The no-argument Handler binds to the Looper of the constructing thread, so the
        // controller must be built on a thread that has one, and drawing then happens on that
        // thread.
        messageHandler = new MessageHandler(this);

        gradientGreen = ContextCompat.getColor(context, R.color.gradient_green);
        gradientYellow = ContextCompat.getColor(context, R.color.gradient_yellow);
        gradientRed = ContextCompat.getColor(context, R.color.gradient_red);
    }

    public void attach(MapView mapView) {
        baiduMap = mapView.getMap();
        configureMap();
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mapLoaded = true;
            }
        });
    }

    private void configureMap() {
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setMapType(mapType);
        baiduMap.setMyLocationEnabled(true);
        // Zoom limits 19 to 11 match the range zoomForDistance() can return.
        baiduMap.setMaxAndMinZoomLevel(19, 11);
    }

    /**
     * Mode 9 shows km/h converted from metres per second (5 m/s gives "18.0"); other modes show a
     * pace string built through RateUtils. A null item hides the popup and returns an empty
     * string.
     */
    public String updateSpeedPopup(@Nullable GpsItemEntity item) {
        String speedValue;
        if (item == null) {
            baiduMap.hideInfoWindow();
            return "";
        }
        float speedInMeter = item.getSpeedInMeterPerSecond();
        Logger.info("pace", " addPaceSpeedView() speedInMeter = " + speedInMeter);
        if (sportMode == 9) {
            speedValue = String.format("%.1f", speedInMeter * 3.6);
        } else {
            speedValue = SportChartUtils.formatPace((int) RateUtils.hzToMillis(speedInMeter));
        }
        LatLng latLng = toBaiduLatLng(item);
        // One marker and one popup view are created on first use and then moved and relabelled for
        // each new point.
        if (marker == null) {
            marker = (Marker) baiduMap.addOverlay(buildMarkerOptions(latLng, R.drawable.pop_point));
        } else {
            marker.setPosition(latLng);
        }

        if (popText != null && popView != null) {
            popText.setText(speedValue);
        } else {
            createPopView(speedValue);
        }

        InfoWindow infoWindow = new InfoWindow(popView, latLng, 10);
        baiduMap.showInfoWindow(infoWindow);

        return speedValue;
    }

    /**
     * Works like the other overload, but speedInMeter is formatted as given: one decimal in mode
     * 9, otherwise truncated to int for formatPace, with no 3.6 or hzToMillis conversion applied.
     */
    public String updateSpeedPopup(@Nullable GpsItemEntity item, float speedInMeter) {
        String speedValue;
        if (item == null) {
            baiduMap.hideInfoWindow();
            return "";
        }
        Logger.info("pace", " addPaceSpeedView() speedInMeter = " + speedInMeter);
        if (sportMode == 9) {
            speedValue = String.format("%.1f", speedInMeter);
        } else {
            speedValue = SportChartUtils.formatPace((int) speedInMeter);
        }
        LatLng latLng = toBaiduLatLng(item);
        if (marker == null) {
            marker = (Marker) baiduMap.addOverlay(buildMarkerOptions(latLng, R.drawable.pop_point));
        } else {
            marker.setPosition(latLng);
        }

        if (popText != null && popView != null) {
             popText.setText(speedValue);
        } else {
            createPopView(speedValue);
        }

        InfoWindow infoWindow = new InfoWindow(popView, latLng, 10);
        baiduMap.showInfoWindow(infoWindow);

        return speedValue;
    }

    private View createPopView(String text) {
        popView = LayoutInflater.from(context).inflate(R.layout.view_baidu_pop, null);
        popText = (TextView) popView.findViewById(R.id.pop_tv);
        popText.setText(text);
        return popView;
    }

    public Marker addMarker(LatLng latLng, int resId) {
        return (Marker) baiduMap.addOverlay(buildMarkerOptions(latLng, resId));
    }

    private MarkerOptions buildMarkerOptions(LatLng latLng, int resId) {
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(resId);
        MarkerOptions option = new MarkerOptions();
        return option.position(latLng).icon(descriptor);
    }

    private static class MessageHandler extends Handler {
        /**
         * Holds the controller weakly so queued messages don't keep it alive; a message that
         * arrives after it is collected is dropped.
         */
        private final WeakReference<MapTrackController> ref;

        private MessageHandler(MapTrackController mapTrackController) {
            super();
            this.ref = new WeakReference<>(mapTrackController);
        }

        @Override
        public void handleMessage(Message msg) {
            MapTrackController activityRef = ref.get();
            if (activityRef != null) {
                activityRef.handleDataUpdated(msg);
            }
        }
    }

    /**
     * Draws the track as green polylines that leave out each range from a segment start to its
     * end, then keeps in gpsItems only the drawn items; e.g. 100 points with starts {30} and ends
     * {40} draws 0–29 and 40–99, leaving 90 items.
     */
    private synchronized void handleDataUpdated(Message msg) {
        switch (msg.what) {
            case 0: {
                final List<LatLng> points = this.mLatLngs;
                final List<GpsItemEntity> gpsItems = this.gpsItems;
                final List<GpsItemEntity> gpsItemCopy = new ArrayList<>();
                if (baiduMap == null || points == null || gpsItems == null) {
                    return;
                }
                PolylineOptions polylineOptions;
                int[] segmentStarts = this.segmentStarts;
                final int[] segmentEnds = this.segmentEnds;
                int i = 0;
                if (segmentStarts != null && segmentStarts.length > 0) {
                    for (int k = 0; k < segmentStarts.length; ++k) {
                        int startIdx = segmentStarts[k];
                        int endIdx = segmentEnds[k];
                        // A start after its end is clamped to the end, so nothing is left out for
                        // that segment.
                        if (startIdx > endIdx) {
                            startIdx = endIdx;
                        }
                        // A segment that starts at or before i, or at or past the last point,
                        // draws nothing and leaves i unchanged.
                        if (i < points.size()&&
                                startIdx < points.size() &&
                                i < startIdx) {
                            List<LatLng> latLngs = new ArrayList<>();
                            latLngs.addAll(points.subList(i, startIdx));
                            gpsItemCopy.addAll(this.gpsItems.subList(i, startIdx));

                            // A polyline needs at least two points, so a lone point is doubled.
                            if (latLngs.size() == 1) {
                                latLngs.add(latLngs.get(0));
                            }
                            polylineOptions = new PolylineOptions()
                                    .width(DisplayUtils.dpToPx(context, 4))
                                    .color(Color.parseColor("#0ef464"))
                                    .points(latLngs);
                            baiduMap.addOverlay(polylineOptions);
                            i = endIdx;
                            Logger.verbose(TAG, "if startIdx > latLngs.size && endIdx < latLngs.size() && startIdx < endIdx");
                        }
                    }
                }
                if (i < points.size()) {
                    List<LatLng> latLngs = new ArrayList<>();
                    latLngs.addAll(points.subList(i, points.size()));
                    gpsItemCopy.addAll(this.gpsItems.subList(i, this.gpsItems.size()));

                    if (latLngs.size() == 1) {
                        latLngs.add(latLngs.get(0));
                    }
                    polylineOptions = new PolylineOptions()
                            .width(DisplayUtils.dpToPx(context, 4))
                            .color(Color.parseColor("#0ef464"))
                            .points(latLngs);
                    baiduMap.addOverlay(polylineOptions);
                    Logger.verbose(TAG, "startIdx < latLngs.size()");
                }
                // Replaces the contents of the list stored by setData() in place, so getGpsItems()
                // afterwards lines up with the drawn points.
                this.gpsItems.clear();
                this.gpsItems.addAll(gpsItemCopy);

                try {
                    // The start icon depends on the riding flag set in setData(); any exception
                    // from the markers or the camera update is logged and drawing goes no further.
                    if (isRiding) {
                        addMarker(new LatLng(mLatLngs.get(0).latitude, mLatLngs.get(0).longitude), R.drawable.ic_riding_begin);
                    } else {
                        addMarker(new LatLng(mLatLngs.get(0).latitude, mLatLngs.get(0).longitude), R.drawable.ic_sport_begin);
                    }
                    addMarker(new LatLng(mLatLngs.get(mLatLngs.size() - 1).latitude, mLatLngs.get(mLatLngs.size() - 1).longitude), R.drawable.ic_sport_end);

                    baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(statusBuilder.build()));
                } catch (Exception e) {
                    Logger.debugAndRecord(TAG, " Exception = " + e.getMessage());

                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
                break;
            }
        }
    }

    /**
     * Written on the worker thread in setData() and read when message 0 is handled.
     */
    Boolean isRiding = false;
    /**
     * All work runs on the executor, and a null data returns without changing state.
     */
    public void setData(final SportDetailEntity2 data ,boolean isRiding) {
        Logger.verbose(TAG, "setData");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (data == null) {
                    return;
                }

                MapTrackController.this.isRiding = isRiding;

                List<GpsItemEntity> itemEntities = data.getGpsItems();

                ActivityEntity activity = data.getActivity();
                CurveCalculator curveCalculator = CurveHelper.newCurveCalculator(data.getPauseItems());
                List<LatLng> all_points = new ArrayList<>(itemEntities.size());
                double minLat = Double.MAX_VALUE;
                double maxLat = -Double.MAX_VALUE;
                double minLng = Double.MAX_VALUE;
                double maxLng = -Double.MAX_VALUE;

                // Each point is converted and folded into the bounding box, and its seconds since
                // activity start and its index go to the curve calculator, which later supplies
                // the segment start and end index arrays.
                for (int i = 0; i < itemEntities.size(); ++i) {
                    try {
                        GpsItemEntity item = itemEntities.get(i);
                        LatLng latLng = toBaiduLatLng(item);

                        all_points.add(latLng);
                        minLat = Math.min(minLat, latLng.latitude);
                        maxLat = Math.max(maxLat, latLng.latitude);
                        minLng = Math.min(minLng, latLng.longitude);
                        maxLng = Math.max(maxLng, latLng.longitude);

                        if (curveCalculator != null) {
                            curveCalculator.fillStartForward((int) (item.getTimestampInSecond() - activity.getStartTimestampInSecond()), i, data.getPauseItems());
                            curveCalculator.fillEndForward((int) (item.getTimestampInSecond() - activity.getStartTimestampInSecond()), i, data.getPauseItems());
                        }
                    } catch (NumberFormatException e) {
                        // A point whose handling throws NumberFormatException is left out of
                        // all_points.
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }

                // With no points the earlier track and camera state are kept, and message 0 is
                // not sent.
                if (!all_points.isEmpty()) {
                    mLatLngs = all_points;
                    gpsItems = itemEntities;
                    LatLng ne = new LatLng(minLat, minLng);
                    LatLng sw = new LatLng(maxLat, maxLng);
                    // The diagonal of the bounding box in metres picks the zoom, and its midpoint
                    // becomes the camera target.
                    double distance = DistanceUtil.getDistance(ne, sw);
                    statusBuilder = new MapStatus.Builder();
                    statusBuilder.target(new LatLng((maxLat + minLat) / 2, (maxLng + minLng) / 2 ));

                    // With offsets set, the target sits at the centre of the screen area left
                    // after subtracting them; e.g. a 1080×1920 screen with offsetY 400 gives (540,
                    // 760).
                    if (offsetX != 0 || offsetY != 0) {
                        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                        Display defaultDisplay = wm.getDefaultDisplay();
                        Point outsize = new Point();
                        defaultDisplay.getSize(outsize);
                        statusBuilder.targetScreen(new Point((outsize.x - offsetX) / 2,
                                (outsize.y - offsetY) / 2));
                    }

                    statusBuilder.zoom(zoomForDistance(distance));

                    // Empty arrays are stored as null, so drawing falls back to one polyline over
                    // all points.
                    if (curveCalculator != null) {
                        if (curveCalculator.getStartValues() == null || curveCalculator.getStartValues().length == 0) {
                            MapTrackController.this.segmentStarts = null;
                        } else {
                            MapTrackController.this.segmentStarts = curveCalculator.getStartValues();
                        }

                        if (curveCalculator.getEndValues() == null || curveCalculator.getEndValues().length == 0) {
                            MapTrackController.this.segmentEnds = null;
                        } else {
                            MapTrackController.this.segmentEnds = curveCalculator.getEndValues();
                        }
                    } else {
                        MapTrackController.this.segmentStarts = null;
                        MapTrackController.this.segmentEnds = null;
                    }
                }

                // The volatile fields written above are read on the handler thread when message 0
                // is handled.
                if (messageHandler != null && !all_points.isEmpty()) {
                    Logger.verbose(TAG, "MSG_DATA_UPDATED");

                    messageHandler.sendMessage(messageHandler.obtainMessage(0));
                }
            }
        });
    }

    /**
     * Converts a raw GPS (WGS-84) position into Baidu map coordinates, using a new converter on
     * each call.
     */
    public LatLng toBaiduLatLng(GpsItemEntity item) {
        CoordinateConverter coordinateConverter = new CoordinateConverter();
        coordinateConverter.from(CoordinateConverter.CoordType.GPS);
        coordinateConverter.coord(new LatLng(item.getLatitudeInDegree(), item.getLongitudeInDegree()));
        return coordinateConverter.convert();
    }

    /**
     * Returns the list stored by setData(), trimmed to the drawn points once message 0 has been
     * handled, and null before any non-empty data.
     */
    public List<GpsItemEntity> getGpsItems() {
        return gpsItems;
    }

}
