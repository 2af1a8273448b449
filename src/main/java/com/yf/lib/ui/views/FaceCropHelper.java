/*
 * Finds faces in a bitmap and seeds a CropImageView with crop overlays around them, falling back
 * to a centred square when none are found, then cuts the chosen region out of a bitmap. setBitmap
 * starts the work: a progress dialog is shown, and a worker thread first waits for a handler step
 * that syncs the view's bitmap and zoom, then runs face detection on a downscaled copy. Results
 * are posted back through the handler, which creates the overlays. When exactly one overlay exists
 * it becomes cropOverlay, which applyCrop uses once, guarded by cropApplied.
 */
package com.yf.lib.ui.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.os.Handler;

import java.util.concurrent.CountDownLatch;

public class FaceCropHelper {
    private Context context;
    private Bitmap bitmap;
    private CropImageView cropView;
    /**
     * Bound to the looper of the thread that creates this object; all view work is posted through
     * it.
     */
    private Handler handler = new Handler();

    public boolean multipleFaces;
    public boolean cropApplied;

    public CropOverlay cropOverlay;

    public FaceCropHelper(Context context, CropImageView cropView) {
        this.context = context;
        this.cropView = cropView;

        this.cropView.setCropImage(this);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        runFaceDetection();
    }

    private void runFaceDetection() {
        if (((Activity) context).isFinishing())
            return;
        runWithProgress("", new Runnable() {
            @Override
            public void run() {
                // The latch makes the worker wait until the posted step has run, so the image
                // matrix read during detection reflects any bitmap replacement and zoom reset.
                final CountDownLatch latch = new CountDownLatch(1);
                final Bitmap snapshot = bitmap;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the field was reassigned after the snapshot was taken, the view and
                        // field are switched back to the snapshot and the other bitmap is
                        // recycled.
                        if (snapshot != bitmap && snapshot != null) {
                            cropView.replaceBitmap(snapshot, true);
                            bitmap.recycle();
                            bitmap = snapshot;
                        }

                        if (cropView.getScale() == 1.0f)
                            cropView.resetZoom(true, true);

                        latch.countDown();
                    }
                });

                try {
                    latch.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }

                // Detection runs on the worker thread, not the handler's thread.
                faceDetectTask.run();
            }
        }, handler);
    }

    Runnable faceDetectTask = new Runnable() {
        Matrix matrix;
        // Starts as the downscale factor and is inverted in run to map detected coordinates back
        // to full-size pixels.
        float scale = 1;

        FaceDetector.Face[] faces = new FaceDetector.Face[3];
        int faceCount;

        private void cropAroundFace(FaceDetector.Face face) {
            PointF point = new PointF();
            // size is twice the scaled eye distance and becomes the half-side of the square: eyes
            // 30 apart give a 120-unit square around the midpoint.
            int size = (int) (face.eyesDistance() * scale) * 2;
            face.getMidPoint(point);
            point.x *= scale;
            point.y *= scale;

            int x = (int) point.x;
            int y = (int) point.y;
            CropOverlay cropOverlay = new CropOverlay(cropView);

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            Rect bounds = new Rect(0, 0, width, height);
            RectF faceRect = new RectF(x, y, x, y);
            faceRect.inset(-size, -size);
            // Each overflowing side shrinks the square equally on all sides by the overshoot,
            // keeping it square and centred: a left edge at -20 insets by 20, putting left at 0.
            if (faceRect.left < 0) {
                faceRect.inset(-faceRect.left, -faceRect.left);
            }
            if (faceRect.top < 0) {
                faceRect.inset(-faceRect.top, -faceRect.top);
            }
            if (faceRect.right > bounds.right) {
                faceRect.inset(faceRect.right - bounds.right, faceRect.right - bounds.right);
            }
            if (faceRect.bottom > bounds.bottom) {
                faceRect.inset(faceRect.bottom - bounds.bottom, faceRect.bottom - bounds.bottom);
            }

            // The overlay gets the image matrix read before detection and uses rectangular,
            // free-aspect mode.
            cropOverlay.initialize(matrix, bounds, faceRect, false, false);
            cropView.addRegion(cropOverlay);
        }

        private void cropCenterSquare() {
            CropOverlay cropOverlay = new CropOverlay(cropView);

            Bitmap bitmap = FaceCropHelper.this.bitmap;
            if (bitmap == null)
                return;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Rect bounds = new Rect(0, 0, width, height);
            // A square of four fifths of the shorter side, centred: 1000x800 gives size 640 at
            // (180,80).
            int size = Math.min(width, height) * 4 / 5;
            int x = (width - size) / 2;
            int y = (height - size) / 2;
            RectF cropRect = new RectF(x, y, x + size, y + size);
            cropOverlay.initialize(matrix, bounds, cropRect, false, false);
            cropView.addRegion(cropOverlay);
        }

        private Bitmap scaleForDetection() {
            if (bitmap == null)
                return null;

            // Bitmaps wider than 256 px are shrunk to width 256 for detection; narrower ones keep
            // scale 1.
            if (bitmap.getWidth() > 256) {
                scale = 256.0f / (float) bitmap.getWidth();
            }
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        @Override
        public void run() {
            matrix = cropView.getImageMatrix();

            Bitmap faceBitmap = scaleForDetection();
            // For example, width 1024 gives scale 0.25, inverted to 4, so a midpoint at x 50 in
            // the small copy maps to 200.
            scale = 1.0f / scale;
            if (faceBitmap != null)
                faceCount = new FaceDetector(faceBitmap.getWidth(), faceBitmap.getHeight(), faces.length).findFaces(faceBitmap, faces);

            // createBitmap can return the source bitmap itself, which must stay alive, so only a
            // distinct copy is recycled.
            if (faceBitmap != null && faceBitmap != bitmap)
                faceBitmap.recycle();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the handler's thread because it adds regions to the view and
                    // invalidates it; up to three faces each get an overlay.
                    multipleFaces = faceCount > 1;
                    if (faceCount > 0) {
                        for (int i = 0; i < faceCount; ++i) {
                            cropAroundFace(faces[i]);
                        }
                    } else {
                        cropCenterSquare();
                    }

                    cropView.invalidate();

                    // With several regions none is preselected and cropOverlay is left unchanged.
                    if (cropView.cropRegions.size() == 1) {
                        cropOverlay = cropView.cropRegions.get(0);
                        cropOverlay.setActive(true);
                    }

                    int _faceCount = faceCount;
                }
            });
        }
    };

    public Bitmap applyCrop(Bitmap bitmap) {
        bitmap = cropBitmap(bitmap);
        cropView.cropRegions.clear();
        return bitmap;
    }

    public void resetCrop() {
        cropView.cropRegions.clear();
        cropView.invalidate();
    }

    /**
     * Returns the input untouched when a crop was already applied or no overlay is selected.
     * Otherwise it copies the overlay's image-space rectangle into a new RGB_565 bitmap of the
     * same size.
     */
    private Bitmap cropBitmap(Bitmap bitmap) {
        if (cropApplied)
            return bitmap;

        if (cropOverlay == null)
            return bitmap;

        cropApplied = true;

        Rect cropRect = cropOverlay.getCropRect();
        int width = cropRect.width();
        int height = cropRect.height();

        Bitmap croppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        new Canvas(croppedImage).drawBitmap(bitmap, cropRect, new Rect(0, 0, width, height), null);
        return croppedImage;
    }

    /**
     * The dialog is shown here and the task runs on a new thread; dismissal goes back through the
     * handler.
     */
    private void runWithProgress(String message, Runnable task, Handler handler) {
        ProgressDialog dialog = ProgressDialog.show(context, null, message);
        new Thread(new ProgressTaskRunner(dialog, task, handler)).start();
    }

    class ProgressTaskRunner implements Runnable {

        private ProgressDialog dialog;
        private Runnable task;
        private Handler handler;

        public ProgressTaskRunner(ProgressDialog dialog, Runnable task, Handler handler) {
            this.dialog = dialog;
            this.task = task;
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                task.run();
            } finally {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                });
            }
        }
    }
}
