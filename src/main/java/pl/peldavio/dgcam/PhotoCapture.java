/*
 * Takes a still photo in a callback chain on the shared camera. takePicture sets flash, JPEG
 * format and the chosen picture size, restarts preview and requests autofocus. AutoFocusTrigger
 * then calls Camera.takePicture, RawCallback forwards the raw bytes, and JpegSaveCallback writes
 * the JPEG to a file, notifies the media scanner and listener and restarts preview. The busy flag
 * spans this whole chain so only one capture runs at a time.
 */
package pl.peldavio.dgcam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.net.Uri;

import com.yf.lib.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

class PhotoCapture {
    private static final String TAG = "e";
    private CameraManager cameraManager;
    /**
     * Set at the start of takePicture and cleared on each of its early returns, at the end of the
     * JPEG callback, and when Camera.takePicture throws. While it is set, new requests are logged
     * and dropped.
     */
    private boolean busy = false;

    private JpegSaveCallback jpegCallback;
    private AutoFocusTrigger autoFocusCallback;
    private RawCallback rawCallback;

    private PhotoListener listener;

    private Activity activity;

    PhotoCapture(Activity activity, CameraManager cameraManager, PhotoListener listener) {
        this.activity = activity;
        this.cameraManager = cameraManager;
        this.listener = listener;

        jpegCallback = new JpegSaveCallback();
        autoFocusCallback = new AutoFocusTrigger();
        rawCallback = new RawCallback();
    }


    public void takePicture(boolean useFlash) {
        if (busy) {
            Logger.error(TAG, "Already taking picture.");
            return;
        }
        busy = true;
        Camera cam = cameraManager.getCamera();
        if (cam == null) {
            busy = false;
            Logger.error(TAG, "Take picture camera is null.");
            return;
        }

        android.hardware.Camera.Parameters params = cam.getParameters();

        if (params == null) {
            busy = false;
            Logger.error(TAG, "Take picture camera parameters is null.");
            return;
        }

        // using flash?
        if (useFlash) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        } else {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }

        // always using jpegs for pictures
        params.setPictureFormat(ImageFormat.JPEG);
        params.set("jpeg-quality", 100);
        // set largest picture size

        int maxWidth = 0;
        int maxHeight = 0;
        List<Camera.Size> sizes = params.getSupportedPictureSizes();
        // With no supported sizes the capture is abandoned and busy cleared, so a later request
        // can try again.
        if (sizes == null || sizes.isEmpty()) {
            busy = false;
            return;
        }
        // A size replaces the current one only if both sides are at least as large, so the result
        // depends on list order: 640x480 then 1920x1080 then 1600x1200 ends at 1920x1080, but
        // 1600x1200 followed by 1920x1080 stays at 1600x1200.
        for (Camera.Size size : sizes) {
            if (size.width >= maxWidth && size.height >= maxHeight) {
                maxWidth = size.width;
                maxHeight = size.height;
            }
        }
        params.setPictureSize(maxWidth, maxHeight);

        cam.setParameters(params);

        // Autofocus needs a running preview, and a previous capture may have stopped it.
        cam.startPreview();

        // The picture is taken in AutoFocusTrigger once focusing completes, whatever its result.
        cam.autoFocus(autoFocusCallback);

    }

    /**
     * 取消对焦
     */
    void cancelAutoFocus() {
        try {
            // Any exception, including the NullPointerException when no camera is open, is only
            // logged.
            cameraManager.getCamera().autoFocus(null);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    private class JpegSaveCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Logger.debug(TAG, "onPictureTaken");
            // If no output file is available, busy is cleared and the method returns without
            // restarting preview.
            File pictureFile = CameraUtils.getOutputMediaFile(1);

            if (pictureFile == null) {
                busy = false;
                return;
            }

            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                fos.write(data);
                fos.close();
                // The saved file's URI is broadcast to the media scanner so it gets indexed, then
                // handed to the listener.
                Uri outputFileUri = Uri.parse("file://" + pictureFile.getPath());
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputFileUri);
                activity.sendBroadcast(intent);
                if (listener != null) {
                    listener.onPhotoSaved(outputFileUri);
                }
            } catch (Exception e) {
                Logger.debug(TAG, "Error save picture file: " + e.getMessage());
            }
            // Preview is restarted after every save attempt, successful or not, because taking a
            // picture stops it. busy is cleared last, so a new capture cannot begin before the
            // restart.
            camera.stopPreview();
            camera.startPreview();
            busy = false;
        }
    }


    private class RawCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The camera delivers raw data before the JPEG callback; the bytes are passed to the
            // listener unchanged and are not saved.
            if (listener != null) {
                listener.onPhotoData(data);
            }
        }

    }


    private class AutoFocusTrigger implements Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            Logger.info(TAG, " onAutoFocus");
            try {
                // Runs whether or not focus succeeded. If this throws, the JPEG callback never
                // runs, so busy is cleared here.
                camera.takePicture(null, rawCallback, jpegCallback);
            } catch (Exception e) {
                busy = false;
                Logger.error(TAG, "拍照出错 e" + e.getMessage());
            }
        }
    }


    interface PhotoListener {
        void onPhotoData(byte[] data);

        void onPhotoSaved(Uri uri);
    }
}
