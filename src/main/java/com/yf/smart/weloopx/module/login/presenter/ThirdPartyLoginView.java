package com.yf.smart.weloopx.module.login.presenter;

/**
 * The QQ and WeChat entry screens as ThirdPartyPresenter sees them: the presenter's progress start,
 * message and progress end (onDeviceSelected, onDeviceRemoved and onRefresh) show the loading
 * dialog, a toast and hide the dialog.
 */
public interface ThirdPartyLoginView extends LoginView {

    /**
     * Implementers supply these three methods. The defaults below route the presenter's calls to
     * them, and overriding a default skips its method.
     */
    void hideLoading();

    void showErrorDialog(String msg);

    void showToastMessage(String message);

    @Override
    default void onDeviceSelected(String textMessage) {
        showErrorDialog(textMessage);
    }

    @Override
    default void onDeviceRemoved(String errorMessage) {
        showToastMessage(errorMessage);
    }

    @Override
    default void onRefresh() {
        hideLoading();
    }
}
