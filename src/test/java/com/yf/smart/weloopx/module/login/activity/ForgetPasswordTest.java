package com.yf.smart.weloopx.module.login.activity;

import android.content.Intent;
import android.view.View;

import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.StandInServerTest;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.model.ServerTestSupport;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.module.login.fragment.ForgetPwdFragment;
import com.yf.smart.weloopx.module.login.fragment.RandomCodeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.yf.smart.weloopx.module.login.LoginTestSupport.openLogin;
import static com.yf.smart.weloopx.module.login.LoginTestSupport.sendVerifyCode;
import static com.yf.smart.weloopx.module.login.LoginTestSupport.step;
import static com.yf.smart.weloopx.module.login.LoginTestSupport.submitLoginForm;
import static com.yf.smart.weloopx.module.login.LoginTestSupport.tap;
import static com.yf.smart.weloopx.module.login.LoginTestSupport.type;
import static com.yf.smart.weloopx.module.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Forgot password on the login screen: a verify code by text message sets a new password, which
 * then signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest extends StandInServerTest {

    @Test
    public void setsANewPasswordWithTheVerifyCodeAndSignsInWithIt() throws Exception {
        ServerTestSupport.register(server, "13933330001", "oldpass1");
        final LoginActivity login = openLogin();
        tap(step(login).getView(), R.id.tv_forget_password);
        // Forgot password first swaps in the code-request step, not the new-password step.
        assertTrue(step(login) instanceof RandomCodeFragment);
        sendVerifyCode(server, step(login).getView(), "13933330001");
        // The new-password step replaces the code-request step only after the app has moved on, so
        // it is polled for.
        waitFor("the new password step", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return step(login) instanceof ForgetPwdFragment;
            }
        });

        View form = step(login).getView();
        // The text message goes out only once the app has moved to this step, so the code can be
        // read from the server only now.
        type(form, R.id.etVerifyCode, server.lastVerifyCode("13933330001"));
        type(form, R.id.etPassword, "newpass1");
        tap(form, R.id.btnReset);
        // A successful reset signs in by itself: the next started screen must be the main screen.
        Intent next = AppTestSupport.waitForNextActivity(login);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // openLogin clears the stored user first, so this sign-in rests on the new password alone.
        LoginActivity again = openLogin();
        submitLoginForm(again, "13933330001", "newpass1");
        Intent main = AppTestSupport.waitForNextActivity(again);
        assertNotNull("the new password signs in", main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(UserManager.getInstance().isLoggedOut());
    }
}
