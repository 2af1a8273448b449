package com.yf.smart.weloopx.module.login.activity;

import android.content.Intent;
import android.view.View;

import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.model.ServerTestSupport;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.module.login.fragment.ForgetPwdFragment;
import com.yf.smart.weloopx.module.login.fragment.RandomCodeFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static com.yf.smart.weloopx.module.login.LoginTestSupport.sendVerifyCode;
import static com.yf.smart.weloopx.module.login.LoginTestSupport.step;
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
public class ForgetPasswordTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void setsANewPasswordWithTheVerifyCodeAndSignsInWithIt() throws Exception {
        ServerTestSupport.register(server, "13933330001", "oldpass1");
        UserManager.getInstance().clearUser();

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(step(login).getView(), R.id.tv_forget_password);
        assertTrue(step(login) instanceof RandomCodeFragment);
        sendVerifyCode(server, step(login).getView(), "13933330001");
        waitFor("the new password step", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return step(login) instanceof ForgetPwdFragment;
            }
        });

        View form = step(login).getView();
        type(form, R.id.etVerifyCode, server.lastVerifyCode("13933330001"));
        type(form, R.id.etPassword, "newpass1");
        tap(form, R.id.btnReset);
        Intent next = AppTestSupport.waitForNextActivity(login);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        UserManager.getInstance().clearUser();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View loginForm = step(again).getView();
        type(loginForm, R.id.et_login_account, "13933330001");
        type(loginForm, R.id.et_login_password, "newpass1");
        tap(loginForm, R.id.button_login);
        Intent main = AppTestSupport.waitForNextActivity(again);
        assertNotNull("the new password signs in", main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(UserManager.getInstance().isLogin());
    }
}
