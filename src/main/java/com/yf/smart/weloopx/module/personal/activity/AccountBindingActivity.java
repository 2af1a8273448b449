/*
 * Shows the signed-in account's phone and WeChat bindings as two rows, and starts the matching
 * binding flow when a row's button is tapped. onCreate injects the row views and labels them.
 * onResume re-reads the account from ThirdPartyPresenter and refreshes both rows, so changes made
 * in the phone-binding screen or through WeChat authorization appear on return. Each row's
 * status_bind button is tagged with its row view, which onClick uses to tell the rows apart.
 */
package com.yf.smart.weloopx.module.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.module.base.map.WeChatUtil;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.login.presenter.ThirdPartyPresenter;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AccountBindingActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.phone_bind)
    View phoneBindView;

    @ViewInject(R.id.we_chat_bind)
    View weChatBindView;

    public static String lastBindType;
    private String tag = "AccountBindingActivity";
    private ThirdPartyPresenter accountManager;
    private UserAccountEntity userAccount;

    private TextView phoneValueView;
    private TextView weChatValueView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.info(tag, " onCreate");

        // Window features must be requested before content is added, hence before super.onCreate
        // and the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_account_binding);
        // Fills the @ViewInject fields; initBindViews below dereferences phoneBindView and
        // weChatBindView, so this must run first.
        x.view().inject(this);
        accountManager = new ThirdPartyPresenter(this);
        setLoadingText(getString(R.string.downloading));
        // The account loaded here is replaced in onResume, which also does the first row refresh.
        loadUserAccount();
        initBindViews();
    }

    private void loadUserAccount() {
        userAccount = accountManager.getCurrentUserAccount();
    }

    private void initBindViews() {
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.account_bind);
        ((AlphaImageView) findViewById(R.id.btnLeft)).setOnClickListener(this);

        ((ImageView) (phoneBindView.findViewById(R.id.icon))).setImageDrawable(getResources().getDrawable(R.drawable.phone_bind));
        ((TextView) (phoneBindView.findViewById(R.id.name))).setText(R.string.phone_num);
        phoneValueView = phoneBindView.findViewById(R.id.value);

        ((ImageView) (weChatBindView.findViewById(R.id.icon))).setImageDrawable(getResources().getDrawable(R.drawable.we_chat));
        ((TextView) (weChatBindView.findViewById(R.id.name))).setText(R.string.we_chat);
        weChatValueView = weChatBindView.findViewById(R.id.value);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.status_bind:
                // An identity comparison against the row view stored by setupBindButton decides
                // which flow starts.
                if (v.getTag() == phoneBindView) {
                    startActivity(new Intent(this, PhoneBindingActivity.class));
                } else if (v.getTag() == weChatBindView) {
                    WeChatUtil.getInstance().authorize(this, 1);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        reloadAccount();
    }

    private void reloadAccount() {
        userAccount = accountManager.getCurrentUserAccount();
        refreshBindStates();
    }

    private void refreshBindStates() {
        refreshPhoneBinding();
        refreshWeChatBinding();
    }

    private void refreshPhoneBinding() {
        // A missing or invalid number counts as unbound and shows the bind button.
        if (TextUtils.isEmpty(userAccount.getMobile()) || !accountManager.isValidPhoneNumber(userAccount.getMobile())) {
            showUnboundState(phoneBindView);
        } else {
            // showBoundState hides status_bind, but for a phone it is shown again with the
            // change-phone label, so a bound number can still be replaced.
            showBoundState(phoneBindView);
            TextView phoneReset = phoneBindView.findViewById(R.id.status_bind);
            phoneReset.setText(getString(R.string.change_phone));
            phoneReset.setVisibility(View.VISIBLE);
            // Masks characters 3 to 6; for example, 13812345678 becomes 138****5678.
            phoneValueView.setText(new StringBuilder(userAccount.getMobile()).replace(3, 7, "****").toString());
            phoneValueView.setVisibility(View.VISIBLE);
        }
        setupBindButton(phoneBindView);
    }

    private void refreshWeChatBinding() {
        // The account counts as bound only when the flag equals 1; bound WeChat rows hide the
        // status_bind button, so no authorization can be started from them.
        if (userAccount.getBindToWeChat() == 1) {
            showBoundState(weChatBindView);
        } else {
            showUnboundState(weChatBindView);
        }
        String wxNickName = userAccount.getWxNickName();
        // The nickname is shown whenever it is present, independent of the bind flag.
        if (wxNickName != null) {
            weChatValueView.setText(wxNickName);
            weChatValueView.setVisibility(View.VISIBLE);
        } else {
            weChatValueView.setVisibility(View.GONE);
        }

        setupBindButton(weChatBindView);
    }

    /**
     * Runs on every refresh; the tag lets the single onClick handler find the row.
     */
    private void setupBindButton(View v) {
        v.findViewById(R.id.status_bind).setOnClickListener(this);
        v.findViewById(R.id.status_bind).setTag(v);
    }

    private void showBoundState(View v) {
        v.findViewById(R.id.status_bind).setVisibility(View.GONE);
        v.findViewById(R.id.current_login_type).setVisibility(View.VISIBLE);
    }

    private void showUnboundState(View v) {
        v.findViewById(R.id.status_bind).setVisibility(View.VISIBLE);
        v.findViewById(R.id.current_login_type).setVisibility(View.GONE);
    }
}
