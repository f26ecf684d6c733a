/*
 * Stand-in for the Tencent QQ SDK's result listener (the QQ sign-in and share service is outside
 * code that is not rebuilt here): how a sign-in or share request ends.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
