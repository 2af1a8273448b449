package com.yf.smart.weloopx.module.personal.activity;

import android.view.View;

import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.AccountManager;
import com.yf.smart.weloopx.core.model.CompletionCallback;
import com.yf.smart.weloopx.core.model.ServerTestSupport;
import com.yf.smart.weloopx.core.model.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

import static com.yf.smart.weloopx.module.login.LoginTestSupport.readPictureCode;
import static com.yf.smart.weloopx.module.login.LoginTestSupport.tap;
import static com.yf.smart.weloopx.module.login.LoginTestSupport.type;
import static com.yf.smart.weloopx.module.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Binding a phone number to an account that signed in with QQ and has none: the number then signs
 * in with the password set here.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneBindingActivityTest {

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
    public void bindsAPhoneToAQqAccountThatThenSignsInWithIt() throws Exception {
        // the QQ sign-in the login screen makes
        final AtomicReference<String> signedIn = new AtomicReference<>();
        AccountManager.getInstance().bindAccount("QQOPENIDBIND", "3", "Bo", new CompletionCallback() {
            @Override
            public void onComplete() {
                signedIn.set("ok");
            }

            @Override
            public void onResult(int code, String message) {
                signedIn.set(code + " " + message);
            }
        });
        assertEquals("ok", ServerTestSupport.await(signedIn));

        final PhoneBindingActivity binding = Robolectric.buildActivity(PhoneBindingActivity.class).setup().get();
        View root = binding.getWindow().getDecorView();
        assertEquals("an account without a number sets a password", View.VISIBLE,
                root.findViewById(R.id.etPassword).getVisibility());
        String picture = readPictureCode(server, root);
        type(root, R.id.etPhoneNumber, "13944440001");
        type(root, R.id.etRandomcode, picture);
        tap(root, R.id.btnSendCode);
        waitFor("the text message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastVerifyCode("13944440001") != null;
            }
        });
        type(root, R.id.etVerifyCode, server.lastVerifyCode("13944440001"));
        type(root, R.id.etPassword, "phonepw1");
        tap(root, R.id.btnBindPhone);
        waitFor("the binding", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return binding.isFinishing();
            }
        });
        assertEquals(binding.getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());
        assertEquals("13944440001", UserManager.getInstance().getUserReader().getMobile());

        UserManager.getInstance().clearUser();
        AppTestSupport.logIn("13944440001", "phonepw1");
        assertEquals("Bo", UserManager.getInstance().getUserReader().getNickname());
    }
}
