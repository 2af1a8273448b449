// Stand-in for QQ open SDK's IUiListener: receives the answer of the QQ service.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
