/*
 * Holds the final registration step, where the user enters the code that was sent and a password
 * for the phone number passed in the arguments. On submit it validates the input and builds an
 * account entity that holds an MD5 hash of the password. It hands that entity to
 * RegisterPresenter, which reports back through onRegisterSuccess or showRegisterError. A
 * CountDownTimerHelper is started in onCreate and drives the resend label through onCountDownTick.
 * Resend and "back to login" both ask the LoginView host to switch steps and detach the presenter.
 */
package com.yf.smart.weloopx.module.login.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.utils.CommonUtils;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialogFragment;
import com.yf.smart.weloopx.module.login.PasswordValidator;
import com.yf.smart.weloopx.module.login.activity.LoginView;
import com.yf.smart.weloopx.module.login.activity.RegisterAccountInfoActivity;
import com.yf.smart.weloopx.module.login.presenter.CountDownListener;
import com.yf.smart.weloopx.module.login.presenter.CountDownTimerHelper;
import com.yf.smart.weloopx.module.login.presenter.RegisterPresenter;
import com.yf.smart.weloopx.module.login.presenter.RegisterView;
import com.yf.smart.weloopx.util.ErrorMessages;

public class RegisterFragment extends BaseFragment
        implements View.OnClickListener, CountDownListener, RegisterView {

    private RegisterPresenter registerPresenter;
    private CountDownTimerHelper getCodePresenter;
    private TextView phoneNumText;
    private EditText verifyCodeInput, passwordInput;
    private TextView resendText;
    private Button registerButton;
    /**
     * This is the hosting activity cast to LoginView in onCreate, so the host must implement that
     * interface.
     */
    private LoginView hostActivity;
    private boolean passwordVisible = false;
    /**
     * This is set in onCreate, which runs before onCreateView, so it is ready when the view copies
     * it into phoneNumText.
     */
    private String phoneNum;
    private ImageView passwordVisibleButton, clearVerifyCodeButton;

    public static RegisterFragment newInstance(Bundle arguments) {
        RegisterFragment registerFragment = new RegisterFragment();
        registerFragment.setArguments(arguments);
        return registerFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_register, container, false);
        phoneNumText = (TextView) root.findViewById(R.id.tvPhoneNum);
        verifyCodeInput = (EditText) root.findViewById(R.id.etVerifyCode);
        resendText = (TextView) root.findViewById(R.id.tv_resend);
        passwordInput = (EditText) root.findViewById(R.id.etPassword);
        registerButton = (Button) root.findViewById(R.id.btnRegister);
        clearVerifyCodeButton = (ImageView) root.findViewById(R.id.iv_clear_verify_code);
        passwordVisibleButton = (ImageView) root.findViewById(R.id.ivPswVisible);
        root.findViewById(R.id.tv_click_login).setOnClickListener(this);
        root.findViewById(R.id.rl_register_pwd_visible).setOnClickListener(this);
        registerButton.setOnClickListener(this);
        passwordVisibleButton.setOnClickListener(this);
        clearVerifyCodeButton.setOnClickListener(this);
        resendText.setOnClickListener(this);

        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is shown only while the code field has at least one character.
                if (null != editable && editable.length() > 0) {
                    clearVerifyCodeButton.setVisibility(View.VISIBLE);
                } else {
                    clearVerifyCodeButton.setVisibility(View.GONE);
                }
            }
        });
        phoneNumText.setText(phoneNum);
        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails with a ClassCastException if the host activity is not a LoginView.
        hostActivity = (LoginView) getActivity();
        Bundle bundle = getArguments();
        if (null != bundle) {
            // If the bundle lacks "phone_num" this is null rather than "". submitRegister's
            // TextUtils.isEmpty check rejects null as well.
            phoneNum = bundle.getString("phone_num");
        } else {
            phoneNum = "";
        }
        // The null checks keep the existing objects if onCreate runs again on the same instance.
        // The countdown below, however, is restarted on every call.
        if (registerPresenter == null) {
            registerPresenter = new RegisterPresenter(getActivity(), this);
            // The bundle is passed even when it is null.
            registerPresenter.readArguments(bundle);
        }
        if (getCodePresenter == null) {
            getCodePresenter = new CountDownTimerHelper(this, CountDownTimerHelper.TOTAL_DURATION,
                    CountDownTimerHelper.TICK_INTERVAL
            );
        }
        // The countdown starts as soon as the fragment is created, so the resend link stays
        // disabled until onCountDownTick reports 0.
        getCodePresenter.start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The presenter is detached and the timer released before super.onDestroy, so no presenter
        // callbacks or timer ticks are handled by this fragment through them afterwards.
        if (registerPresenter != null) {
            registerPresenter.detachView();
        }
        if (getCodePresenter != null) {
            getCodePresenter.release();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRegister:
                submitRegister();
                break;
            case R.id.ivPswVisible:
            case R.id.rl_register_pwd_visible:
                togglePasswordVisible();
                break;
            case R.id.iv_clear_verify_code:
                verifyCodeInput.setText("");
                clearVerifyCodeButton.setVisibility(View.GONE);
                break;
            case R.id.tv_click_login:
                ((LoginView) getActivity()).switchStep(LoginView.LoginStep.REGISTER, LoginView.LoginStep.LOGIN, null);
                registerPresenter.detachView();
                break;
            case R.id.tv_resend:
                resendCode();
                break;
            default:
                break;
        }
    }

    private void resendCode() {
        // While the countdown runs, a tap does nothing. The label is also made unclickable in
        // onCountDownTick.
        if (getCodePresenter.isRunning()) {
            return;
        }
        // This goes back to the code request step with no bundle, so a new code can be requested
        // there.
        hostActivity.switchStep(LoginView.LoginStep.REGISTER, LoginView.LoginStep.REGISTER_GET_RANDOMCODE, null);
        registerPresenter.detachView();
    }

    private void submitRegister() {
        // The checks run in this order, and the first failure stops the method: network, phone
        // number, password, then code. A bad password gets a dialog; the other failures get a
        // toast.
        if (!ErrorMessages.isNetworkAvailable()) {
            showToast(getString(R.string.net_unuse));
            return;
        }
        if (TextUtils.isEmpty(phoneNum)) {
            showToast(getString(R.string.please_input_phone));
            return;
        }
        // The password is trimmed before it is validated and hashed, so leading and trailing
        // spaces are never part of the stored password.
        String password = passwordInput.getText().toString().trim();
        if (!PasswordValidator.isValid(password)) {
            showMessageDialog("", getString(R.string.pwd_not_enough));
            return;
        }
        String verifyCode = verifyCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            showToast(getString(R.string.please_input_check_code));
            return;
        }
        // The host's message is cleared and the spinner shown here. Both presenter callbacks below
        // hide the spinner again.
        hostActivity.showMessage("");
        hostActivity.showSpinner();
        UserAccountEntity userAccountEntity = buildAccountEntity(phoneNum, password, verifyCode);
        registerPresenter.register(userAccountEntity);
    }

    @Override
    public void onRegisterSuccess() {
        hostActivity.hideSpinner();
        // finish() only marks the activity to close, so getActivity() is still usable to start the
        // next screen on the following line.
        getActivity().finish();
        startActivity(new Intent(getActivity(), RegisterAccountInfoActivity.class));
    }

    @Override
    public void showRegisterError(String errorMessage) {
        hostActivity.hideSpinner();
        showMessageDialog("", errorMessage);
    }

    private UserAccountEntity buildAccountEntity(String phoneNum, String password, String checkCode) {
        UserAccountEntity userAccountEntity = new UserAccountEntity();
        userAccountEntity.setMobile(phoneNum);
        userAccountEntity.setPwd(password);
        userAccountEntity.setCheckCode(checkCode);
        String md5 = CommonUtils.md5(userAccountEntity.getPwd(), 32);
        // Both values are fixed for every registration made from this screen.
        userAccountEntity.setUserType(0);
        userAccountEntity.setClientType(1);
        userAccountEntity.setPwd(md5);
        return userAccountEntity;
    }

    private void togglePasswordVisible() {
        if (!passwordVisible) {
            // HideReturnsTransformationMethod shows the password as plain text, and
            // PasswordTransformationMethod masks it. The icon is switched to match.
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordVisibleButton.setImageResource(R.drawable.password_visible);
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordVisibleButton.setImageResource(R.drawable.password_invisible);
        }
        passwordVisible = !passwordVisible;
        passwordInput.postInvalidate();
        // After the transformation changes, the cursor is put back at the end of the text. An
        // EditText's text is Spannable, so this branch runs in practice.
        CharSequence text = passwordInput.getText();
        if (text != null) {
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
        }
    }

    @Override
    public void onCountDownTick(int remain) {
        // A remain of 0 ends the countdown and makes the label a green, clickable "send code"
        // link. Any other value, for example 42, keeps it grey and unclickable, and shows the
        // resend text followed by "42s".
        if (remain == 0) {
            resendText.setClickable(true);
            resendText.setTextColor(getResources().getColor(R.color.user_green_bg));
            resendText.setText(R.string.send_check_code);
        } else {
            resendText.setClickable(false);
            resendText.setTextColor(getResources().getColor(R.color.login_number_hint_color));
            resendText.setText(getResources().getString(R.string.resend) + remain + "s");
        }
    }


    /**
     * Every caller passes an empty title. The dialog has a single OK button on the right.
     */
    private void showMessageDialog(String title, String message) {
        String ok = getString(R.string.ok);
        ConfirmDialogFragment.showWithRightText(getFragmentManager(), title, message, ok, false);
    }
}
