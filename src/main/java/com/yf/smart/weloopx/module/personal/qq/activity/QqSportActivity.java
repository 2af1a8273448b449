/*
 * Shows the QQ sport binding screen and lets the user connect or disconnect the QQ account. A tap
 * on the connect button first checks for an installed QQ or TIM client and for the network. It
 * then asks QqSportPresenter to authorize or unauthorize, depending on the current bound state.
 * Through the event bus, a RequestQqAuthEvent starts the Tencent login, whose result returns
 * through onActivityResult to the shared QqAuthListener, and a QqHealthBindEvent redraws the tip
 * and button text. Bus registration lasts from onCreate to onDestroy.
 */
package com.yf.smart.weloopx.module.personal.qq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.tauth.Tencent;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.net.NetworkUtils;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.event.third.QqHealthBindEvent;
import com.yf.smart.weloopx.event.third.RequestQqAuthEvent;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.personal.qq.action.CloseQqAuthAction;
import com.yf.smart.weloopx.module.personal.qq.presenter.QqSportPresenter;
import com.yf.smart.weloopx.module.personal.qq.listener.QqAuthListener;
import com.yf.smart.weloopx.util.PackageInstallChecker;

public class QqSportActivity extends BaseActivity {

    private QqSportPresenter presenter;

    private TextView titleView;
    private AlphaImageView backButton;
    private TextView tipsView;
    private Button connectButton;

    /**
     * Kept in a field so that the same listener receives both the login call and the results
     * forwarded from onActivityResult.
     */
    private QqAuthListener authListener = new QqAuthListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is installed, so this call stays
        // ahead of super.onCreate and setContentLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_wechat_sport);

        BusProvider.getBus().register(this);

        // The presenter and the handler must exist before initViews, because initViews reads the
        // bound state through the presenter and the button's click handler uses the handler.
        presenter = new QqSportPresenter();
        handler = new Handler();

        initViews();

        // When the caller passes is_out_of_date as true, authorization starts at once without a
        // tap; if the extra is absent or false, the screen waits for the user.
        if (getIntent().getBooleanExtra("is_out_of_date", false)) {
            presenter.authorize();
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(R.string.qq_sport_title);

        backButton = (AlphaImageView) findViewById(R.id.btnLeft);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backButton.setImageResource(R.drawable.back_black);
        backButton.setVisibility(View.VISIBLE);

        tipsView = (TextView) findViewById(R.id.tvTip);
        connectButton = (Button) findViewById(R.id.btnJoin);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled for one second before anything else, so rapid repeated
                // taps cannot start several requests.
                disableConnectButtonBriefly();
                // Either the QQ package or the TIM package is enough; only when both are missing
                // is the centered toast shown and nothing else done.
                if (!PackageInstallChecker.isPackageInstalled(QqSportActivity.this, "com.tencent.mobileqq") && !PackageInstallChecker.isPackageInstalled(QqSportActivity.this, "com.tencent.tim")) {
                    Toast tst = Toast.makeText(QqSportActivity.this, R.string.qq_uninstalled, Toast.LENGTH_SHORT);
                    tst.setGravity(Gravity.CENTER, 0, 0);
                    tst.show();
                } else {
                    if (!isNetworkAvailable()) {
                        showToast(R.string.network_is_invalid);
                    } else {
                        // The button toggles: a bound account is unbound, and an unbound one
                        // starts authorization.
                        if (presenter.isQqBound()) {
                            presenter.unauthorize();
                        } else {
                            presenter.authorize();
                        }
                    }
                }
            }
        });

        // Sets the initial texts from the stored bound state before any bind event arrives.
        refreshBindState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for a fresh load of the authorization state each time the screen returns to the
        // front.
        presenter.refreshState();
    }

    @Subscribe
    public void onQqHealthBindEvent(QqHealthBindEvent event) {
        // The event may be posted from any thread, so the view update is moved onto the main
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshBindState();
            }
        });
    }

    /**
     * There are two states only: not bound shows the authorize tip and the connect label, and
     * bound shows the authorized tip and the disconnect label.
     */
    private void refreshBindState() {
        if (!presenter.isQqBound()) {
            tipsView.setText(R.string.qq_sport_authorize_tips);
            connectButton.setText(R.string.wechat_sport_connect);
        } else {
            tipsView.setText(R.string.qq_sport_authorized_tips);
            connectButton.setText(R.string.disconnect_binding);
        }
    }

    @Subscribe
    public void onRequestQqAuthEvent(RequestQqAuthEvent event) {

        // Without a network the login is not started; CloseQqAuthAction runs instead, as it does
        // on the failure paths in QqAuthListener.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(R.string.net_unuser_pls_retry_later);
            new CloseQqAuthAction().execute();
            return;
        }
        // Starts the Tencent login with the listed scopes; the outcome arrives later in
        // onActivityResult and is passed on to authListener.
        Tencent.createInstance(WeLoopApplication.qqAppId, WeLoopApplication.getContext()).login(QqSportActivity.this, "get_user_info,get_simple_userinfo,report_steps", authListener);

    }


    private Handler handler;

    private void disableConnectButtonBriefly() {
        connectButton.setEnabled(false);
        // The handler was created on the main thread in onCreate, so the re-enable runs there
        // after 1000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connectButton.setEnabled(true);
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate, so no bus event reaches a destroyed activity.
        BusProvider.getBus().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes used by the Tencent SDK for login and app bar results
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, authListener);
        }
    }
}
