/*
 * Login form that sends the trimmed account and password to LoginPresenter and reacts to its
 * callbacks. onCreate builds the presenter, and onResume refills the account field from the
 * presenter's saved user id. The forgot-password and register links switch the host LoginView to
 * another step, then detach the presenter. Successful outcomes start either the main screen,
 * through LoginIntent in navigateToHome, or the profile setup activity; device and error callbacks
 * show a message, a spinner or a dialog. The account field also watches the clipboard and rewrites
 * a pasted value that starts with a set prefix.
 */
package com.yf.smart.weloopx.module.login.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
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

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.ActivityRegistry;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.intent.LoginIntent;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialogFragment;
import com.yf.smart.weloopx.module.login.activity.LoginView;
import com.yf.smart.weloopx.module.login.activity.LoginView.LoginStep;
import com.yf.smart.weloopx.module.login.activity.RegisterAccountInfoActivity;
import com.yf.smart.weloopx.module.login.presenter.LoginFormView;
import com.yf.smart.weloopx.module.login.presenter.LoginPresenter;

public class LoginFormFragment extends BaseFragment implements View.OnClickListener, LoginFormView {

    private Button loginButton;
    private TextView registerText;
    private EditText accountEdit;
    private EditText passwordEdit;
    private View passwordVisibleLayout;
    private ImageView passwordVisibleIcon;
    private TextView forgetPwdText;

    /**
     * Built in onCreate and used in onResume and on clicks. onDestroy detaches it, and the step
     * switches detach it earlier.
     */
    private LoginPresenter presenter;
    private boolean passwordVisible = false;

    private LoginView loginActivity;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_form, container, false);

        loginButton = (Button) view.findViewById(R.id.button_login);
        accountEdit = (EditText) view.findViewById(R.id.et_login_account);
        passwordEdit = (EditText) view.findViewById(R.id.et_login_password);
        passwordVisibleLayout = view.findViewById(R.id.rl_login_pwd_visible);
        passwordVisibleIcon = (ImageView) view.findViewById(R.id.iv_login_psw_visible);
        forgetPwdText = (TextView) view.findViewById(R.id.tv_forget_password);
        registerText = (TextView) view.findViewById(R.id.tv_click_register);

        loginButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        passwordVisibleLayout.setOnClickListener(this);

        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit of the account field. Every early return below leaves the
                // text unchanged: no activity, no clipboard service, an empty clipboard, or a
                // first item without text.
                String currentText = s.toString();
                Activity activity = getActivity();
                if(activity == null){
                    return ;
                }
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
                if(cmb == null){
                    return ;
                }
                ClipData primaryClip = cmb.getPrimaryClip();
                if(primaryClip == null || primaryClip.getItemCount() == 0){
                    return ;
                }
                ClipData clipData = primaryClip;
                ClipData.Item itemAt = clipData.getItemAt(0);
                CharSequence clipText = itemAt.getText();
                if(clipText == null) {
                    return;
                }//使用ClipboardManager的setText方法直接设置剪贴板内容
                String clipboardText = clipText.toString();
                // With the filter prefix typed, use the clipboard text without its first three characters.
                if(currentText.startsWith(getString(R.string.filter_prefix)) && clipboardText.length() >= 14 && !TextUtils.isEmpty(clipboardText)){
                    accountEdit.setText(clipboardText.substring(3));
                    cmb.setText(clipboardText.substring(3));
                }
            }
        });

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginActivity = (LoginView)getActivity();
        presenter = new LoginPresenter(getActivity(),this);
    }



    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate, so the presenter exists. An empty or null user id leaves whatever
        // is already in the field.
        if(!TextUtils.isEmpty(presenter.getUserId())){
            accountEdit.setText(presenter.getUserId());
        }
    }

    @Override
    public void onDestroy() {
        if(presenter != null){
            presenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_forget_password:
                goForgetPwd();
                break;
            case R.id.tv_click_register:
                goRegister();
                break;
            case R.id.button_login:
                login();
                break;
            case R.id.rl_login_pwd_visible:
                togglePasswordVisible();
                break;
            default:
                break;
        }
    }

    private void login(){
        String account = accountEdit.getText().toString().trim() ;
        String pwd = passwordEdit.getText().toString().trim();
        // No checks are made here, so empty fields reach the presenter as empty strings.
        presenter.login(account, pwd);
    }

    private void togglePasswordVisible(){
        if(!passwordVisible){
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordVisibleIcon.setBackgroundResource(R.drawable.password_visible);
        }else{
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordVisibleIcon.setBackgroundResource(R.drawable.password_invisible);
        }
        // The flag flips after the branch, so it always names the state just applied. Here the
        // icon is set as the view's background, not its image source.
        passwordVisible= !passwordVisible;
        // 设置光标始终在最后
        passwordEdit.postInvalidate();
        CharSequence text = passwordEdit.getText();
        // A null text stops before the cursor is moved. Otherwise the selection is placed after
        // the last character so typing continues at the end.
        if(text == null){
            return ;
        }
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    private void goForgetPwd(){
        ((LoginView)getActivity()).switchStep(LoginStep.LOGIN, LoginStep.FORGETPWD_GET_RANDOMCODE,null);
        presenter.detachView();
    }

    private void goRegister(){
        ((LoginView)getActivity()).switchStep(LoginStep.LOGIN, LoginStep.REGISTER_GET_RANDOMCODE, null);
        presenter.detachView();
    }

    @Override
    public void onRefresh() {
        // Hides the spinner that onDeviceSelected shows.
        loginActivity.hideSpinner();
    }

    @Override
    public void onDeviceSelected(String textMessage) {
        loginActivity.showMessage(textMessage);
        loginActivity.showSpinner();
    }

    @Override
    public void onDeviceRemoved(String errorMessage) {
        showToast(errorMessage);
    }

    @Override
    public void navigateToHome() {
        // The spinner is hidden on the UI thread. Then showErrorCode, called with an empty message
        // and code, starts the main screen and closes the registered activities.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginActivity.hideSpinner();
                showErrorCode("", "");
            }
        });
    }

    @Override
    public void showErrorCode(String message, String code) {
        LoginIntent.startMain(getActivity(), message, code);
        // LoginIntent receives the message and code to pass on. The current activity is taken out
        // of the registry first, and only then is finishAll called.
        ActivityRegistry.getInstance().remove(getActivity());
        ActivityRegistry.getInstance().finishAll();
    }

    @Override
    public void navigateToProfileSetup() {
        Logger.infoAndRecord("LoginFragment", "toRegisterAccountInfoActivity");
        startActivity(new Intent(getActivity(), RegisterAccountInfoActivity.class));
        // The login activity is finished so Back does not return to the form from profile setup.
        getActivity().finish();
    }

    @Override
    public void onThirdPartyLoginFailed() {

    }

    @Override
    public void onBindPhoneSuccess() {
        startActivity(new Intent(getActivity(), MainActivity.class));
        // Unlike showErrorCode, this only removes the current activity from the registry and
        // finishes nothing.
        ActivityRegistry.getInstance().remove(getActivity());
    }

    @Override
    public void showPasswordError(String passwordError) {
        // Uses an empty title; the password error text becomes the dialog message, with a single
        // OK button.
        showAlert("", passwordError);
    }

    private void showAlert(String title,String message){
        String ok = getString(R.string.ok);
        ConfirmDialogFragment.showWithRightText(getFragmentManager(),title,message,ok,false);
    }

}
