package pl.peldavio.dgcam;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

/**
 *  * A basic Camera preview class
 *   */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private CameraManager cameraManager;

    public CameraPreview(Context context, CameraManager camera) {
        super(context);
        this.cameraManager = camera;

        // Install a SurfaceHolder.Callback so we get notified about
        // creation, destruction, and changes of the surface.
        holder = getHolder();
        holder.addCallback(this);
        // deprecated setting, but required on Android versions prior to 3.0
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // Opens lazily; an already open camera is reused across surface recreation.
        if (cameraManager.getCamera() == null) {
            cameraManager.open();
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (this.holder.getSurface() == null) {
            // preview surface does not exist
            return;
        }

        Camera camera = cameraManager.getCamera();
        // Assumes open() succeeded; a null camera throws here. The candidates are the supported
        // preview sizes.
        Camera.Size size = getBestPreviewSize(w, h, camera.getParameters().getSupportedPreviewSizes());
        cameraManager.stopPreview();
        cameraManager.setupPreview(holder, size.width, size.height);
    }


    /**
     * Picks an exact landscape match, otherwise the size whose aspect ratio is closest. For
     * example 1080x1920 is swapped to 1920x1080, ratio about 1.78. Returns null for an empty list.
     */
    protected Camera.Size getBestPreviewSize(int width, int height, List<Camera.Size> sizes) {
        if (height > width) {
            int temp = width;
            width = height;
            height = temp;
        }
        for (Camera.Size size : sizes) {
            if (size.width == width && size.height == height) {
                return size;
            }
        }
        Camera.Size bestSize = null;
        float ar = (float) width / (float) height;
        float diff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float newDiff = Math.abs(ar - (float) size.width / size.height);
            if (newDiff < diff) {
                bestSize = size;
                diff = newDiff;
            }
        }

        return bestSize;
    }

}
