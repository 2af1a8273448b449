/*
 * Drives the account calls of AccountManager and UserNetRequest against one StandInServer, which
 * @BeforeClass starts and @AfterClass stops, so every test in the class shares it. Registration
 * goes through ServerTestSupport, which fetches the picture code and the text-message code before
 * it registers. logIn builds the LoginRequest and waits for the CompletionCallback. Each answer is
 * caught in an AtomicReference slot and read through await, which also runs the main looper that
 * delivers it. The token test swaps the app-wide token listener held by ApiUrls and puts the app's
 * own listener back in a finally block.
 */
package com.yf.smart.weloopx.core.model;

import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.net.UserNetRequest;
import com.yf.smart.weloopx.core.model.net.params.LoginRequest;
import com.yf.smart.weloopx.core.model.net.result.UserProfileResult;
import com.yf.smart.weloopx.core.model.net.url.ApiUrls;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

import static com.yf.smart.weloopx.core.model.ServerTestSupport.Outcome;
import static com.yf.smart.weloopx.core.model.ServerTestSupport.await;
import static com.yf.smart.weloopx.core.model.ServerTestSupport.completion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Accounts against the server stand-in: the picture code, the text-message verify code and
 * registration, login, the profile, and the errors the login screen tells apart.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {

    /**
     * Shared by every test of the class, so each test registers a phone number that no other test
     * here uses.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ServerTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void registerWithVerifyCodeThenLogInAndReadProfile() throws Exception {
        // Registers with the code the server sent for this number, so the login below finds the
        // account.
        ServerTestSupport.register(server, "13800000001", "secret123");

        Outcome<Boolean> login = logIn("13800000001", "secret123");
        assertTrue(String.valueOf(login), login.isSuccess());
        // isLoggedOut is false here only because the login left an access token in UserManager,
        // and the profile request below sends that same token.
        assertFalse("a token is kept after login", UserManager.getInstance().isLoggedOut());
        assertEquals("13800000001", UserManager.getInstance().getUserReader().getMobile());

        final AtomicReference<Outcome<UserProfileResult>> profile = new AtomicReference<>();
        // The profile call answers through NetCallback rather than a CompletionCallback, so its
        // two outcomes are wrapped into an Outcome by hand.
        UserNetRequest.getUserProfile(UserManager.getInstance().getAccessToken(), new NetCallback<UserProfileResult>() {
            @Override
            public void onSuccess(UserProfileResult data) {
                profile.set(Outcome.success(data));
            }

            @Override
            public void onFailure(int errorCode, String errInfo) {
                profile.set(Outcome.<UserProfileResult>failure(errorCode, errInfo));
            }
        });
        // await must run before profile.get(), because the answer is delivered only while the main
        // looper is idled.
        assertTrue(String.valueOf(await(profile)), profile.get().isSuccess());
        assertEquals("13800000001", profile.get().value.getAccount());
    }

    /**
     * The login screen shows the server's text for 1006, a wrong password or an unknown phone
     * number (it takes 2020 for server maintenance).
     */
    @Test
    public void wrongPasswordUnknownAccountAndEmptyPhoneGiveTheirCodes() throws Exception {
        ServerTestSupport.register(server, "13800000002", "secret123");

        // The account exists, so only the password is wrong; the message text is checked as well,
        // because the login screen shows it.
        Outcome<Boolean> wrongPassword = logIn("13800000002", "wrong1234");
        assertEquals(1006, wrongPassword.code);
        assertEquals("Wrong account or password", wrongPassword.message);

        // An unregistered number gets the same 1006 as a wrong password, so the code alone does
        // not tell the two apart.
        assertEquals(1006, logIn("13800000009", "secret123").code);
        // An empty phone number gets 1002 instead.
        assertEquals(1002, logIn("", "secret123").code);
    }

    @Test
    public void wrongVerifyCodeIsRefused() throws Exception {
        ServerTestSupport.requestVerifyCode(server, "13800000003");
        // Picks a code that cannot match the one sent: if the server sent 000000 the test sends
        // 111111, otherwise it sends 000000.
        String wrong = "000000".equals(server.lastVerifyCode("13800000003")) ? "111111" : "000000";
        UserAccountEntity account = ServerTestSupport.newAccount("13800000003", "secret123", wrong);
        AtomicReference<Outcome<Boolean>> result = new AtomicReference<>();
        // Calls AccountManager.register directly instead of ServerTestSupport.register, because
        // that helper asserts success.
        AccountManager.getInstance().register(account, completion(result));
        assertEquals(1015, await(result).code);
    }

    @Test
    public void invalidTokenGoesToTheTokenListenerInsteadOfTheCaller() throws Exception {
        final AtomicReference<Boolean> told = new AtomicReference<>();
        final AtomicReference<Outcome<UserProfileResult>> answer = new AtomicReference<>();
        // Saved so the finally block can restore it; the listener is held by the ApiUrls
        // singleton, so without this it would stay replaced after the test.
        ApiUrls.TokenInvalidListener appListener = ApiUrls.getInstance().getTokenInvalidListener();
        ApiUrls.getInstance().setTokenInvalidListener(new ApiUrls.TokenInvalidListener() {
            @Override
            public void onTokenInvalid() {
                told.set(true);
            }
        });
        try {
            UserNetRequest.getUserProfile("no-such-token", new NetCallback<UserProfileResult>() {
                @Override
                public void onSuccess(UserProfileResult data) {
                    answer.set(Outcome.success(data));
                }

                @Override
                public void onFailure(int errorCode, String errInfo) {
                    answer.set(Outcome.<UserProfileResult>failure(errorCode, errInfo));
                }
            });
            // While a listener is set, a bad token goes to the listener and the caller's callback
            // is never called, so answer stays null.
            assertTrue(await(told));
            assertNull(answer.get());

            // With no listener, the same bad token comes back to the caller as failure 1019;
            // answer is still null here, so await waits for the new answer instead of returning an
            // old one.
            ApiUrls.getInstance().setTokenInvalidListener(null);
            UserNetRequest.getUserProfile("no-such-token", new NetCallback<UserProfileResult>() {
                @Override
                public void onSuccess(UserProfileResult data) {
                    answer.set(Outcome.success(data));
                }

                @Override
                public void onFailure(int errorCode, String errInfo) {
                    answer.set(Outcome.<UserProfileResult>failure(errorCode, errInfo));
                }
            });
            assertEquals(1019, await(answer).code);
        } finally {
            ApiUrls.getInstance().setTokenInvalidListener(appListener);
        }
    }

    /**
     * Logs in by phone and password with login type 1, then blocks until the CompletionCallback
     * fills the slot, and returns either success or the failure code and message.
     */
    private static Outcome<Boolean> logIn(String phone, String password) throws Exception {
        LoginRequest request = new LoginRequest();
        request.setMobile(phone);
        request.setPassword(password);
        request.setLoginType(1);
        AtomicReference<Outcome<Boolean>> result = new AtomicReference<>();
        AccountManager.getInstance().loginByAccount(request, completion(result));
        return await(result);
    }
}
