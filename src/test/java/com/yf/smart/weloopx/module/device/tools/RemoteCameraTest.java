package com.yf.smart.weloopx.module.device.tools;

import com.yf.smart.weloopx.module.base.service.BackgroundTestSupport;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.base.service.MainService;
import com.yf.smart.weloopx.module.device.DeviceTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import pl.peldavio.dgcam.CameraActivity;
import pl.peldavio.dgcam.CameraManager;
import standin.watch.StandInWatch;
import standin.watch.WatchTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Remote camera: with the camera screen open, the shutter on the watch takes a picture with the
 * phone's camera and saves it with the phone's photos.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteCameraTest {

    /**
     * Stopped together with the service in tearDown.
     */
    private StandInWatch watch;
    private ServiceController<MainService> service;

    /** A phone with a back camera and storage for the photos. */
    @Before
    public void setUpPhone() {
        // A back-facing camera registered under id 0.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Mounted storage lets the picture be written under the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void shutterOnTheWatchTakesAndSavesAPicture() throws Exception {
        DeviceTestSupport.logIn("13900001222");
        watch = ToolsTestSupport.placeWatch("WeLoop Neo", DeviceTestSupport.WATCH_NAME);
        service = BackgroundTestSupport.startMainService();
        BackgroundTestSupport.pickWatch(watch);

        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // the preview's surface appears, and the camera opens on it
        SurfaceView preview = (SurfaceView) ((ViewGroup) activity.findViewById(R.id.camera_preview_container)).getChildAt(0);
        // Robolectric's fake surface holder never reports a created surface on its own, so each
        // registered callback is called directly.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Camera camera = openedCamera(activity);
        final ShadowCamera shadow = shadowOf(camera);

        WatchTools.install(watch).pressShutter();
        // The shutter press travels from the watch through the service, so the test polls until
        // the camera has asked to focus.
        DeviceTestSupport.waitFor("the camera focusing", shadow::hasRequestedAutoFocus);
        // The shadow camera completes autofocus only when told; passing true reports success so
        // the picture is taken.
        shadow.invokeAutoFocusCallback(true, camera);

        // listFiles returns null when the folder does not exist, hence the null check before the
        // length.
        File[] photos = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
        assertNotNull("the photo folder", photos);
        // Exactly one file: a single shutter press saves a single picture.
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName(), photos[0].getName().endsWith(".jpg"));
    }

    @After
    public void tearDown() {
        BackgroundTestSupport.stop(service, watch);
    }

    /** The camera the screen holds open (its camera manager is not reachable otherwise). */
    private static Camera openedCamera(CameraActivity activity) throws Exception {
        // Reads the private field "cameraController" by name; renaming it makes getDeclaredField
        // throw NoSuchFieldException.
        Field field = CameraActivity.class.getDeclaredField("cameraController");
        field.setAccessible(true);
        Camera camera = ((CameraManager) field.get(activity)).getCamera();
        // Null here means the surface callbacks did not open the camera.
        assertNotNull("the camera is open", camera);
        return camera;
    }
}
