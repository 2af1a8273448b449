/*
 * Provides the registration version of the screen that requests a verification code; binding its
 * views and sending the code are handled in BaseRandomCodeFragment. This subclass adds a link back
 * to login, reports code type "1" to the base class, and moves the host from the code step to the
 * REGISTER step once the base class reports that the code was sent.
 */
package com.yf.smart.weloopx.module.login.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.login.activity.LoginView;

public class RegisterGetRandomCodeFragment extends BaseRandomCodeFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_register_getrandomcode, container, false);
        bindViews(root);
        root.findViewById(R.id.tv_click_login).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own views first; this override only adds the login link.
        super.onClick(view);
            switch (view.getId()) {
            case R.id.tv_click_login:
                ((LoginView) getActivity()).switchStep(LoginView.LoginStep.REGISTER_GET_RANDOMCODE, LoginView.LoginStep.LOGIN, null);
                break;
            }
    }

    @Override
    void onCodeSent(Bundle bundle) {
        // The bundle from the base class is passed unchanged with the REGISTER step to the host,
        // which uses loginActivity from the base class.
        loginActivity.switchStep(LoginView.LoginStep.REGISTER_GET_RANDOMCODE, LoginView.LoginStep.REGISTER, bundle);
    }

    @Override
    String codeType() {
        return "1";
    }

}
