package com.yf.smart.weloopx.module.device.tools;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.IncomingCallManager;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallRecordEntity;
import com.yf.smart.weloopx.core.model.net.FireWallNetRequest;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;
import com.yf.smart.weloopx.core.model.net.url.NetCallback;
import com.yf.smart.weloopx.device.setting.feature.FeatureManager;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;
import com.yf.smart.weloopx.module.device.DeviceTestSupport;
import com.yf.smart.weloopx.module.device.module.firewall.FirewallBusiness;
import com.yf.smart.weloopx.module.device.module.firewall.activity.IncomingCallActivity;
import com.yf.smart.weloopx.module.device.module.firewall.activity.IncomingCallBlackListActivity;
import com.yf.smart.weloopx.module.device.module.firewall.activity.IncomingCallSettingActivity;
import com.yf.smart.weloopx.util.DbManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.watch.StandInWatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The call firewall: on for a watch that identifies calls; a call is recorded with its caller's
 * area; a caller put on the black list from the call records is blocked on the next call, and that
 * call is recorded as blocked; numbers marked as harassment come from the server and their calls
 * are blocked once that switch is on.
 */
@RunWith(RobolectricTestRunner.class)
public class FirewallTest {

    /**
     * The caller is the contact "Bob"; its area comes from the bundled number database.
     */
    private static final String CALLER = "13512345678";
    private static final String SPAMMER = "13698765432";

