/*
 * Hosts the account login flow: one container shows a fragment per LoginStep, and the WeChat and
 * QQ icons hand off to a ThirdPartyPresenter created on first use. switchStep is where the
 * fragment, the back icon, the third-party row and currentStep change together. The back key and
 * the back icon both read currentStep to choose where to return. A hidden tap counter on the
 * third-party label raises an app event after a fast run of taps. The presenter, if it was
 * created, is detached in onDestroy.
 */
package com.yf.smart.weloopx.module.login.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.lib.log.Logger;
import com.yf.lib.ui.ScreenAdapter;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.ActivityRegistry;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.app.config.AppConfig;
import com.yf.smart.weloopx.app.config.AppEvent;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialogFragment;
import com.yf.smart.weloopx.module.base.service.MainService;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;
import com.yf.smart.weloopx.module.login.fragment.ForgetPwdFragment;
import com.yf.smart.weloopx.module.login.fragment.LoginFormFragment;
import com.yf.smart.weloopx.module.login.fragment.RandomCodeFragment;
import com.yf.smart.weloopx.module.login.fragment.RegisterFragment;
import com.yf.smart.weloopx.module.login.fragment.RegisterGetRandomCodeFragment;
import com.yf.smart.weloopx.module.login.presenter.ThirdPartyPresenter;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LoginActivity extends BaseActivity implements View.OnClickListener, ConfirmDialogFragment.ConfirmListener, LoginView {
    private static String TAG = "LoginActivity";
    @ViewInject(R.id.iv_logo)
    ImageView logoView;
    @ViewInject(R.id.tv_third_login)
    TextView thirdLoginText;
    @ViewInject(R.id.login_by_we_chat)
    ImageView weChatLoginView;
    @ViewInject(R.id.login_by_qq)
    ImageView qqLoginView;
    @ViewInject(R.id.third_login_layout)
    View thirdLoginLayout;
    @ViewInject(R.id.ivBack)
    ImageView backButton;
    private ThirdPartyPresenter loginPresenter;
    /**
     * Step last shown by switchStep; back navigation maps it to the step to return to. It is null
     * only until onCreate shows LOGIN.
     */
    private LoginStep currentStep = null;
    private boolean chineseLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because a window feature cannot be
        // requested once content exists. The injection below must run after setContentView so the
        // annotated views resolve. initViews and the first switchStep both use those injected
        // views.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        x.view().inject(this);
        ScreenAdapter.apply(this);
        initViews();
        setLoadingText(getString(R.string.logining_to_server));
        MainService.stopForeground(this);
        ActivityRegistry.getInstance().add(this);
        switchStep(null, LoginStep.LOGIN, null);
        chineseLocale = isChineseLocale();
        Logger.info(TAG, " app是否是中文状态 = " + chineseLocale);
    }

    @Override
    public void onConfirm(String dialogName, boolean isConfirmed) {

    }

    @Override
    public void switchStep(LoginStep previousStep, final LoginStep targetStep, final Bundle b) {
        Fragment fragment = createFragment(targetStep, b);
        // Forget-password steps hide the WeChat/QQ row, and every other step, including LOGIN,
        // shows it. The back icon is hidden only on LOGIN, where there is nothing to step back to.
        if (targetStep == LoginStep.FORGETPWD_GET_RANDOMCODE || targetStep == LoginStep.FORGETPWD) {
            thirdLoginLayout.setVisibility(View.GONE);
        } else {
            thirdLoginLayout.setVisibility(View.VISIBLE);
        }
        if (targetStep == LoginStep.LOGIN) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // replace removes whatever fragment the container held, so one step is visible at a time.
        // currentStep is updated right after, so later back presses see the new step.
        transaction.replace(R.id.rlContainer, fragment);
        transaction.commit();

        currentStep = targetStep;
    }

    /**
     * Only FORGETPWD and REGISTER receive the bundle; the two random-code steps ignore it. LOGIN,
     * null or any unlisted step falls through to LoginFormFragment.
     */
    private Fragment createFragment(final LoginStep loginStep, final Bundle bundle) {
        Fragment fragment = null;
        if (loginStep == LoginStep.FORGETPWD) {
            fragment = ForgetPwdFragment.newInstance(bundle);
        } else if (loginStep == LoginStep.REGISTER) {
            fragment = RegisterFragment.newInstance(bundle);
        } else if (loginStep == LoginStep.REGISTER_GET_RANDOMCODE) {
            fragment = new RegisterGetRandomCodeFragment();
        } else if (loginStep == LoginStep.FORGETPWD_GET_RANDOMCODE) {
            fragment = new RandomCodeFragment();
        } else {
            fragment = new LoginFormFragment();
        }
        return fragment;
    }

    /**
     * Gives the step that back navigation returns to. FORGETPWD goes to FORGETPWD_GET_RANDOMCODE
     * and REGISTER to REGISTER_GET_RANDOMCODE. Every other step, including both random-code steps,
     * goes to LOGIN, so from REGISTER two backs reach LOGIN.
     */
    private LoginStep getRandomCodeStep(LoginStep currentStep) {
        LoginStep step = LoginStep.LOGIN;
        if (LoginStep.FORGETPWD == currentStep) {
            step = LoginStep.FORGETPWD_GET_RANDOMCODE;
        } else if (LoginStep.REGISTER == currentStep) {
            step = LoginStep.REGISTER_GET_RANDOMCODE;
        }
        return step;
    }

    @Override
    public void showMessage(String msg) {
        setLoadingText(msg);
    }

    @Override
    public void showSpinner() {
        LoadingDialog.show(loadingDialog, getFragmentManager(), TAG);
    }

    @Override
    public void hideSpinner() {
        hideLoading();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Outside LOGIN the back key steps back instead of leaving, e.g. FORGETPWD to
        // FORGETPWD_GET_RANDOMCODE. On LOGIN the first, non-repeated back press finishes the
        // activity, and held-key repeats fall to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentStep != LoginStep.LOGIN) {
            switchStep(currentStep, getRandomCodeStep(currentStep), null);
            return false;
        }
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);//back键退到后台
    }

    public void initViews() {
        final View containerView = findViewById(R.id.activity_login_new);
        AppConfig.getInstance().handleEvent(AppEvent.activity_login_new, 0, containerView);
        weChatLoginView.setOnClickListener(this);
        qqLoginView.setOnClickListener(this);
        thirdLoginText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        logoView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_by_we_chat://微信登陆
                getPresenter().loginWithWeChat();
                break;
            case R.id.login_by_qq://QQ登陆
                getPresenter().loginWithQQ();
                break;
            case R.id.tv_third_login:
                handleTitleTap();
                break;
            // The back icon uses the same step mapping as the hardware back key.
            case R.id.ivBack:
                switchStep(currentStep, getRandomCodeStep(currentStep), null);
                break;
            default:
                break;
        }
    }

    /**
     * lastTapTime starts at 0, so the first tap always counts as slow and sets the count to 1.
     */
    private int tapCount;
    private long lastTapTime;

    /**
     * Counts taps that each come within 500 ms of the previous one; a slower tap restarts the
     * count at 1. The event therefore fires on the ninth tap of a fast run: counts go 1 to 9, 9 >
     * 8 raises on_show_spinner, and the count resets to 0.
     */
    private void handleTitleTap() {
        long current = System.currentTimeMillis();
        long diff = current - lastTapTime;
        if (diff < 500) {
            tapCount++;
            if (tapCount > 8) {
                tapCount = 0;
                final View containerView = findViewById(R.id.activity_login_new);
                AppConfig.getInstance().handleEvent(AppEvent.on_show_spinner, 0, containerView);
            }
        } else {
            tapCount = 1;
        }
        lastTapTime = current;
    }

    /**
     * The presenter exists only once a WeChat or QQ login is tapped, which is why onDestroy checks
     * for null before detaching.
     */
    private ThirdPartyPresenter getPresenter() {
        if (loginPresenter == null) {
            loginPresenter = new ThirdPartyPresenter(this);
        }
        return loginPresenter;
    }

    @Override
    protected void onDestroy() {
        if (loginPresenter != null) {
            loginPresenter.detachView();
        }
        super.onDestroy();
    }
}
