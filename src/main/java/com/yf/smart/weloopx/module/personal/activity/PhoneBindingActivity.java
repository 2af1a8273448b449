/*
 * Loads a picture code at start. Sending a verify code passes the number, request type "3", the
 * token and session that came with the current picture, and the typed picture code. On success the
 * send button stays disabled until the countdown reaches zero, and a fresh picture code is loaded.
 * Binding checks the number and the verify code, and the password when the account has no number
 * yet. It then shows the loading dialog and hands everything to PhoneBindingBusiness. That
 * business's callbacks either close the screen or show its error.
 */
package com.yf.smart.weloopx.module.personal.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseActivity;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;
import com.yf.smart.weloopx.module.login.PasswordValidator;
import com.yf.smart.weloopx.module.login.presenter.CountDownListener;
import com.yf.smart.weloopx.module.login.presenter.CountDownTimerHelper;
import com.yf.smart.weloopx.module.login.presenter.GetRandomCodePresenter;
import com.yf.smart.weloopx.module.login.presenter.GetVerifyCodePresenter;
import com.yf.smart.weloopx.module.login.presenter.PhoneBindingBusiness;
import com.yf.smart.weloopx.module.login.presenter.PhoneBindingView;
import com.yf.smart.weloopx.module.login.presenter.RandomCodeView;
import com.yf.smart.weloopx.module.login.presenter.VerifyCodeView;

/**
 * Binds a phone number to the signed-in account, or changes it: the code in the picture asks for
 * a text message with a verify code (request type 3), and the number is bound with that code. An
 * account without a phone number also sets a password, so that it can sign in with the number.
 */
