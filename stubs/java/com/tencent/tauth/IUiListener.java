// Stand-in for the Tencent QQ Connect SDK's IUiListener: only the members this SDK calls.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
