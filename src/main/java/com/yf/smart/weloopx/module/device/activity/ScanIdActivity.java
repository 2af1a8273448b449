/*
 * Asks for the camera permission, then opens the default camera and starts its preview on the
 * surface once both exist. startPreview is called from both openCamera and surfaceCreated, since
 * either may come second. Each preview frame goes to ZXing's MultiFormatReader: frames with no
 * code are dropped, and the first code found is returned and ends the screen. The camera is
 * released on every pause and opened again on resume once permission was granted.
 */
package com.yf.smart.weloopx.module.device.activity;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.yf.lib.log.Logger;
import com.yf.lib.ui.activities.PermissionActivity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;

import java.io.IOException;

/**
 * Reads a device id from a QR code or bar code through the camera. The text read is returned
 * under the "ID" extra with RESULT_OK.
 */
public class ScanIdActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "ScanIdActivity";

    /**
     * One reader reused across frames and reset after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Null while closed; openCamera and closeCamera use it as the open flag.
     */
    private Camera camera;
    /**
     * Set while the preview surface exists and cleared when it is destroyed.
     */
    private SurfaceHolder holder;
    /**
     * Becomes true only when the callback reports every permission granted; onResume waits on it.
     */
    private boolean permitted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_scan_id);
        setTitleText(getString(R.string.scan_id_title));
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((SurfaceView) findViewById(R.id.svScanPreview)).getHolder().addCallback(this);
        // The answer arrives in the callback; a denial ends the screen without setting a result,
        // so the caller gets RESULT_CANCELED.
        PermissionActivity.request(this, new String[]{Manifest.permission.CAMERA},
                getString(R.string.scan_id_camera_permission), new String[]{getString(R.string.scan_id_camera_permission_tip)},
                new PermissionActivity.PermissionCallback() {
                    @Override
                    public void onPermissionResult(@NonNull String[] permissions, @NonNull int[] grantResults) {
                        permitted = PermissionActivity.isAllGranted(grantResults);
                        if (permitted) {
                            openCamera();
                        } else {
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the permission answer nothing opens here, because the callback opens the camera
        // itself.
        if (permitted) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Released on every pause so the camera is free while this screen is not in front.
        closeCamera();
    }

    private void openCamera() {
        // Guards against opening twice, e.g. when the permission callback and onResume both call
        // this, and against opening while finishing.
        if (camera != null || isFinishing()) {
            return;
        }
        try {
            // Camera.open returns null on a device with no back camera and throws when the camera
            // cannot be opened.
            camera = Camera.open();
        } catch (RuntimeException e) {
            Logger.error(TAG, "camera cannot open: " + e);
        }
        // Both a thrown error and a null camera end here: a toast, then the screen closes.
        if (camera == null) {
            showToast(R.string.scan_id_no_camera);
            finish();
            return;
        }
        startPreview();
    }

    private void startPreview() {
        // Waits for whichever of camera and surface is still missing; the later caller completes
        // the start.
        if (camera == null || holder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Logger.error(TAG, "preview display: " + e);
        }
        // Frames then arrive in onPreviewFrame on the thread that opened the camera.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed before stopping so no frame is delivered for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Skips frames that come in after a code was found and finish was called.
        if (data == null || isFinishing()) {
            return;
        }
        // The size is read from the camera's parameters on every frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame's first width * height bytes are its brightness (NV21), which is all the
        // reader needs.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            // decodeWithState reuses the reader's set-up across frames instead of building it for
            // each one.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            // No code in this frame, so the screen waits for the next one.
            return;
        } finally {
            // Runs whether or not a code was found, before the next frame is tried.
            reader.reset();
        }
        Logger.info(TAG, "scanned id = " + result.getText());
        // The decoded text goes back as it is, with no check of its form.
        setResult(RESULT_OK, new Intent().putExtra("ID", result.getText()));
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Surface ready: starts the preview if the camera is already open.
        this.holder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so startPreview waits for the next surfaceCreated.
        this.holder = null;
    }
}
