/*
 * Wraps a single android.hardware.Camera for the preview and capture classes: opening and
 * releasing it, choosing which camera id to use, configuring preview and still-picture parameters,
 * setting flash and computing rotation. The camera reference and the previewing flag are shared by
 * every method, and open() releases any camera already held before opening the selected id. After
 * open, setupPreview applies sizes and orientation, attaches the surface and starts preview. It
 * also stores an optimal size and an orientation hint that the video recorder later reads through
 * the getters.
 */
package pl.peldavio.dgcam;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.camera.tools.support.CameraHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;

import java.io.IOException;
import java.util.List;

public class CameraManager {
    /**
     * Null until open succeeds and again after release2; getCamera hands this same instance to the
     * preview, photo and video classes.
     */
    private Camera camera;
    private int cameraCount;
    private int cameraId;
    /**
     * True from a successful startPreview until stopPreview or release2; startPreview's guard
     * reads it so preview is not started twice.
     */
    private boolean previewing = false;
    private int previewWidth;
    private int previewHeight;
    private int displayOrientation;
    private Camera.Size previewSize;
    private Camera.Size pictureSize;
    /**
     * Filled by setupPreview and read by the video recorder through getOptimalSize; it stays null
     * until setupPreview gets past reading the parameters.
     */
    private Camera.Size optimalSize;
    /**
     * Filled by setupPreview from the camera id and passed by the video recorder to
     * MediaRecorder.setOrientationHint.
     */
    private int orientationHint;
    private Activity activity;//Support dynamic permission

    public CameraManager(Activity activity) {
        cameraCount = CameraHelper.getCameraCount();
        cameraId = CameraHelper.getDefaultCameraId();
        this.activity = activity;
    }

