/*
 * Forgot-password version of the image-code screen. It inflates its own layout, binds the shared
 * views and requests codes of type "2". Once a code is sent, it switches from
 * FORGETPWD_GET_RANDOMCODE to FORGETPWD, carrying the phone-number bundle.
 */
package com.yf.smart.weloopx.module.login.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.login.activity.LoginView;

public class RandomCodeFragment extends BaseRandomCodeFragment{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgetpwd_getrandomcode, container, false);
        bindViews(view);
        return view;
    }

    @Override
    void onCodeSent(Bundle bundle) {
        loginActivity.switchStep(LoginView.LoginStep.FORGETPWD_GET_RANDOMCODE,LoginView.LoginStep.FORGETPWD,bundle);
    }

    @Override
    String codeType() {
        return "2";
    }
}
