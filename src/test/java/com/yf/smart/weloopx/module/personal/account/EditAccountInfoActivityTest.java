/*
 * Drives the account-editing screen under Robolectric against the `server` of the base class. Each
 * test checks the values shown, changes them through the screen's own widgets and then checks what
 * the server stored. The first test goes from the personal tab through the wheel pickers, the
 * gallery-then-crop round trip and the save tap, and polls with `waitFor` until the server holds
 * the new profile. The second test checks how the nickname field cuts long text and the two
 * messages it shows for empty and blank input. The private helpers read a row's value, work a
 * picker popup, write a gallery PNG, read the shown dialog's message and poll the crop helper by
 * reflection.
 */
package com.yf.smart.weloopx.module.personal.account;

import com.yf.smart.weloopx.StandInServerTest;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.yf.numberpicker.WheelView;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.personal.PersonalTestSupport;
import com.yf.smart.weloopx.module.personal.activity.EditAccountInfoActivity;
import com.yf.smart.weloopx.module.personal.activity.ImageCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;


import static com.yf.smart.weloopx.module.login.LoginTestSupport.tap;
import static com.yf.smart.weloopx.module.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Editing the account from the personal tab: nickname, sex, year of birth, height, weight, and a
 * head picture picked from the gallery and cropped, saved to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class EditAccountInfoActivityTest extends StandInServerTest {

    /**
     * Used both to log in and to look up the stored profile afterwards, so the two must stay the
     * same number.
     */
    private static final String PHONE = "13955550021";

    @Test
    public void editDetailsAndHeadPictureThenSave() throws Exception {
        PersonalTestSupport.logInWithDetails(server, PHONE, "Lan");
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted on the shadow application before the screen opens, so any
        // permission check the screen makes finds them already granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);

        View tab = PersonalTestSupport.openPersonalTab();
        EditAccountInfoActivity screen = PersonalTestSupport.openFromTab(tab, R.id.vPersonalSetting,
                EditAccountInfoActivity.class);
        View root = screen.getWindow().getDecorView();
        // These expected values must match the details `logInWithDetails` registered for the
        // account.
        assertEquals("Lan", valueOf(screen, R.id.nick_name));
        assertEquals(screen.getString(R.string.female), valueOf(screen, R.id.sex));
        assertEquals("1990", valueOf(screen, R.id.birth));
        assertEquals("168" + screen.getString(R.string.height_unit), valueOf(screen, R.id.height));
        assertEquals("55" + screen.getString(R.string.weight_unit), valueOf(screen, R.id.weight));

        ((TextView) screen.findViewById(R.id.nick_name).findViewById(R.id.attribute_value)).setText("Lan Yu");
        // Position 0 of the sex wheel gives male, as checked below and as `sex` 0 in the saved
        // profile.
        pick(screen, R.id.sex, 0);
        // Each wheel position is an offset from that wheel's first value. The birth wheel starts
        // at 1916, so position 76 is 1992. The height wheel starts at 60, so 115 is 175. The
        // weight wheel starts at 20, so 40 is 60.
        pick(screen, R.id.birth, 1992 - 1916);
        pick(screen, R.id.height, 175 - 60);
        pick(screen, R.id.weight, 60 - 20);
        // Weight is not checked on screen here; the saved profile checks it as 60.
        assertEquals(screen.getString(R.string.male), valueOf(screen, R.id.sex));
        assertEquals("1992", valueOf(screen, R.id.birth));
        assertEquals("175" + screen.getString(R.string.height_unit), valueOf(screen, R.id.height));

        // head picture: from the gallery, then cropped
        tap(root, R.id.llHeadPic);
        // Tapping the head-picture row opens a popup, and the select-photo button is looked up in
        // the latest popup window's content.
        tap(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.btn_selectPhoto);
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File picture = picture(screen);
        // The result is delivered against the gallery request's own intent so it matches the
        // pending request, and its data Uri points at the PNG from `picture`.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop request carries the picked file's path as the "path" extra.
        assertEquals(picture.getPath(), crop.intent.getStringExtra("path"));

        // Robolectric only records the crop intent and does not start it, so the crop activity is
        // built here from that intent.
        final ImageCropActivity cropScreen = Robolectric.buildActivity(ImageCropActivity.class, crop.intent).setup().get();
        waitFor("the crop square", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Both the crop view and the helper's overlay must exist before the confirm tap,
                // or the tap would find nothing to crop.
                return cropScreen.findViewById(R.id.cropImage) != null && cropHelperReady(cropScreen);
            }
        });
        tap(cropScreen.getWindow().getDecorView(), R.id.tvRight);
        assertTrue(cropScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        Intent cropped = shadowOf(cropScreen).getResultIntent();
        // A non-empty file at the returned path shows the crop wrote its output.
        assertTrue(new File(cropped.getStringExtra("path")).length() > 0);
        // The crop result has to reach the edit screen before the save tap, or the new picture
        // would not be part of the save.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, cropped);

        tap(root, R.id.tvRight);
        waitFor("the details saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only `stature` is polled; once it reads 175, the other fields are asserted at
                // once, so all of them are expected to arrive in the same save.
                return server.profile(PHONE).get("stature").getAsInt() == 175;
            }
        });
        JsonObject saved = server.profile(PHONE);
        assertEquals("Lan Yu", saved.get("nickname").getAsString());
        assertEquals(0, saved.get("sex").getAsInt());
        assertEquals("1992", saved.get("birthday").getAsString());
        assertEquals(60, saved.get("weight").getAsInt());
        assertFalse("the head picture is stored", saved.get("headPicUrl").isJsonNull());
        // The stored picture URL has to contain the "/files/head/" path segment.
        assertTrue(saved.get("headPicUrl").getAsString().contains("/files/head/"));
    }

    /**
     * The nickname: a long one is cut to a width of 14 (a Chinese character takes two places, a
     * letter one), and an empty or blank one is refused with its own message, nothing saved.
     */
    @Test
    public void nicknameTooLongIsCutAndEmptyOrBlankIsRefused() throws Exception {
        // A second account, so this test's profile is independent of the first test's.
        PersonalTestSupport.logInWithDetails(server, "13955550022", "Mei");
        EditAccountInfoActivity screen = Robolectric.buildActivity(EditAccountInfoActivity.class).setup().get();
        TextView nickname = (TextView) screen.findViewById(R.id.nick_name).findViewById(R.id.attribute_value);

        // 26 letters are cut to the first 14.
        nickname.setText("abcdefghijklmnopqrstuvwxyz");
        assertEquals("abcdefghijklmn", nickname.getText().toString());
        // Ten CJK characters count two places each, so only seven fit in the width of 14.
        nickname.setText("\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u5341");
        assertEquals("Chinese characters take two places", "\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03",
                nickname.getText().toString());

        nickname.setText("");
        tap(screen.getWindow().getDecorView(), R.id.tvRight);
        // An empty nickname and an all-blank one each get their own message, so the two cases are
        // checked separately.
        assertEquals(screen.getString(R.string.nickname_null), shownMessage(screen));

        nickname.setText("   ");
        tap(screen.getWindow().getDecorView(), R.id.tvRight);
        assertEquals(screen.getString(R.string.nickname_all_empty), shownMessage(screen));

        // The sleep and idle give any save that the refused taps might have started time to land,
        // so the unchanged nickname really shows nothing was saved.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("nothing was saved", "Mei", server.profile("13955550022").get("nickname").getAsString());
    }

    /**
     * Idles the main looper so the dialog fragment's commit runs, then reads its "message"
     * argument. It then dismisses the dialog and runs the pending transactions, so the next tap
     * finds a new dialog under the same tag rather than this one.
     */
    private static String shownMessage(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Fragment dialog = screen.getFragmentManager().findFragmentByTag("ConfirmFragment");
        assertNotNull("a message is shown", dialog);
        String message = dialog.getArguments().getString("message");
        ((android.app.DialogFragment) dialog).dismissAllowingStateLoss();
        screen.getFragmentManager().executePendingTransactions();
        return message;
    }

    /**
     * Each row is a container whose `attribute_value` TextView holds the value shown.
     */
    private static String valueOf(Activity screen, int row) {
        return ((TextView) screen.findViewById(row).findViewById(R.id.attribute_value)).getText().toString();
    }

    /** Opens the row's picker, turns the wheel to the position and taps finish. */
    private static void pick(Activity screen, int row, int position) {
        // Tapping the row is what opens its picker popup.
        tap(screen.getWindow().getDecorView(), row);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((WheelView) popup.getContentView().findViewById(R.id.wheels)).setCurrentItem(position);
        tap(popup.getContentView(), R.id.btn_finish);
        // The finish tap must close the popup, so the next `pick` reads a new latest popup rather
        // than this one.
        assertFalse(popup.isShowing());
    }

    /** A photo in the gallery. */
    private static File picture(Activity screen) throws Exception {
        // A solid 400 by 300 bitmap is written as a PNG at quality 100 into the cache directory,
        // and the file is returned for the gallery result's Uri.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        File file = new File(screen.getCacheDir(), "gallery-photo.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** The crop helper has put its square on the picture (it works on a thread of its own). */
    private static boolean cropHelperReady(ImageCropActivity cropScreen) throws Exception {
        // Reads the private `cropHelper` field by name; if the field is renamed, this throws
        // `NoSuchFieldException`.
        java.lang.reflect.Field field = ImageCropActivity.class.getDeclaredField("cropHelper");
        field.setAccessible(true);
        // A non-null `cropOverlay` is taken as the sign that the helper has finished.
        return ((com.yf.lib.ui.views.FaceCropHelper) field.get(cropScreen)).cropOverlay != null;
    }
}
