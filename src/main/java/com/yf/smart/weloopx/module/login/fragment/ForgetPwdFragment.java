/*
 * Second step of password recovery: the user enters the verify code for the phone number passed in
 * the "phone_num" argument, plus a new password, and submitReset sends them to ForgetPwdPresenter.
 * A CountDownTimerHelper started in onCreate drives the resend label through onCountDownTick and
 * keeps resending blocked until it reaches zero. Resending goes back to the
 * FORGETPWD_GET_RANDOMCODE step. Success opens MainActivity and finishes the host activity, while
 * errors hide the spinner and show a toast. onDestroy detaches the presenter and releases the
 * timer.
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
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialogFragment;
import com.yf.smart.weloopx.module.login.PasswordValidator;
import com.yf.smart.weloopx.module.login.activity.LoginView;
import com.yf.smart.weloopx.module.login.activity.LoginView.LoginStep;
import com.yf.smart.weloopx.module.login.presenter.CountDownListener;
import com.yf.smart.weloopx.module.login.presenter.CountDownTimerHelper;
import com.yf.smart.weloopx.module.login.presenter.ForgetPwdPresenter;
import com.yf.smart.weloopx.module.login.presenter.ForgetPwdView;
import com.yf.smart.weloopx.util.ErrorMessages;

public class ForgetPwdFragment extends BaseFragment implements View.OnClickListener, ConfirmDialogFragment.ConfirmListener, CountDownListener, ForgetPwdView {

    public final String tag = this.getClass().getName() ;

    private EditText etVerifyCode ;
    private ImageView ivClearCode ;
    private EditText etPassword ;
    private ImageView ivPasswordVisible ;
    private Button btnReset ;
    private TextView tvPhoneNum;
    private TextView tvResend2;

    private ForgetPwdPresenter presenter ;
    private boolean showPwdVisible = false ;
    private LoginView loginActivity;

    private String phoneNum ;
    private CountDownTimerHelper countdownPresenter ;

    public static ForgetPwdFragment newInstance(Bundle argument){
        // With a null bundle the fragment gets no arguments, so onCreate leaves phoneNum null and
        // bindListeners later shows an empty number.
        ForgetPwdFragment forgetPwdFragment = new ForgetPwdFragment();
        if(argument != null){
            forgetPwdFragment.setArguments(argument);
        }
        return forgetPwdFragment ;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgetpwd, container, false);

        tvPhoneNum = (TextView) view.findViewById(R.id.tvPhoneNum);
        tvResend2 = (TextView) view.findViewById(R.id.tv_resend);
        ivClearCode = (ImageView) view.findViewById(R.id.iv_clear_verify_code);
        ivPasswordVisible = (ImageView) view.findViewById(R.id.ivPswVisible);
        etVerifyCode = (EditText) view.findViewById(R.id.etVerifyCode);
        etPassword = (EditText) view.findViewById(R.id.etPassword);
        btnReset = (Button) view.findViewById(R.id.btnReset);
        View rl_forget_pwd_visible = view.findViewById(R.id.rl_forget_pwd_visible);
        rl_forget_pwd_visible.setOnClickListener(this);

        bindListeners() ;
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so phoneNum has already been read from the arguments
        // when bindListeners puts it on screen.
        Bundle bundle = getArguments();
        if(bundle != null){
            phoneNum = bundle.getString("phone_num");
        }

        presenter = new ForgetPwdPresenter(getActivity(),this);
        // Cast without a check, so the host activity must implement LoginView.
        loginActivity = (LoginView) getActivity();
        loginActivity.showMessage("");
        countdownPresenter = new CountDownTimerHelper(this, CountDownTimerHelper.TOTAL_DURATION, CountDownTimerHelper.TICK_INTERVAL);
        // The countdown begins when the fragment is created, not when its view appears.
        countdownPresenter.start();
    }

    private void bindListeners(){
        tvResend2.setOnClickListener(this);
        ivPasswordVisible.setOnClickListener(this);
        ivClearCode.setOnClickListener(this);
        btnReset.setOnClickListener(this);

        etVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the code field holds at least one character.
                if(s != null && s.length() > 0){
                    ivClearCode.setVisibility(View.VISIBLE);
                }else{
                    ivClearCode.setVisibility(View.GONE);
                }
            }

        });

        if(TextUtils.isEmpty(phoneNum)){
            phoneNum = "";
        }
        tvPhoneNum.setText(phoneNum);
        tvResend2.setClickable(false);
        tvResend2.setTextColor(getResources().getColor(R.color.login_number_hint_color));
        // Until the first tick the label shows the full wait: TOTAL_DURATION is divided by 1000
        // and followed by "s". A value of 60000 would read as the resend text followed by "60s".
        tvResend2.setText(getResources().getString(R.string.resend)+(CountDownTimerHelper.TOTAL_DURATION/1000)+"s");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_resend:
                resendCode();
                break;
            case R.id.ivPswVisible:
                togglePasswordVisible();
                break;
            case R.id.iv_clear_verify_code:
                etVerifyCode.setText("");
                ivClearCode.setVisibility(View.GONE);
                break;
            case R.id.btnReset:
                submitReset();
                break;
            case R.id.rl_forget_pwd_visible:
                togglePasswordVisible();
                break;
            case R.id.rl_back:
                loginActivity.switchStep(LoginStep.FORGETPWD, LoginStep.FORGETPWD_GET_RANDOMCODE,null);
            default:
                break;
        }

    }
    private void resendCode(){
        // Ignores the click while the countdown runs. tv_resend is also unclickable during that
        // time, so this is a second guard.
        if(countdownPresenter.isRunning()){
            return ;
        }
        // Goes back to the step that requests a new code, then detaches this fragment's presenter.
        loginActivity.switchStep(LoginStep.FORGETPWD,LoginStep.FORGETPWD_GET_RANDOMCODE,null);
        presenter.detachView();
    }
    private void submitReset(){
        // The checks run in order and stop at the first failure: network, then phone number, then
        // verify code, then password length.
        if(!ErrorMessages.isNetworkAvailable()){
            showToast(getString(R.string.net_unuse));
            return ;
        }

        if(TextUtils.isEmpty(phoneNum)){
            showToast(getString(R.string.please_input_phone));
            return ;
        }

        String code = etVerifyCode.getText().toString().trim();
        if(TextUtils.isEmpty(code)){
            showToast(getString(R.string.please_input_check_code));
            return ;
        }

        String password = etPassword.getText().toString().trim();
        // PasswordValidator accepts 6 to 11 characters after trimming, so a trimmed "pass1" (5
        // characters) opens the dialog instead of submitting.
        if(!PasswordValidator.isValid(password)){

            String stringAlert = getString(R.string.pwd_not_enough);
            // The same text is passed as both title and message. showDialog compares the message
            // to choose the button label.
            showDialog(stringAlert, stringAlert);
            return ;
        }

        loginActivity.showMessage("");
        loginActivity.showSpinner();
        // The spinner stays up until the presenter calls onPwdReset or onError, and both of those
        // hide it.
        presenter.resetPwd(buildAccount(phoneNum,password,code));
    }
    private UserAccountEntity buildAccount(String phone,String password,String code){
        UserAccountEntity account = new UserAccountEntity() ;
        account.setMobile(phone);
        account.setPwd(password);
        account.setCheckCode(code);
        return account ;
    }

    /**
     * 控制密码显示/隐藏
     */
    private void togglePasswordVisible(){
        if(!showPwdVisible){
            // HideReturnsTransformationMethod shows the characters in plain text, and
            // PasswordTransformationMethod masks them again. The flag is flipped after the branch,
            // so it always records the state just applied.
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            ivPasswordVisible.setImageResource(R.drawable.password_visible);
        }else{
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            ivPasswordVisible.setImageResource(R.drawable.password_invisible);
        }
        showPwdVisible = !showPwdVisible ;
        etPassword.postInvalidate();
        //切换后光标始终在最后的位置
        CharSequence text = etPassword.getText();
        if(text instanceof Spannable){
            Spannable spanText = (Spannable)text;
            Selection.setSelection(spanText, text.length());
        }
    }

    // CountDownListener

    /**
     * called everytime the countdown timer tick.
     * check TICK_INTERVAL and TOTAL_DURATION for the definition
     * @param second second remains before the timer stopped.
     */
    @Override
    public void onCountDownTick(int second) {

        // At zero the label turns green, shows the plain resend text and becomes clickable. Any
        // other value keeps it grey and unclickable with the seconds appended, so 15 reads as the
        // resend text followed by "15s".
        if (second == 0) {
            tvResend2.setClickable(true);
            tvResend2.setTextColor(getResources().getColor(R.color.user_green_bg));
            tvResend2.setText(R.string.resend);
        } else {
            tvResend2.setClickable(false);
            tvResend2.setTextColor(getResources().getColor(R.color.login_number_hint_color));
            tvResend2.setText(getResources().getString(R.string.resend) + second + "s");
        }
    }

    // ForgetPwdView

    @Override
    public void onPwdReset() {
        loginActivity.hideSpinner();
        startActivity(new Intent(getActivity(), MainActivity.class));
        // The host activity is finished after MainActivity starts, so Back does not return to the
        // recovery screens.
        getActivity().finish();
    }

    @Override
    public void onError(String errorText) {
        loginActivity.hideSpinner();
        showToast(errorText);
    }

    @Override
    public void onDestroy() {
        // The presenter and the countdown, both created in onCreate, are let go here before
        // super.onDestroy.
        presenter.detachView();
        countdownPresenter.release();
        super.onDestroy();
    }

    @Override
    public void onConfirm(String tag, boolean which) {
        // Only a positive answer to a dialog whose tag equals the message ErrorMessages gives for
        // code 1013 returns to the FORGETPWD_GET_RANDOMCODE step. Every other confirm does
        // nothing.
        String tip = ErrorMessages.getMessage(getActivity(), 1013, "");
        if (tag.equals(tip) && which) {
             loginActivity.switchStep(LoginStep.FORGETPWD, LoginStep.FORGETPWD_GET_RANDOMCODE, null);
        }
    }

    private void showDialog(String rightTitle, String message) {
        // The right button reads OK, unless the message equals the code 1013 message, in which
        // case it shows the back-to-login label.
        String right = getString(R.string.ok);

        String tip = ErrorMessages.getMessage(getActivity(), 1013, "");
        if (message.equals(tip)) {
            right = getString(R.string.back_login);
        }
        ConfirmDialogFragment.showWithRightText(getFragmentManager(), rightTitle, message, right, false);
    }
}
