/*
 * Signs in with QQ using a profile supplied through a system property and confirms the account has
 * no mobile number. It then binds a number with a password on the binding screen, drops the local
 * session and logs in with that number and password. The QQ nickname must come back after that
 * login, which shows it is the same account.
 */
package com.yf.smart.weloopx.module.personal.activity;

import android.text.TextUtils;
import android.view.View;

import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.StandInServerTest;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.module.personal.PersonalTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.yf.smart.weloopx.module.login.LoginTestSupport.signInWithQq;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Binding a phone number to an account that signed in with QQ and has none: the number then signs
 * in with the password set here.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneBindingActivityTest extends StandInServerTest {

    @Test
    public void bindsAPhoneToAQqAccountThatThenSignsInWithIt() throws Exception {
        // signed in with QQ on the login screen
        System.setProperty("qq.userinfo", "{\"nickname\":\"Bo\",\"gender\":\"男\",\"figureurl_qq_2\":\"\"}");
        // The property is cleared in `finally`, so later tests never see it, even when the sign-in
        // fails.
        try {
            assertNotNull(AppTestSupport.waitForNextActivity(signInWithQq("QQOPENIDBIND")));
        } finally {
            System.clearProperty("qq.userinfo");
        }
        // An account without a number is the precondition for the password field checked next.
        assertTrue("the account has no number", TextUtils.isEmpty(UserManager.getInstance().getUserReader().getMobile()));

        PhoneBindingActivity binding = Robolectric.buildActivity(PhoneBindingActivity.class).setup().get();
        View root = binding.getWindow().getDecorView();
        assertEquals("an account without a number sets a password", View.VISIBLE,
                root.findViewById(R.id.etPassword).getVisibility());
        PersonalTestSupport.bindPhone(server, binding, "13944440001", "phonepw1");
        assertEquals(binding.getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());
        assertEquals("13944440001", UserManager.getInstance().getUserReader().getMobile());

        // Clearing the local user makes the next login go to the server with the new number.
        UserManager.getInstance().clearUser();
        AppTestSupport.logIn("13944440001", "phonepw1");
        // "Bo" is the nickname from the QQ profile JSON above.
        assertEquals("Bo", UserManager.getInstance().getUserReader().getNickname());
    }
}
