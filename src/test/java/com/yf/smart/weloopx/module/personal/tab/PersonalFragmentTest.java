/*
 * Three tests drive the personal tab of the main screen against the server. The first covers the
 * profile header, the best day and the head picture. The second covers the unread badge, the
 * message list and a row opening its page. The third covers the help page and then logging out
 * through the confirm dialog. Each test logs in with details, seeds server data, opens the tab and
 * polls the views with `waitFor`, since they fill in after the tab opens. `text` reads a TextView
 * by id, and `saveHeadPicture` saves a 120-pixel JPEG through the account save path.
 */
package com.yf.smart.weloopx.module.personal.tab;

import com.yf.smart.weloopx.StandInServerTest;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.net.url.ApiUrls;
import com.yf.smart.weloopx.module.device.activity.MsgDetailActivity;
import com.yf.smart.weloopx.module.login.activity.LoginActivity;
import com.yf.smart.weloopx.module.personal.PersonalTestSupport;
import com.yf.smart.weloopx.module.personal.activity.UseHelpActivity;
import com.yf.smart.weloopx.module.personal.messageNotificaion.activity.MessageNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;


import static com.yf.smart.weloopx.module.login.LoginTestSupport.tap;
import static com.yf.smart.weloopx.module.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The personal tab of the main screen: the profile with its totals, the messages with their
 * unread count and pages, help, and logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest extends StandInServerTest {

    @Test
    public void profileShowsNamePictureAndTotals() throws Exception {
        PersonalTestSupport.logInWithDetails(server, "13955550031", "Ping");
        // The picture is saved before the tab opens, so the tab's first load can show it.
        saveHeadPicture();
        // Two days with 12000 and 6000 steps give the header totals and the best-day list their
        // data.
        PersonalTestSupport.uploadDay("2024-03-05", 12000);
        PersonalTestSupport.uploadDay("2024-03-06", 6000);

        final View tab = PersonalTestSupport.openPersonalTab();
        waitFor("the profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the first total reads "2"; the other header values are then read
                // directly.
                return "2".equals(text(tab, R.id.tvFirValue));
            }
        });
        assertEquals("Ping", text(tab, R.id.tvNikeName));
        assertEquals("50%", text(tab, R.id.tvSecValue));
        RecyclerView best = (RecyclerView) tab.findViewById(R.id.rvPersonalBest);
        // Row 0 of the best list must be the day with the most steps, the 12000 one.
        View bestDay = best.getLayoutManager().findViewByPosition(0);
        assertEquals("12000", text(bestDay, R.id.tvValue));
        assertEquals("2024-03-05", text(bestDay, R.id.tvTime));

        final ImageView portrait = (ImageView) tab.findViewById(R.id.ivPortrait);
        waitFor("the head picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawable d = portrait.getDrawable();
                // A bitmap 120 wide matches the picture from `saveHeadPicture`, so any other
                // drawable keeps the poll waiting.
                return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 120;
            }
        });
    }

    @Test
    public void messagesAreCountedThenListedAndRead() throws Exception {
        PersonalTestSupport.logInWithDetails(server, "13955550032", "Ming");
        // Two unread messages, each with its own page URL, checked later against the row that
        // opens.
        server.sendMessage("13955550032", "1", "Your weekly report is ready", "http://news.example/report.html");
        server.sendMessage("13955550032", "1", "A new watch face is out", "http://news.example/face.html");

        final View tab = PersonalTestSupport.openPersonalTab();
        waitFor("the unread count", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The badge becomes visible only once the unread count has loaded.
                return tab.findViewById(R.id.tvMsgNum).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("2", text(tab, R.id.tvMsgNum));

        MessageNotification messages = PersonalTestSupport.openFromTab(tab, R.id.btnMsgNotify, MessageNotification.class);
        // Opening the list hides the badge on the tab at once.
        assertEquals(View.GONE, tab.findViewById(R.id.tvMsgNum).getVisibility());
        final RecyclerView list = (RecyclerView) messages.findViewById(R.id.rvMessages);
        waitFor("the messages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are polled: the list shows two items, and the server's unread
                // count has dropped to 0 because opening the list marks them read.
                return list.getAdapter().getItemCount() == 2 && server.unreadMessages("13955550032") == 0;
            }
        });
        // The RecyclerView creates its child rows only in layout, so without this measure and
        // layout, `getChildAt` would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Row order is not asserted, so the two texts are joined and each is checked with
        // `contains`.
        String shown = text(list.getChildAt(0), R.id.tvMsgContent) + "|" + text(list.getChildAt(1), R.id.tvMsgContent);
        assertTrue(shown, shown.contains("Your weekly report is ready") && shown.contains("A new watch face is out"));
        assertEquals(View.GONE, messages.findViewById(R.id.tvEmpty).getVisibility());

        // a row opens its message's page
        list.getChildAt(0).performClick();
        Intent page = shadowOf(messages).getNextStartedActivity();
        assertEquals(MsgDetailActivity.class.getName(), page.getComponent().getClassName());
        // The expected URL follows the text row 0 shows. For example, if it begins "Your weekly
        // report", the page must get report.html; otherwise it must get face.html.
        assertEquals(text(list.getChildAt(0), R.id.tvMsgContent).startsWith("Your weekly report")
                ? "http://news.example/report.html" : "http://news.example/face.html", page.getStringExtra("URL"));
    }

    @Test
    public void helpThenLogOutToTheLoginScreen() throws Exception {
        PersonalTestSupport.logInWithDetails(server, "13955550033", "Hui");
        View tab = PersonalTestSupport.openPersonalTab();
        // The tab's context is the main activity, which is later expected to finish.
        MainActivity main = (MainActivity) tab.getContext();

        UseHelpActivity helpScreen = PersonalTestSupport.openFromTab(tab, R.id.vUseHelp, UseHelpActivity.class);
        // The help screen holds its page as a fragment in `flHelp`, with the URL as an argument.
        Fragment page = helpScreen.getFragmentManager().findFragmentById(R.id.flHelp);
        assertNotNull("the help page", page);
        assertEquals(ApiUrls.getAppHelpUrl(false).toString(), page.getArguments().getString("URL"));

        tap(tab, R.id.vLogout);
        Fragment personal = PersonalTestSupport.personalFragment(main);
        // The confirm dialog is in the personal fragment's child fragment manager, not the
        // activity's.
        final Fragment confirm = personal.getChildFragmentManager().findFragmentByTag("ConfirmFragment");
        assertNotNull("log out is asked", confirm);
        View dialog = ((android.app.DialogFragment) confirm).getDialog().getWindow().getDecorView();
        tap(dialog, R.id.rv_tv_sure);

        final MainActivity mainScreen = main;
        waitFor("the login screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Logging out finishes the main screen, and that is the poll's signal.
                return mainScreen.isFinishing();
            }
        });
        Intent login = shadowOf(main).getNextStartedActivity();
        // Other started activities are skipped until the one for `LoginActivity`; a null intent
        // means none is left.
        while (login != null && !LoginActivity.class.getName().equals(login.getComponent().getClassName())) {
            login = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("the login screen opens", login);
        // Besides the screen change, the session must be marked logged out.
        assertTrue("the token is cleared", UserManager.getInstance().isLoggedOut());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A head picture saved to the server, as the account screen saves one. */
    private static void saveHeadPicture() throws Exception {
        // A 120 by 120 JPEG at quality 90 in a temp file, set as the account's head picture and
        // saved the same way the account screen saves.
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 140, 200));
        File file = File.createTempFile("head", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        UserAccountEntity account = UserManager.getInstance().getUserReader().getUserEntity();
        account.setHeadPic(file);
        PersonalTestSupport.saveAccount(account);
    }
}