    /** The phone's contacts: the caller is a known one. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the display name column, and a row only for the caller, so every other number
            // is unknown.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
            // The looked-up number is the last segment of the lookup uri.
            if (CALLER.equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{"Bob"});
            }
            return cursor;
        }

        /**
         * Writes change nothing here; the contacts stay as query gives them.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private StandInWatch watch;

    @After
    public void tearDown() {
        ToolsTestSupport.closeScreens();
        // The firewall is switched off again, so the next test does not begin with it on.
        FirewallBusiness.getInstance().setEnabled(false);
        DeviceTestSupport.release(watch);
    }

    @Test
    public void blackListedCallerIsBlockedAndRecorded() throws Exception {
        firewallOn("13900001206");

        // a call from a contact goes through and is recorded
        ring(CALLER);
        IncomingCallActivity calls = ToolsTestSupport.open(IncomingCallActivity.class);
        RecyclerView rows = (RecyclerView) calls.findViewById(R.id.rvContent);
        // The record appears only after the broadcast is handled, so the list is waited for.
        DeviceTestSupport.waitFor("the call recorded", () -> rows.getChildCount() == 1);
        assertEquals("Bob", ((TextView) rows.getChildAt(0).findViewById(R.id.tvPhoneNum)).getText().toString());
        assertEquals("Guangdong Shenzhen", ((TextView) rows.getChildAt(0).findViewById(R.id.tvAddress)).getText().toString());

        // the user blocks the caller from its record
        rows.getChildAt(0).findViewById(R.id.call_history_root).performClick();
        // The click on the record opens a popup with the caller's options; the newest popup is
        // that one.
        PopupWindow policy = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView block = (TextView) policy.getContentView().findViewById(R.id.tvSubmit);
        // Checks that the option clicked is the one that blocks the caller.
        assertEquals(calls.getString(R.string.incoming_call_prevent), block.getText().toString());
        block.performClick();

        // the black list, from the settings, holds the caller
        calls.findViewById(R.id.tvRight).performClick();
        assertEquals(IncomingCallSettingActivity.class.getName(),
                AppTestSupport.waitForNextActivity(calls).getComponent().getClassName());
        Activity settings = ToolsTestSupport.open(IncomingCallSettingActivity.class);
        // One number on the black list, shown as the count followed by its unit.
        assertEquals("1" + settings.getString(R.string.unit),
                ((TextView) settings.findViewById(R.id.tvBlackListCount)).getText().toString());
        settings.findViewById(R.id.black_list).performClick();
        assertEquals(IncomingCallBlackListActivity.class.getName(),
                AppTestSupport.waitForNextActivity(settings).getComponent().getClassName());
        Activity blackList = ToolsTestSupport.open(IncomingCallBlackListActivity.class);
        RecyclerView listed = (RecyclerView) blackList.findViewById(R.id.rvContent);
        DeviceTestSupport.waitFor("the black list shown", () -> listed.getChildCount() == 1);

        // the next call from the caller is blocked and recorded as blocked
        ring(CALLER);
        // The list's order is not relied on; the blocked call is the one with the later incoming
        // date.
        List<IncomingCallRecordEntity> records = IncomingCallManager.getInstance().getRecentCalls();
        assertEquals(2, records.size());
        IncomingCallRecordEntity blocked = records.get(0).getIncomingDate() > records.get(1).getIncomingDate()
                ? records.get(0) : records.get(1);
        // The type and state recorded for a call blocked by the black list.
        assertEquals(6, blocked.getSignType());
        assertEquals(2, blocked.getSignState());
        Activity again = ToolsTestSupport.open(IncomingCallActivity.class);
        RecyclerView shown = (RecyclerView) again.findViewById(R.id.rvContent);
        DeviceTestSupport.waitFor("both calls listed", () -> shown.getChildCount() == 2);
    }

    @Test
    public void harassmentNumbersFromTheServerAreBlockedOnceSwitchedOn() throws Exception {
        firewallOn("13900001207");
        // blocking harassment calls is switched on in the settings
        Activity settings = ToolsTestSupport.open(IncomingCallSettingActivity.class);
        settings.findViewById(R.id.option_toggle_harassment).performClick();
        // Switch 1 is the one the harassment toggle sets.
        assertTrue(IncomingCallManager.getInstance().isSwitchOn(1));

        // another phone marked the number as harassment, without slogan, icon or photo; the
        // server's records reach the app when the main screen checks for them
        final AtomicReference<String> uploaded = new AtomicReference<>();
        // The number is marked through the server as another phone would; the tag is sent as
        // given.
        FireWallNetRequest.uploadHarassCall(UserManager.getInstance().getAccessToken(),
                "[{\"number\":\"" + SPAMMER + "\",\"tag\":\"\u9a9a\u6270\u7535\u8bdd\",\"name\":\"\","
                        + "\"address\":\"Beijing\",\"amount\":12,\"from\":1}]",
                new NetCallback<ServerResult>() {
                    @Override
                    public void onSuccess(ServerResult result) {
                        uploaded.set("ok");
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // Code and message are kept, so a failed upload shows its reason in the
                        // assert below.
                        uploaded.set(code + " " + message);
                    }
                });
        DeviceTestSupport.waitFor("the mark uploaded", () -> uploaded.get() != null);
        assertEquals("ok", uploaded.get());
        IncomingCallManager.getInstance().downloadCrankCalls();
        // Waits until the number is known with type 1, the harassment mark.
        DeviceTestSupport.waitFor("the server's records", () ->
                IncomingCallManager.getInstance().getCrankCall(SPAMMER).getType() == 1);

        // a call from it is blocked and recorded as harassment
        ring(SPAMMER);
        List<IncomingCallRecordEntity> records = IncomingCallManager.getInstance().getRecentCalls();
        assertEquals(1, records.size());
        // The type and state recorded for a call blocked as harassment.
        assertEquals(1, records.get(0).getSignType());
        assertEquals(1, records.get(0).getSignState());
    }

    /**
     * The watch is connected and lists call identification, so the firewall is switched on, as the
     * Bluetooth service does once the watch's features are read.
     */
    private void firewallOn(String phone) throws Exception {
        DeviceTestSupport.logIn(phone);
        // as the main screen does when it opens: the bundled databases (the number areas)
        DbManager.init(RuntimeEnvironment.getApplication());
        // The app's contact lookups reach the Contacts provider above through the contacts
        // authority.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        watch = DeviceTestSupport.placeWatch();
        DeviceTestSupport.connect(watch);
        // The connected watch must list call identification before the firewall is switched on.
        assertNotNull(FeatureManager.getInstance().getFeatureItem(FeatureType.incomingCallIdentify));
        FirewallBusiness.getInstance().setEnabled(true);
    }

    /** The phone rings with a call from the number, as the system tells the app's receiver. */
    private static void ring(String number) throws Exception {
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        ringing.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        ringing.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        RuntimeEnvironment.getApplication().sendBroadcast(ringing);
        // The condition holds at once; the checks after ring rely on the broadcast being handled
        // within this call.
        DeviceTestSupport.waitFor("the call handled", () -> true);
    }
}
