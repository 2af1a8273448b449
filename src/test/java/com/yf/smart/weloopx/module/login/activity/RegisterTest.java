/*
 * Walks the registration flow from the login screen. The tests tap through to the phone-number
 * step, get the picture code and the text-message verify code from the test server, and move on to
 * the password form. They then fill the account info activity by tapping rows, picking wheel
 * positions and dragging rulers. The helpers follow one pattern: act on a view, then poll with
 * waitFor until the step fragment, toast or dialog changes. At the end, what the screens showed is
 * compared with what UserManager holds for the signed-in user.
 */
package com.yf.smart.weloopx.module.login.activity;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yf.numberpicker.WheelView;
import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.StandInServerTest;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.module.login.fragment.RegisterFragment;
import com.yf.smart.weloopx.module.login.fragment.RegisterGetRandomCodeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.yf.smart.weloopx.module.login.LoginTestSupport.readPictureCode;
import static com.yf.smart.weloopx.module.login.LoginTestSupport.openLogin;
import static com.yf.smart.weloopx.module.login.LoginTestSupport.sendVerifyCode;
import static com.yf.smart.weloopx.module.login.LoginTestSupport.step;
import static com.yf.smart.weloopx.module.login.LoginTestSupport.tap;
import static com.yf.smart.weloopx.module.login.LoginTestSupport.type;
import static com.yf.smart.weloopx.module.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering from the login screen: the picture code asks for the text message, its verify code
 * and a password make the account, and the account info screen fills in the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends StandInServerTest {

    /**
     * Taps the register link on the login form and checks that the flow moved to the picture-code
     * step before returning. All three tests start from here.
     */
    private static LoginActivity openRegisterStep() throws Exception {
        LoginActivity login = openLogin();
        tap(step(login).getView(), R.id.tv_click_register);
        assertTrue(step(login) instanceof RegisterGetRandomCodeFragment);
        return login;
    }

    /**
     * Polls until the activity's current step fragment is an instance of type. The class's simple
     * name labels the wait in a timeout message.
     */
    private static void waitForStep(final LoginActivity login, final Class<?> type) throws Exception {
        waitFor(type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(step(login));
            }
        });
    }

    @Test
    public void registersFillsTheAccountInfoAndLandsOnTheMainTabs() throws Exception {
        LoginActivity login = openRegisterStep();
        // Asks for the text message for this number; RegisterFragment follows only after the
        // server has answered, hence the wait.
        sendVerifyCode(server, step(login).getView(), "13922220001");
        waitForStep(login, RegisterFragment.class);

        View form = step(login).getView();
        // The number entered on the first step is carried over to the form and shown there.
        assertEquals("13922220001", ((TextView) form.findViewById(R.id.tvPhoneNum)).getText().toString());
        // The verify code is read back from what the server sent to this number.
        type(form, R.id.etVerifyCode, server.lastVerifyCode("13922220001"));
        type(form, R.id.etPassword, "secret123");
        tap(form, R.id.btnRegister);
        // A successful registration opens the account info screen, not the main tabs.
        Intent next = AppTestSupport.waitForNextActivity(login);
        assertNotNull(next);
        assertEquals(RegisterAccountInfoActivity.class.getName(), next.getComponent().getClassName());

        // The info screen is built from the very intent the login screen started, so whatever
        // extras it carries reach the activity.
        RegisterAccountInfoActivity info = Robolectric.buildActivity(RegisterAccountInfoActivity.class, next)
                .setup().get();
        View root = info.getWindow().getDecorView();
        ((TextView) info.findViewById(R.id.nick_name).findViewById(R.id.attribute_value)).setText("Runner");
        // Position 1 on the sex wheel shows female; the same value 1 is expected in the saved
        // profile below.
        pick(info, R.id.sex, 1);
        // Position 9 on the goal wheel shows 10000 steps, as asserted below and as saved.
        pick(info, R.id.goal, 9);
        // The defaults are read before dragging so the drags can be shown to change the values.
        String defaultHeight = valueOf(info, R.id.height);
        String defaultWeight = valueOf(info, R.id.weight);
        // This is a 60-pixel downward drag on the height ruler and an 80-pixel leftward drag on
        // the weight ruler. Only the fact that the values change is checked, not their exact
        // amounts.
        drag(info.findViewById(R.id.rulerView), 0, 60);
        drag(info.findViewById(R.id.lcWeight), -80, 0);
        String height = valueOf(info, R.id.height);
        String weight = valueOf(info, R.id.weight);
        assertNotEquals("the height ruler moved", defaultHeight, height);
        assertNotEquals("the weight ruler moved", defaultWeight, weight);
        assertEquals(info.getString(R.string.female), valueOf(info, R.id.sex));
        assertEquals("10000" + info.getString(R.string.step_unit), valueOf(info, R.id.goal));
        tap(root, R.id.btn_register_info_done);

        Intent main = AppTestSupport.waitForNextActivity(info);
        assertNotNull(main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue("the main tabs open on the device tab",
                main.getBooleanExtra("key_from_register_account_info_activity", false));
        UserReaderEntity user = UserManager.getInstance().getUserReader();
        assertEquals("13922220001", user.getMobile());
        assertEquals("Runner", user.getNickname());
        assertEquals(1, user.getSex());
        assertEquals(10000, user.getStepValue());
        // Each shown text must equal the saved number followed by its unit string. This ties what
        // the rulers showed to the stored profile.
        assertEquals(height, user.getStature() + info.getString(R.string.height_unit));
        assertEquals(weight, user.getWeight() + info.getString(R.string.weight_unit));
    }

    /**
     * A wrong picture code is refused with its own message; a wrong verify code with the server's,
     * in a dialog; both leave the user on their step.
     */
    @Test
    public void wrongCodesAreRefusedWithTheirMessages() throws Exception {
        LoginActivity login = openRegisterStep();
        View first = step(login).getView();
        String picture = readPictureCode(server, first);
        type(first, R.id.etPhoneNumber, "13922220002");
        // Picks a code certain to differ from the real one: AAAA, unless the real code is AAAA,
        // then BBBB.
        type(first, R.id.etRandomcode, picture.equals("AAAA") ? "BBBB" : "AAAA");
        tap(first, R.id.btnSendCode);
        final String pictureWrong = login.getString(R.string.verify_code_error);
        waitFor("the picture code refused", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pictureWrong.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(step(login) instanceof RegisterGetRandomCodeFragment);
        // A refused picture code must not send any text message to this number.
        assertNull(server.lastVerifyCode("13922220002"));

        // The retry reuses the same step view, now with the correct picture code.
        type(first, R.id.etRandomcode, picture);
        tap(first, R.id.btnSendCode);
        waitForStep(login, RegisterFragment.class);
        View form = step(login).getView();
        // The same trick for the verify code: 000000, unless the real code is 000000, then 111111.
        type(form, R.id.etVerifyCode, server.lastVerifyCode("13922220002").equals("000000") ? "111111" : "000000");
        type(form, R.id.etPassword, "secret123");
        tap(form, R.id.btnRegister);
        final LoginActivity screen = login;
        waitFor("the server's message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The server's refusal appears in the ConfirmFragment dialog, whose message
                // argument carries the text.
                DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("ConfirmFragment");
                return dialog != null && "The verify code is wrong".equals(dialog.getArguments().getString("message"));
            }
        });
        // The wrong verify code must not open the info screen or sign anyone in.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(UserManager.getInstance().isLoggedOut());
    }

    /** The send button waits for an 11-digit number and a 4-character picture code. */
    @Test
    public void sendWaitsForAFullNumberAndPictureCode() throws Exception {
        LoginActivity login = openRegisterStep();
        View form = step(login).getView();
        View send = form.findViewById(R.id.btnSendCode);
        // Ten digits is one short of eleven, so send stays disabled even with a full picture code.
        type(form, R.id.etPhoneNumber, "1392222000");
        type(form, R.id.etRandomcode, "AB12");
        assertFalse(send.isEnabled());
        type(form, R.id.etPhoneNumber, "13922220003");
        // Three characters is one short of four, so send is disabled again despite a full number.
        type(form, R.id.etRandomcode, "AB1");
        assertFalse(send.isEnabled());
        type(form, R.id.etRandomcode, "AB12");
        // Only with both fields complete does send become enabled.
        assertTrue(send.isEnabled());
    }

    /** Taps the row and picks the wheel position in its picker. */
    private static void pick(RegisterAccountInfoActivity info, int rowId, int position) {
        // Tapping the row opens a popup picker. The application's latest popup window is taken to
        // be that picker.
        tap(info.getWindow().getDecorView(), rowId);
        Application app = RuntimeEnvironment.getApplication();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((WheelView) popup.getContentView().findViewById(R.id.wheels)).setCurrentItem(position);
        // Confirming with btn_finish writes the wheel's current item into the row.
        tap(popup.getContentView(), R.id.btn_finish);
    }

    /** Drags across the view, then lets it draw, which reports the value under its pointer. */
    private static void drag(View view, float dx, float dy) {
        // All three events share the down time; the move and up events are stamped one and two
        // seconds later.
        long down = SystemClock.uptimeMillis();
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // The drag starts at the view's centre in screen coordinates. For example, a 200×80 view
        // at (0, 100) starts at (100, 140).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 2000, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Math.max(1, ...) keeps the bitmap size positive when the view has zero width or height,
        // since createBitmap rejects zero sizes.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888)));
        // Runs main-thread work posted while drawing, so the row text is updated before valueOf
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each row holds an attribute_value TextView whose text is the value shown to the user.
     */
    private static String valueOf(android.app.Activity activity, int rowId) {
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.attribute_value)).getText().toString();
    }
}