    /**
     * Releasing first keeps at most one Camera held by this manager. If Camera.open throws, the
     * trace is printed and camera stays null, so callers must check getCamera.
     */
    public void open() {
        if (camera != null) {
            release2();
        }
        try {
            camera = Camera.open(cameraId);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void release2() {
        if (camera == null) {
            return;
        }

        // The field is cleared before releasing, so even if lock or release throws, the manager no
        // longer refers to the old camera and previewing reads false.
        Camera cam = camera;
        camera = null;
        previewing = false;

        try {
            // lock takes the camera back in case it was unlocked and handed to a MediaRecorder, as
            // the video recorder does.
            cam.lock();
            cam.release();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * Compares the id itself rather than the facing reported by CameraInfo, so this is true only
     * when the current id equals the CAMERA_FACING_BACK constant.
     */
    public boolean isBackCamera() {
        return getCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK;
    }


    public int getCameraId() {
        return cameraId;
    }


    /**
     * The modulo keeps non-negative ids below cameraCount, for example 3 with two cameras becomes
     * 1.
     */
    public void setCameraId(int cameraId) {
        // validate id
        this.cameraId = (cameraId % cameraCount);
    }


    /**
     * A negative id advances to the next camera: with two cameras and current id 1, (1 + 1) % 2
     * gives 0. Preview is stopped and open releases the old camera, but preview is not set up
     * again here, so the caller must run setupPreview for the new camera.
     */
    public void switchCamera(int cameraId) {
        stopPreview();

        // change to next camera if -1
        this.cameraId = (cameraId < 0) ? (this.cameraId + 1) % cameraCount : cameraId;

        this.cameraId = this.cameraId % cameraCount;

        open();
    }

    public Camera.Size getOptimalSize() {
        return optimalSize;
    }

    public int getOrientationHint() {
        return orientationHint;
    }


    /**
     * The requested size is stored even when no camera is open, so a later startPreview can use
     * it. All parameters go to the camera in one setParameters call before the display orientation
     * and surface are set, and preview starts only if the surface attaches; null parameters or no
     * preview size end the method without starting preview.
     */
    public void setupPreview(SurfaceHolder holder, int w, int h) {
        Logger.error("CameraManager", "1 setupCameraAndStartPreview, w:h" + w + ":" + h);
        previewWidth = w;
        previewHeight = h;
        if (camera == null) {
            return;
        }

        Camera.Parameters params = null;
        try {
            params = camera.getParameters();
        } catch (Exception ignored) {
        }

        if (params == null) {
            return;
        }

        orientationHint = CameraHelper.getOrientationHint(cameraId);

        optimalSize = CameraHelper.getOptimalSize(params, previewWidth, previewHeight);

        previewSize = CameraHelper.getPreviewSize(params, previewWidth, previewHeight);

        if (previewSize == null) {
            return;
        }

        params.setPreviewSize(previewSize.width, previewSize.height);

        pictureSize = CameraHelper.getPictureSize(params);
        params.setPictureSize(pictureSize.width, pictureSize.height);
        params.setPictureFormat(ImageFormat.JPEG);
        params.setJpegQuality(85);
        // Still photos get rotation metadata from getPictureRotation, so JPEGs match the device's
        // current rotation.
        params.setRotation(getPictureRotation(activity, cameraId, camera));

        camera.setParameters(params);

        camera.cancelAutoFocus();

        int degrees = FilePathResolver.getDisplayRotation(activity);
        // Stored in a field and applied to the camera.
        displayOrientation = CameraHelper.getDisplayOrientation(cameraId, camera, degrees);
        camera.setDisplayOrientation(displayOrientation);

        if (setPreviewHolder(holder)) {
            startPreview();
        }
    }

    public boolean setPreviewHolder(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            return false;
        }
        return true;
    }

    /**
     * Returns at once if preview is already running, so repeated calls do not restart it; the
     * camera must already be open.
     */
    public void startPreview() {
        if (isPreviewing()) {
            return;
        }
        if (previewHeight > 0) {
            Camera.Parameters parameters = camera.getParameters();
            if (previewHeight != parameters.getPreviewSize().height) {
                parameters.setPreviewSize(previewWidth, previewHeight);
            }
        }
        camera.startPreview();
        previewing = true;
    }

    public void stopPreview() {
        if (!previewing || camera == null) {
            return;
        }
        previewing = false;
        camera.stopPreview();
    }


    public Camera getCamera() {
        return camera;
    }


    /**
     * Returns true only when the mode is among the supported flash modes and setParameters
     * succeeded; a camera without flash reports no modes and gets false.
     */
    public boolean setFlashMode(String flash) {
        if (camera == null) {
            return false;
        }
        Camera.Parameters params;
        try {
            params = camera.getParameters();
        } catch (Exception e) {
            return false;
        }

        if (params == null) {
            return false;
        }
        List<String> flashModes = params.getSupportedFlashModes();

        if (flashModes != null && flashModes.contains(flash)) {
            try {
                params.setFlashMode(flash);
                camera.setParameters(params);
                return true;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        return false;
    }


    public boolean isPreviewing() {
        return previewing;
    }

    /**
     * The rotation value is rounded to the nearest multiple of 90: 100 gives 145 / 90 = 1, so 90.
     * Front cameras add this to the sensor orientation and back cameras subtract it; with sensor
     * orientation 90 and rotation 90, the front camera gives 180 and the back camera 0.
     */
    public static int getPictureRotation(Activity activity, int cameraId, Camera camera) {

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int degrees = 0;

        int rotation = FilePathResolver.getDeviceRotation(activity);

        int rot = (rotation + 45) / 90; // round and find the nearest 90.
        rot *= 90;

        degrees = rot;

        int result;

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {

            result = (info.orientation + degrees) % 360;

        } else {

            result = (info.orientation - degrees + 360) % 360;

        }

        return result;

    }

    /**
     * Returns false without an activity or without the camera feature, and true otherwise. Below
     * API 23 it first opens and releases the default camera once; if that throws, it shows the
     * no-permission toast and still returns true.
     */
    public boolean hasCamera() {
        if (activity == null) {
            return false;
        }
        if (!activity.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            return false;
        } else {
            // below API 23, probe camera access by opening it once
            if (Build.VERSION_CODES.M > Build.VERSION.SDK_INT) {
                try {
                    Camera.open().release();
                } catch (RuntimeException re) {
                    Toast.makeText(activity, R.string.no_camera_permission,
                            Toast.LENGTH_LONG).show();
                    ThrowableExtension.printStackTrace(re);
                }
            }
        }
        return true;
    }



}
