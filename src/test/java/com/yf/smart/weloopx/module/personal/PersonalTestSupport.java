package com.yf.smart.weloopx.module.personal;

import android.app.Activity;
import android.app.Fragment;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.CompletionCallback;
import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.module.login.LoginTestSupport;
import com.yf.smart.weloopx.module.personal.activity.PhoneBindingActivity;
import com.yf.smart.weloopx.module.personal.fragment.PersonalFragment;


import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import standin.server.StandInServer;

import static com.yf.smart.weloopx.module.login.LoginTestSupport.tap;
import static com.yf.smart.weloopx.module.login.LoginTestSupport.type;
import static com.yf.smart.weloopx.module.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/**
 * For the personal tab's tests: an account with its details filled in, a day's data on the
 * server, and the personal tab of the main screen with the screens its rows open.
 */
public final class PersonalTestSupport {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private PersonalTestSupport() {
    }

    /**
     * Registers and logs in, then saves the details the account setup asks for, so the main screen
     * opens without sending the user back to fill them in.
     */
    public static void logInWithDetails(StandInServer server, String phone, String nickname) throws Exception {
        // Every detail set below is one the account setup asks for. Leaving one out would send the
        // main screen back to setup.
        AppTestSupport.registerAndLogIn(server, phone, "secret123");
        UserAccountEntity account = UserManager.getInstance().getUserReader().getUserEntity();
        account.setNickname(nickname);
        account.setSex(1);
        account.setBirthday("1990");
        account.setStature(168);
        account.setWeight(55);
        account.setStepValue(8000);
        // Saved on the server, so the details are there when the app later reads the account.
        saveAccount(account);
    }

    /**
     * Saves the account's details to the server as the account screen does.
     */
    public static void saveAccount(final UserAccountEntity account) throws Exception {
        complete("the details saved", new Consumer<CompletionCallback>() {
            @Override
            public void accept(CompletionCallback callback) {
                UserManager.getInstance().updateUserAccount(account, callback);
            }
        });
    }

    /**
     * Uploads a day's steps as a sync from the watch does (yyyy-MM-dd; goal 10000).
     */
    public static void uploadDay(String date, int steps) throws Exception {
        DailyDataManager daily = DailyDataManager.getInstance();
        // The day's start from getDayBounds becomes happenDate, so the record falls on that date.
        long day = TimeUtil.getDayBounds(date)[0];
        // One daily record: only the steps vary, and calorie, distance and the goal of 10000 are
        // fixed.
        byte[] block = ("{\"dailyGain\":[{\"happenDate\":" + day + ",\"stepCount\":" + steps + ",\"calorie\":321,"
                + "\"distance\":5400,\"goal\":10000}]}").getBytes(StandardCharsets.UTF_8);
        // The block is first saved as original data, then uploaded.
        daily.saveOriginalData("AA:BB:CC:DD:EE:FF", 0, "8", block);
        complete("the day uploaded", new Consumer<CompletionCallback>() {
            @Override
            public void accept(CompletionCallback callback) {
                DailyDataManager.getInstance().uploadOriginalData("EEFF", callback);
            }
        });
    }

    /**
     * Makes the call with a callback, waits until it answers and checks that it succeeded.
     */
    public static void complete(String what, Consumer<CompletionCallback> call) throws Exception {
        // Stays null until either callback runs. An AtomicReference lets a value set on another
        // thread be seen by the polling loop.
        final AtomicReference<String> outcome = new AtomicReference<>();
        call.accept(new CompletionCallback() {
            @Override
            public void onComplete() {
                outcome.set("ok");
            }

            @Override
            public void onResult(int code, String message) {
                // A failure is kept as code and message, so code 500 with "busy" becomes "500
                // busy" in the failed assertion.
                outcome.set(code + " " + message);
            }
        });
        waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return outcome.get() != null;
            }
        });
        // Fails with what as its message when the call answered through onResult instead of
        // onComplete.
        assertEquals(what, "ok", outcome.get());
    }

    /**
     * Starts the app from the launcher, follows it to the main screen and selects the personal
     * (fourth) tab; returns the tab's view.
     */
    public static View openPersonalTab() throws Exception {
        // Follows the app from the launcher until the main activity opens.
        final Activity main = AppTestSupport.follow(AppTestSupport.startFromLauncher(), AppTestSupport.MAIN_ACTIVITY);
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(3).select();
        // Index 3 is the fourth, personal tab. Its fragment and view appear only after selection,
        // so they are polled.
        waitFor("the personal tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return personalFragment(main) != null && personalFragment(main).getView() != null;
            }
        });
        return personalFragment(main).getView();
    }

    /**
     * Returns the first PersonalFragment among the activity's fragments, or null when none has
     * been added yet.
     */
    public static PersonalFragment personalFragment(Activity main) {
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (fragment instanceof PersonalFragment) {
                return (PersonalFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Taps the row of the personal tab and opens the screen it starts.
     */
    public static <T extends Activity> T openFromTab(View tab, int rowId, Class<T> screen) throws Exception {
        tap(tab, rowId);
        // The tab view's context must be the main activity, or the cast fails.
        return AppTestSupport.follow((Activity) tab.getContext(), screen);
    }

    /**
     * Fills in the phone binding screen and binds the number: the picture's code asks for the text
     * message, whose verify code binds it (with the password when the screen asks for one). Waits
     * until the screen closes.
     */
    public static void bindPhone(StandInServer server, final PhoneBindingActivity binding, String phone, String password)
            throws Exception {
        View root = binding.getWindow().getDecorView();
        LoginTestSupport.sendVerifyCode(server, root, phone);
        // The verify code exists only after the server answers the text message request, so it is
        // polled.
        waitFor("the text message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastVerifyCode(phone) != null;
            }
        });
        type(root, R.id.etVerifyCode, server.lastVerifyCode(phone));
        type(root, R.id.etPassword, password);
        tap(root, R.id.btnBindPhone);
        // Binding is done when the screen finishes itself.
        waitFor("the binding", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return binding.isFinishing();
            }
        });
    }

    public static String today() {
        // Today's date in datePattern, from the current time in whole seconds.
        return TimeUtil.formatSeconds(TimeUtil.datePattern, System.currentTimeMillis() / 1000L);
    }
}
