/*
 * Opens the login screen and checks that each injected view field holds the very view object found
 * by id in the activity's layout. A field left null or bound to a separate view would fail here.
 */
package com.yf.smart.weloopx.module.login.activity;

import com.yf.smart.weloopx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.yf.smart.weloopx.module.login.LoginTestSupport.openLogin;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

/**
 * LoginActivity, a BaseActivity, gets its @ViewInject fields from the layout it sets.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityInjectionTest {

    @Test
    public void injectedFieldsAreTheLayoutsViews() throws Exception {
        LoginActivity login = openLogin();
        // This is checked on its own because assertSame passes when both sides are null. A missing
        // injection on a missing id would otherwise go unnoticed.
        assertNotNull(login.logoView);
        assertSame(login.findViewById(R.id.iv_logo), login.logoView);
        assertSame(login.findViewById(R.id.tv_third_login), login.thirdLoginText);
        assertSame(login.findViewById(R.id.login_by_we_chat), login.weChatLoginView);
        assertSame(login.findViewById(R.id.login_by_qq), login.qqLoginView);
        assertSame(login.findViewById(R.id.third_login_layout), login.thirdLoginLayout);
        assertSame(login.findViewById(R.id.ivBack), login.backButton);
    }
}
