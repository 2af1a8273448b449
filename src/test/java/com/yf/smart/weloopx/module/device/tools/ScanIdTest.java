/*
 * Drives the scan screen under Robolectric with a camera it opens itself, then feeds that camera
 * frames by hand. The test grants the camera permission, builds the activity and fires the preview
 * surface's callbacks. It then reads the camera out of a private field and pushes a white frame,
 * followed by one carrying a drawn QR code, through the shadow's preview callback. The screen must
 * ignore the first frame and, after the second, finish with RESULT_OK and the encoded text in the
 * "ID" extra. frameShowing sizes its frame from the camera's own preview size.
 */
package com.yf.smart.weloopx.module.device.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.device.activity.ScanIdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scanning a device id: the screen the device settings open for it reads the QR code the camera
 * sees and hands the id back; frames without a code are passed over.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanIdTest {

    @Test
    public void qrCodeInFrontOfTheCameraGivesTheId() throws Exception {
        // The permission is granted before the activity is built at the next line, so it is
        // already present when the screen is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanIdActivity activity = Robolectric.buildActivity(ScanIdActivity.class).setup().get();
        SurfaceView preview = (SurfaceView) activity.findViewById(R.id.svScanPreview);
        // The fake holder announces no surface by itself; calling surfaceCreated on each
        // registered callback is what the camera check below relies on.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The camera is read by reflection from the private field named "camera"; renaming that
        // field makes getDeclaredField throw NoSuchFieldException.
        Field field = ScanIdActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(activity);
        assertNotNull("the camera is open", camera);
        Camera.Size size = camera.getParameters().getPreviewSize();

        // a blank frame first, then one showing the code
        byte[] blank = new byte[size.width * size.height * 3 / 2];
        // Every byte 0xFF makes an all-white luminance plane, so this frame holds no code to find.
        Arrays.fill(blank, (byte) 0xFF);
        shadowOf(camera).invokePreviewCallback(blank);
        // The screen must still be running after a codeless frame: such frames are passed over
        // while it keeps scanning.
        assertFalse(activity.isFinishing());
        shadowOf(camera).invokePreviewCallback(frameShowing("WL-0012-A1B2", size));

        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("WL-0012-A1B2", result.getStringExtra("ID"));
    }

    /** An NV21 camera frame with the QR code of the text in its middle, black on white. */
    private static byte[] frameShowing(String text, Camera.Size size) throws Exception {
        // The code fills three quarters of the shorter edge; for a 640x480 preview that is 360,
        // centred at left 140 and top 60.
        int side = Math.min(size.width, size.height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        // In NV21 the bytes after width*height are the interleaved chroma at quarter resolution,
        // hence the 3/2 length; 0x80 is neutral chroma, leaving the picture grey-scale.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 0x80);
        int left = (size.width - side) / 2;
        int top = (size.height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    // Only the luminance plane is written: each dark module turns its pixel black
                    // on the white background.
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        return frame;
    }
}
