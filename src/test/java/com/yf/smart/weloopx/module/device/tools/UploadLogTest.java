package com.yf.smart.weloopx.module.device.tools;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.device.DeviceTestSupport;
import com.yf.smart.weloopx.module.device.activity.UploadLogActivity;
import com.yf.smart.weloopx.module.login.activity.AboutUsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.xutils.http.request.UriRequest;

import java.io.File;
import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Upload log: the screen hidden behind the about screen's title sends the user's description,
 * their contact and the app's zipped log to the feedback host.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadLogTest {

    @After
    public void tearDown() {
        // The redirect is a system property, so it would stay in effect for every later test in
        // the same JVM if not cleared.
        System.clearProperty(UriRequest.PROPERTY_REDIRECT);
        // No watch is placed in this test, so null is passed.
        DeviceTestSupport.release(null);
    }

    @Test
    public void logAndDescriptionReachTheFeedbackHost() throws Exception {
        final StandInServer server = DeviceTestSupport.logIn("13900001224");
        System.setProperty(UriRequest.PROPERTY_REDIRECT, server.outsideHostsRedirect());
        DeviceTestSupport.startBluetooth();

        Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // more than eight quick taps on the title
        for (int i = 0; i < 9; i++) {
            // Nine taps, one more than the eight the screen must exceed to open.
            about.findViewById(R.id.tvTitle).performClick();
        }
        // The taps start the upload screen, and follow resolves it as a running activity.
        final UploadLogActivity upload = AppTestSupport.follow(about, UploadLogActivity.class);
        // more than eight quick taps on its title copy the app's files into the app's own folder
        // on external storage, not into the shared one
        Shadows.shadowOf(upload.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int i = 0; i < 9; i++) {
            upload.findViewById(R.id.tv_title).performClick();
        }
        String files = upload.getFilesDir().getName();
        // The copy is named after the app's internal files folder and must be a directory in the
        // app-specific external folder.
        assertTrue(new File(upload.getExternalFilesDir(null), files).isDirectory());
        assertFalse(new File(Environment.getExternalStorageDirectory(), files).exists());
        ((EditText) upload.findViewById(R.id.ul_et_content)).setText("The watch lost its connection at noon");
        ((EditText) upload.findViewById(R.id.et_contact)).setText("user@mail.example");
        upload.findViewById(R.id.ul_btn_confirm).performClick();

        // The screen closes itself only after the upload finishes, so finishing is the signal to
        // check the toast and the server.
        DeviceTestSupport.waitFor("the screen closed", upload::isFinishing);
        assertEquals(upload.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
        List<JsonObject> logs = server.postedLogs();
        // Exactly one post, so the single submit must not send the log twice.
        assertEquals(1, logs.size());
        // The description travels in the log_type field and the contact in contacts.
        assertEquals("The watch lost its connection at noon", logs.get(0).get("log_type").getAsString());
        assertEquals("user@mail.example", logs.get(0).get("contacts").getAsString());
        // A positive fileSize shows that the zipped log was not empty.
        assertTrue(logs.get(0).get("fileSize").getAsInt() > 0);
    }
}