public class PhoneBindingActivity extends BaseActivity implements View.OnClickListener, RandomCodeView,
        VerifyCodeView, PhoneBindingView, CountDownListener {

    /**
     * Also used as the fragment tag of the loading dialog shown by bindPhone.
     */
    private static final String TAG = "PhoneBindingActivity";

    private EditText phoneEdit;
    private EditText pictureCodeEdit;
    private ImageView pictureCodeView;
    private Button sendButton;
    private EditText verifyCodeEdit;
    private TextView resendText;
    private EditText passwordEdit;

    private PhoneBindingBusiness business;
    private GetRandomCodePresenter pictureCodePresenter;
    private GetVerifyCodePresenter verifyCodePresenter;
    private CountDownTimerHelper countDown;
    /**
     * Set once in onCreate from the signed-in account; it decides whether the password field is
     * shown and checked.
     */
    private boolean hasPhone;
    /**
     * The token and session are replaced each time a picture code loads and stay null until the
     * first one arrives. Both are sent with the verify code request.
     */
    private String pictureToken;
    private String pictureSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_phone_binding);
        setLoadingText("");

        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.phone_binding_title);
        AlphaImageView backButton = (AlphaImageView) findViewById(R.id.btnLeft);
        backButton.setImageResource(R.drawable.back_black);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        phoneEdit = (EditText) findViewById(R.id.etPhoneNumber);
        pictureCodeEdit = (EditText) findViewById(R.id.etRandomcode);
        pictureCodeView = (ImageView) findViewById(R.id.ivRandomcode);
        sendButton = (Button) findViewById(R.id.btnSendCode);
        verifyCodeEdit = (EditText) findViewById(R.id.etVerifyCode);
        resendText = (TextView) findViewById(R.id.tv_resend);
        passwordEdit = (EditText) findViewById(R.id.etPassword);
        pictureCodeView.setOnClickListener(this);
        findViewById(R.id.tvNotclear).setOnClickListener(this);
        sendButton.setOnClickListener(this);
        findViewById(R.id.btnBindPhone).setOnClickListener(this);

        business = new PhoneBindingBusiness(this, this);
        pictureCodePresenter = new GetRandomCodePresenter(this, this);
        verifyCodePresenter = new GetVerifyCodePresenter(this, this);
        // This activity is the countdown's listener, so its ticks arrive in onCountDownTick.
        countDown = new CountDownTimerHelper(this, CountDownTimerHelper.TOTAL_DURATION,
                CountDownTimerHelper.TICK_INTERVAL);

        // Changing a bound number keeps the password; a first number comes with one.
        hasPhone = !TextUtils.isEmpty(business.getCurrentUserEntity().getMobile());
        // An account that already has a number keeps its password, so the field is hidden and
        // bindPhone skips it.
        passwordEdit.setVisibility(hasPhone ? View.GONE : View.VISIBLE);
        // Fetching at start gives the user a picture code to type, and a token and session to send
        // with it.
        pictureCodePresenter.fetchRandomCode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.ivRandomcode:
            // Tapping the picture or the "not clear" text both load a new picture code.
            case R.id.tvNotclear:
                pictureCodePresenter.fetchRandomCode();
                break;
            case R.id.btnSendCode:
                // The values are sent trimmed; this click checks none of them itself.
                verifyCodePresenter.getVerifyCode(phoneEdit.getText().toString().trim(), "3", pictureToken,
                        pictureSession, pictureCodeEdit.getText().toString().trim());
                break;
            case R.id.btnBindPhone:
                bindPhone();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order (number, verify code, then password when needed). The first one that
     * fails shows its toast and stops, so no request is sent.
     */
    private void bindPhone() {
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || !business.isValidPhone(phone)) {
            showToast(getString(R.string.input_correct_phone));
            return;
        }
        String verifyCode = verifyCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            showToast(getString(R.string.please_input_check_code));
            return;
        }
        // Stays empty for an account that already has a number, and is sent as empty.
        String password = "";
        if (!hasPhone) {
            password = passwordEdit.getText().toString().trim();
            if (!PasswordValidator.isValid(password)) {
                showToast(getString(R.string.pwd_not_enough));
                return;
            }
        }
        // Clears the "sending" text that showLoading may have set while a verify code was
        // requested, so the binding dialog does not show it.
        setLoadingText("");
        LoadingDialog.show(loadingDialog, getFragmentManager(), TAG);
        business.bindPhoneWithCode(phone, verifyCode, password);
    }

    // RandomCodeView

    @Override
    public void onCodeLoaded(final Bitmap bitmap, String token, String session) {
        // The token and session are kept at once. Only the image change is posted to the UI
        // thread, as this callback may come from another thread.
        pictureToken = token;
        pictureSession = session;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pictureCodeView.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public void onCodeError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On failure an error image replaces the picture; the token and session keep their
                // last values.
                pictureCodeView.setImageResource(R.drawable.randomcode_error);
            }
        });
    }

    // VerifyCodeView

    @Override
    public void showLoading() {
        // While a verify code is requested, the loading dialog reads "sending".
        setLoadingText(getString(R.string.send_check_code));
        super.showLoading();
    }

    @Override
    public void onSuccess() {
        hideLoading();
        showToast(getString(R.string.get_check_code_success));
        // Stays disabled until the countdown's tick reaches zero.
        sendButton.setEnabled(false);
        countDown.start();
        // A picture code is good for one text message.
        pictureCodePresenter.fetchRandomCode();
    }

    @Override
    public void onError(String errorMessage) {
        hideLoading();
        showToast(errorMessage);
    }

    @Override
    public void onCountDownTick(int seconds) {
        // For example, a tick of 45 shows the resend text followed by "45s". A tick of 0 clears
        // that text and enables the send button again.
        if (seconds == 0) {
            resendText.setText("");
            sendButton.setEnabled(true);
        } else {
            resendText.setText(getString(R.string.resend) + seconds + "s");
        }
    }

    // PhoneBindingView

    @Override
    public void onBindFinished(boolean isSms) {
        // A successful bind toasts and closes the screen.
        hideLoading();
        showToast(getString(R.string.bind_success));
        finish();
    }

    @Override
    public void onBindError(String error) {
        hideLoading();
        showToast(error);
    }

    @Override
    protected void onDestroy() {
        // The business, the verify code presenter and the countdown are let go before the activity
        // itself is destroyed.
        business.detachView();
        verifyCodePresenter.detachView();
        countDown.release();
        super.onDestroy();
    }
}
