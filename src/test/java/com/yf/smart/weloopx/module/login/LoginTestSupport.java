package com.yf.smart.weloopx.module.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;
import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.module.goal.GoalTestSupport;
import com.yf.smart.weloopx.module.login.activity.LoginActivity;
import com.yf.smart.weloopx.module.login.activity.QqEntryActivity;
import com.yf.smart.weloopx.module.login.activity.WXEntryActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the login screens' tests do as the user: type, tap, wait for the app's answers, read the
 * picture code and the text message, and hand the app WeChat's answer as WeChat does.
 */
public final class LoginTestSupport {

    private LoginTestSupport() {
    }

    /**
     * Signs out, starts the app from the launcher and follows the splash screen to the login
     * screen, as a user without an account sees it.
     */
    public static LoginActivity openLogin() throws Exception {
        // Clearing the user first means the splash screen leads to login and not to the main
        // screen.
        UserManager.getInstance().clearUser();
        return AppTestSupport.follow(AppTestSupport.startFromLauncher(), LoginActivity.class);
    }

    /**
     * Fills the login form with the account and password and taps "log in".
     */
    public static void submitLoginForm(LoginActivity login, String account, String password) {
        // The fields are looked up in the current step's view, so the login step must be the one
        // showing.
        View form = step(login).getView();
        type(form, R.id.et_login_account, account);
        type(form, R.id.et_login_password, password);
        tap(form, R.id.button_login);
    }

    /**
     * Runs the main looper until the condition holds, for up to ten seconds (as the daily tab's
     * tests wait).
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Uses the same ten-second limit and 20 ms rounds as the daily tab's tests.
        GoalTestSupport.waitFor(what, condition);
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
        // Idling after the text is set lets text listeners run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(View root, int id) {
        View view = root.findViewById(id);
        // performClick returns false when the view has no click listener, so a tap that does
        // nothing fails here.
        assertTrue("tapping " + view, view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment of the login screen's current step. */
    public static Fragment step(Activity loginActivity) {
        // Idling first lets pending fragment transactions finish, so the fragment returned is the
        // current step.
        shadowOf(Looper.getMainLooper()).idle();
        return loginActivity.getFragmentManager().findFragmentById(R.id.rlContainer);
    }

    /**
     * Waits until the screen shows the picture code the server drew (in place of the placeholder
     * the layout starts with), and returns what the picture shows.
     */
    public static String readPictureCode(final StandInServer server, View root) throws Exception {
        final ImageView picture = (ImageView) root.findViewById(R.id.ivRandomcode);
        waitFor("the picture code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions must hold: the server has made a code for this device's serial,
                // and the image is no longer the randomcode_error placeholder.
                return server.pictureCode(Build.SERIAL) != null
                        && shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.randomcode_error;
            }
        });
        // The code is taken from the server's record for the device, not read from the image.
        return server.pictureCode(Build.SERIAL);
    }

    /**
     * The code-request step: the phone number and the picture's code, then "send". The text
     * message with the verify code goes out once the app moves on to the next step.
     */
    public static void sendVerifyCode(StandInServer server, View root, String phone) throws Exception {
        String picture = readPictureCode(server, root);
        type(root, R.id.etPhoneNumber, phone);
        type(root, R.id.etRandomcode, picture);
        tap(root, R.id.btnSendCode);
    }

    /** The QQ app's screen the app asked to authorize, opened from the login screen's QQ button. */
    public static QqEntryActivity openQqSignIn() throws Exception {
        PackageInfo qq = new PackageInfo();
        // A package under QQ's name is registered with the package manager before the login screen
        // opens, so the package manager reports it as installed.
        qq.packageName = Tencent.QQ_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        LoginActivity login = openLogin();
        tap(login.getWindow().getDecorView(), R.id.login_by_qq);
        Intent entry = shadowOf(login).getNextStartedActivity();
        assertNotNull("the QQ sign-in screen opens", entry);
        return Robolectric.buildActivity(QqEntryActivity.class, entry).setup().get();
    }

    /** The QQ app's authorization the entry screen asked for, as an activity for a result. */
    public static ShadowActivity.IntentForResult authorizeRequest(QqEntryActivity entry) {
        ShadowActivity.IntentForResult authorize = shadowOf(entry).getNextStartedActivityForResult();
        assertNotNull("QQ is asked to authorize", authorize);
        assertEquals(Tencent.ACTION_AUTHORIZE, authorize.intent.getAction());
        // the same start is listed among the plain starts too
        while (shadowOf(entry).getNextStartedActivity() != null) {
            continue;
        }
        return authorize;
    }

    /**
     * Signs in with QQ from the login screen: the QQ app authorizes the user with this open id and
     * answers the QQ sign-in screen, which then signs the account in on the server (the profile
     * that QQ gives is the QQ stand-in's "qq.userinfo" property).
     *
     * @return the QQ sign-in screen, which opens the next screen once signed in
     */
    public static QqEntryActivity signInWithQq(String openId) throws Exception {
        QqEntryActivity entry = openQqSignIn();
        ShadowActivity.IntentForResult authorize = authorizeRequest(entry);
        // expires_in is in seconds: 7776000 is 90 days. Only the open id varies between calls.
        Intent answer = new Intent().putExtra(Tencent.KEY_RESPONSE,
                "{\"access_token\":\"QQTOKEN1\",\"expires_in\":\"7776000\",\"openid\":\"" + openId + "\"}");
        // Delivers the answer as QQ's OK result to the authorize request recorded above.
        shadowOf(entry).receiveResult(authorize.intent, Activity.RESULT_OK, answer);
        return entry;
    }

    /**
     * WeChat's answer to the app's sign-in request, as WeChat sends it to the app's WXEntryActivity:
     * the response with the user's authorization code, signed for the SDK's check.
     */
    public static Intent weChatAnswer(Context context, int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "weloopx";
        Bundle bundle = new Bundle();
        // The response's fields reach the entry screen as extras through this bundle.
        resp.toBundle(bundle);
        String content = "weixin://sendresp";
        int sdkVersion = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        String wechatPackage = "com.tencent.mm";
        Intent intent = new Intent(context, WXEntryActivity.class);
        intent.putExtras(bundle);
        // the mark of an intent that comes from WeChat
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra(ConstantsAPI.CONTENT, content);
        intent.putExtra(ConstantsAPI.SDK_VERSION, sdkVersion);
        intent.putExtra(ConstantsAPI.APP_PACKAGE, wechatPackage);
        // the SDK's own checksum over what WeChat sends
        intent.putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, wechatPackage));
        return intent;
    }
}
