/*
 * Checks sign-in through QQ and WeChat. The QQ path runs through signInWithQq and the authorize
 * activity result; the WeChat path builds WXEntryActivity from the answer intent that weChatAnswer
 * makes. Class-level setup points requests to outside hosts at the test server through a system
 * property. A cleanup after each test removes the QQ profile property, so one test's profile
 * cannot leak into another. The success tests wait for MainActivity and check the nickname the
 * server stored.
 */
package com.yf.smart.weloopx.module.login.activity;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.StandInServerTest;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.model.UserManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.http.request.UriRequest;

import static com.yf.smart.weloopx.module.login.LoginTestSupport.authorizeRequest;
import static com.yf.smart.weloopx.module.login.LoginTestSupport.openLogin;
import static com.yf.smart.weloopx.module.login.LoginTestSupport.openQqSignIn;
import static com.yf.smart.weloopx.module.login.LoginTestSupport.signInWithQq;
import static com.yf.smart.weloopx.module.login.LoginTestSupport.tap;
import static com.yf.smart.weloopx.module.login.LoginTestSupport.weChatAnswer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in with QQ (through its stand-in: the QQ app's answer comes back as an activity result)
 * and with WeChat (its answer handed to WXEntryActivity as WeChat sends it); the account then
 * signs in on the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest extends StandInServerTest {

    /**
     * This is set once, before any test sends a request, so the xutils request layer sends those
     * calls to the test server for the whole class.
     */
    @BeforeClass
    public static void redirectOutsideHosts() {
        // WeChat's web API is answered by the stand-in
        System.setProperty(UriRequest.PROPERTY_REDIRECT, server.outsideHostsRedirect());
    }

    @AfterClass
    public static void stopRedirecting() {
        // Cleared after the class so test classes that run later in the same JVM are not
        // redirected.
        System.clearProperty(UriRequest.PROPERTY_REDIRECT);
    }

    @After
    public void forgetQqProfile() {
        // Clearing after each test keeps one test's QQ profile out of the next.
        System.clearProperty("qq.userinfo");
    }

    @Test
    public void signsInWithQq() throws Exception {
        // This is the profile the QQ side answers with; its nickname Lin is the one expected on
        // the server afterwards.
        System.setProperty("qq.userinfo", "{\"nickname\":\"Lin\",\"gender\":\"女\",\"figureurl_qq_2\":\"\"}");
        // QQOPENID0001 is the open id carried by the QQ answer.
        QqEntryActivity entry = signInWithQq("QQOPENID0001");
        Intent next = AppTestSupport.waitForNextActivity(entry);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse("signed in on the server", UserManager.getInstance().isLoggedOut());
        assertEquals("Lin", UserManager.getInstance().getUserReader().getNickname());
    }

    @Test
    public void signsInWithWeChat() throws Exception {
        LoginActivity login = openLogin();
        // asks WeChat; the user agrees there, and WeChat answers the app with a code
        tap(login.getWindow().getDecorView(), R.id.login_by_we_chat);
        // Records the user's consent on the server for the app's WeChat id and returns the code
        // that is handed to WXEntryActivity.
        String code = server.weChatAuthorize(WeLoopApplication.wechatAppId, "Mei", 2, "");

        // The entry activity receives ERR_OK with that code and is expected to sign the account in
        // on the server.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                weChatAnswer(login, BaseResp.ErrCode.ERR_OK, code)).setup().get();

        Intent next = AppTestSupport.waitForNextActivity(entry);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The WeChat entry activity finishes itself after passing the user on.
        assertTrue(entry.isFinishing());
        assertFalse("signed in on the server", UserManager.getInstance().isLoggedOut());
        assertEquals("Mei", UserManager.getInstance().getUserReader().getNickname());
    }

    /** Cancelling in QQ or in WeChat closes the entry screen with a message and signs nobody in. */
    @Test
    public void cancellingInQqOrWeChatClosesWithAMessage() throws Exception {
        QqEntryActivity qq = openQqSignIn();
        // This is the pending authorize request from the QQ entry screen; its intent is answered
        // with a cancelled result.
        ShadowActivity.IntentForResult authorize = authorizeRequest(qq);
        // A cancelled result with no data stands for the user backing out in QQ.
        shadowOf(qq).receiveResult(authorize.intent, Activity.RESULT_CANCELED, null);
        assertTrue(qq.isFinishing());
        assertEquals(qq.getString(R.string.cancel_authorize),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(qq).getNextStartedActivity());

        // The WeChat answer is built from the finished QQ activity; it carries the user-cancel
        // code and no authorization code.
        WXEntryActivity weChat = Robolectric.buildActivity(WXEntryActivity.class,
                weChatAnswer(qq, BaseResp.ErrCode.ERR_USER_CANCEL, null)).setup().get();
        assertTrue(weChat.isFinishing());
        assertEquals(weChat.getString(R.string.wechat_cancel), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(weChat).getNextStartedActivity());
        // After both cancellations, nobody is signed in.
        assertTrue(UserManager.getInstance().isLoggedOut());
    }
}
