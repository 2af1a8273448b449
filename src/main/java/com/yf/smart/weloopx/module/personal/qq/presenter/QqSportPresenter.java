/*
 * A thin bridge between the QQ sport screen and the QQ authorization code: binding changes run as
 * action objects, while the bound state is read directly from QqAuthStore.
 */
package com.yf.smart.weloopx.module.personal.qq.presenter;

import com.yf.smart.weloopx.module.base.common.NetworkHelper;
import com.yf.smart.weloopx.module.personal.qq.action.LoadQqAuthAction;
import com.yf.smart.weloopx.module.personal.qq.action.RequestQqAuthAction;
import com.yf.smart.weloopx.module.personal.qq.action.UnbindQqHealthAction;

public class QqSportPresenter extends NetworkHelper{

    public void unauthorize() {
        new UnbindQqHealthAction().execute();
    }

    public void authorize() {
        new RequestQqAuthAction().execute();
    }

    public void refreshState() {
        LoadQqAuthAction.getInstance().startLoad();
    }

    public boolean isQqBound() {
        return QqAuthStore.getInstance().isBound();
    }
}
