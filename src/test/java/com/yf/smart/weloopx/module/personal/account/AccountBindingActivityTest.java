/*
 * Signs an account in with WeChat through AccountManager, opens the linked-accounts screen from
 * the personal tab and checks its rows. It then binds a phone through PhoneBindingActivity. A
 * fresh linked-accounts screen is opened afterwards, so the phone row is read as the screen builds
 * it after the binding.
 */
package com.yf.smart.weloopx.module.personal.account;

import com.yf.smart.weloopx.StandInServerTest;
import android.view.View;
import android.widget.TextView;

import com.yf.smart.weloopx.AppTestSupport;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.AccountManager;
import com.yf.smart.weloopx.module.personal.PersonalTestSupport;
import com.yf.smart.weloopx.module.personal.activity.AccountBindingActivity;
import com.yf.smart.weloopx.module.personal.activity.PhoneBindingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static com.yf.smart.weloopx.module.login.LoginTestSupport.tap;
import static org.junit.Assert.assertEquals;

/**
 * Linked accounts, from the personal tab: an account signed in with WeChat shows WeChat bound and
 * no phone; a phone bound from there shows masked when the screen is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountBindingActivityTest extends StandInServerTest {

    @Test
    public void showsBoundAccountsAndBindsAPhone() throws Exception {
        // signed in with WeChat, as the login screen does
        PersonalTestSupport.complete("the sign-in", callback ->
                AccountManager.getInstance().loginByThirdParty("WXOPENIDBIND1", "2", "Wen", callback));

        // The tab view is kept and reused to reopen the screen after binding.
        View tab = PersonalTestSupport.openPersonalTab();
        AccountBindingActivity screen = PersonalTestSupport.openFromTab(tab, R.id.vBindAccount, AccountBindingActivity.class);
        View phone = screen.findViewById(R.id.phone_bind);
        View weChat = screen.findViewById(R.id.we_chat_bind);
        // current_login_type marks the account used to sign in. The WeChat row shows it and hides
        // its bind button; the phone row does the reverse.
        assertEquals(View.VISIBLE, weChat.findViewById(R.id.current_login_type).getVisibility());
        assertEquals(View.GONE, weChat.findViewById(R.id.status_bind).getVisibility());
        // Wen is the nickname passed at sign-in.
        assertEquals("Wen", ((TextView) weChat.findViewById(R.id.value)).getText().toString());
        assertEquals(View.GONE, phone.findViewById(R.id.current_login_type).getVisibility());
        assertEquals(View.VISIBLE, phone.findViewById(R.id.status_bind).getVisibility());

        // bind a phone number
        tap(phone, R.id.status_bind);
        // Tapping the phone row's bind button starts the phone binding screen.
        PhoneBindingActivity binding = AppTestSupport.follow(screen, PhoneBindingActivity.class);
        // bindPhone returns once the binding screen is finishing.
        PersonalTestSupport.bindPhone(server, binding, "13966660001", "phonepw2");

        // the linked accounts, opened again
        screen = PersonalTestSupport.openFromTab(tab, R.id.vBindAccount, AccountBindingActivity.class);
        phone = screen.findViewById(R.id.phone_bind);
        assertEquals(View.VISIBLE, phone.findViewById(R.id.current_login_type).getVisibility());
        // 13966660001 is shown with its middle four digits masked: 139, then ****, then 0001.
        assertEquals("139****0001", ((TextView) phone.findViewById(R.id.value)).getText().toString());
        // With a phone bound, the row's button offers to change the phone instead of binding one.
        assertEquals(screen.getString(R.string.change_phone),
                ((TextView) phone.findViewById(R.id.status_bind)).getText().toString());
    }
}
