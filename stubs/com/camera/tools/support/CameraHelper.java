// Stand-in for the camera tools library's CameraHelper (com.camera.tools.support): picks the
// camera, its sizes and orientations from what the device's android.hardware.Camera reports.
package com.camera.tools.support;

import android.hardware.Camera;

import java.util.List;

@SuppressWarnings("deprecation")
public class CameraHelper {

    private CameraHelper() {
    }

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /** The first back-facing camera, else camera 0. */
    public static int getDefaultCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return id;
            }
        }
        return 0;
    }

    /** The rotation a recorder applies to the camera's frames: the sensor's orientation. */
    public static int getOrientationHint(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.orientation;
    }

    /** The rotation that shows the preview upright for a display turned by degrees. */
    public static int getDisplayOrientation(int cameraId, Camera camera, int degrees) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            int result = (info.orientation + degrees) % 360;
            return (360 - result) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /** The supported preview size closest in shape, then in size, to width x height; null if none. */
    public static Camera.Size getPreviewSize(Camera.Parameters params, int width, int height) {
        return closest(params.getSupportedPreviewSizes(), width, height);
    }

    /** The supported video size (or preview size) closest to width x height; null if none. */
    public static Camera.Size getOptimalSize(Camera.Parameters params, int width, int height) {
        List<Camera.Size> sizes = params.getSupportedVideoSizes();
        return closest(sizes != null ? sizes : params.getSupportedPreviewSizes(), width, height);
    }

    /** The largest supported picture size. */
    public static Camera.Size getPictureSize(Camera.Parameters params) {
        Camera.Size best = null;
        for (Camera.Size size : params.getSupportedPictureSizes()) {
            if (best == null || size.width * size.height > best.width * best.height) {
                best = size;
            }
        }
        return best;
    }

    private static Camera.Size closest(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty() || width <= 0 || height <= 0) {
            return null;
        }
        // camera sizes are landscape: compare with the long side first
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        double targetRatio = (double) longSide / shortSide;
        Camera.Size best = null;
        double bestRatioDiff = Double.MAX_VALUE;
        int bestSideDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratioDiff = Math.abs((double) Math.max(size.width, size.height) / Math.min(size.width, size.height) - targetRatio);
            int sideDiff = Math.abs(Math.min(size.width, size.height) - shortSide);
            if (ratioDiff < bestRatioDiff - 0.01 || (Math.abs(ratioDiff - bestRatioDiff) <= 0.01 && sideDiff < bestSideDiff)) {
                best = size;
                bestRatioDiff = ratioDiff;
                bestSideDiff = sideDiff;
            }
        }
        return best;
    }
}
