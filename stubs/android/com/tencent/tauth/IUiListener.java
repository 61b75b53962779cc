/* Stand-in for the Tencent (QQ) SDK's IUiListener: told how a QQ call ended. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
