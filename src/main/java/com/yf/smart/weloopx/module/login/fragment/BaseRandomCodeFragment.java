/*
 * Base for screens that ask for a phone number and an image code before a verify code is
 * requested. Each onResume asks GetRandomCodePresenter for a new image unless the device is
 * offline. onCodeLoaded keeps the returned token and sessionId, and sendCode later passes them,
 * together with the typed phone number and image code, to GetVerifyCodePresenter. The send button
 * is enabled only while both fields look complete. On success the phone number is handed to the
 * subclass through onCodeSent, and the subclass's codeType chooses the kind of code requested.
 */
package com.yf.smart.weloopx.module.login.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.module.login.activity.LoginView;
import com.yf.smart.weloopx.module.login.presenter.GetRandomCodePresenter;
import com.yf.smart.weloopx.module.login.presenter.GetVerifyCodePresenter;
import com.yf.smart.weloopx.module.login.presenter.RandomCodeView;
import com.yf.smart.weloopx.module.login.presenter.VerifyCodeView;

public abstract class BaseRandomCodeFragment extends BaseFragment implements View.OnClickListener, RandomCodeView, VerifyCodeView {

    protected GetVerifyCodePresenter presenter;
    private GetRandomCodePresenter sendPresenter;

    protected LoginView loginActivity;

    protected EditText phoneEdit ;
    protected TextView clearHint ;
    protected ImageView codeImage ;
    protected EditText codeEdit ;
    protected Button sendButton ;

    /**
     * Both are set by onCodeLoaded and stay null until the first image arrives. sendCode sends
     * whatever pair is current, so a refresh replaces the pair the next send uses.
     */
    protected String sessionId ;
    protected String token ;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast without a check, so the hosting activity must implement LoginView or this throws
        // ClassCastException.
        loginActivity = (LoginView)getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new image is requested each time the fragment comes back to the front, so the old
        // token and session id are replaced once it loads.
        refreshCode();
    }

    // RandomCodeView
    @Override
    public void onCodeError() {
        // Wrapped in runOnUiThread so the image view is changed on the UI thread, whichever thread
        // reports the failure.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                codeImage.setImageResource(R.drawable.randomcode_error);
            }
        });
    }

    @Override
    public void onCodeLoaded(final Bitmap bitmap, String token, String sessionId) {
        // token and sessionId are stored at once, on whatever thread delivers the callback. Only
        // the bitmap display waits for the UI thread, and it is skipped if the views are not bound
        // yet.
        this.token = token ;
        this.sessionId = sessionId ;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(codeImage != null){
                    codeImage.setImageBitmap(bitmap);
                }
            }
        });
    }

    protected synchronized void refreshCode(){
        // When offline, the request is skipped with a toast, and the current image, token and
        // session id stay as they were.
        if(!isNetworkAvailable()){
            showToast(getString(R.string.net_unuse));
            return ;
        }

        // create the presenter if needed.
        if(sendPresenter == null){
            sendPresenter = new GetRandomCodePresenter(getActivity(), this);
        }
        // start refresh
        sendPresenter.fetchRandomCode();
    }

    protected void bindViews(View view){
        codeImage = (ImageView) view.findViewById(R.id.ivRandomcode);
        clearHint = (TextView) view.findViewById(R.id.tvNotclear);

        phoneEdit = (EditText) view.findViewById(R.id.etPhoneNumber);
        codeEdit = (EditText) view.findViewById(R.id.etRandomcode);
        sendButton = (Button) view.findViewById(R.id.btnSendCode);

        codeImage.setOnClickListener(this);
        clearHint.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // Starts unclickable. The watchers below call updateSendButton after every edit of either
        // field, and that method then decides the state.
        sendButton.setClickable(false);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton();
            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton();
            }
        });

    }

    private void updateSendButton(){
        Editable number = phoneEdit.getText();
        if(number == null){
            return;
        }

        Editable code = codeEdit.getText() ;
        // Needs more than 10 characters in the phone field and exactly 4 in the code field. An
        // 11-digit number with code "ab12" enables sending, while a 10-digit number or a
        // 5-character code disables it.
        if(number.length() > 10 && code != null && code.length() == 4){
            sendButton.setClickable(true);
            sendButton.setEnabled(true);
            sendButton.setBackgroundResource(R.drawable.btn_green_bg_new);
        }else {
            sendButton.setClickable(false);
            sendButton.setEnabled(false);
            sendButton.setBackgroundResource(R.drawable.btn_green_bg_unavilable_new);
        }
    }
    @Override
    public void onSuccess() {
        loginActivity.hideSpinner();
        showToast(getString(R.string.get_check_code_success));
        // Detached before navigating and cleared, so sendCode creates a new presenter if this
        // fragment sends again.
        presenter.detachView();
        presenter = null;

        Bundle bundle = new Bundle();
        // The key "phone_num" is the one ForgetPwdFragment reads from its arguments.
        bundle.putString("phone_num",phoneEdit.getText().toString().trim());
        onCodeSent(bundle);
    }

    @Override
    public void onError(String errorMsg) {
        loginActivity.hideSpinner();
        showToast(errorMsg);
    }

    @Override
    public void showLoading() {
        loginActivity.showMessage(getString(R.string.send_check_code));
        loginActivity.showSpinner();
        phoneEdit.requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivRandomcode:
            case R.id.tvNotclear:
                refreshCode();
                break;
            case R.id.btnSendCode:
                sendCode();
                break;
        }
    }
    private void sendCode(){
        String phoneNum = phoneEdit.getText().toString().trim();
        String imgCode = codeEdit.getText().toString().trim();

        if(presenter == null){
            presenter = new GetVerifyCodePresenter(getActivity(),this);
        }
        // send
        presenter.getVerifyCode(phoneNum, codeType(), token, sessionId, imgCode);
    }

    // abstract method

    abstract void onCodeSent(Bundle bundle);

    abstract String codeType() ;
}
