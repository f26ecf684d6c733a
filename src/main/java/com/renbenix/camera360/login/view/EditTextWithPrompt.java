package com.renbenix.camera360.login.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.renbenix.lib.util.SystemUtils;

/**
 * Input of the login screens that reports to its screen: typing clears the account prompt and the
 * check icon, and leaving a well-formed account hands it to the screen's check. Without listeners
 * it is a plain EditText.
 */
public class EditTextWithPrompt extends EditText {

    /**
     * The screen's error line and check icon. Error kinds: 1 account, 2 password, 3 other.
     */
    public interface HideErrorPromptListener {
        void showErrorPromptTextView(String promptText, int error);

        void hideErrorPromptTextView(int error);

        void showEmailCheckStatus(int status);
    }

    /**
     * The account kind the screen takes: 0 phone or email, 1 email, 2 phone.
     */
    public interface IRegisterWay {
        int getRegisterWay();
    }

    /**
     * Checks a well-formed account, for example whether it is already registered.
     */
    public interface ICheckInput {
        void checkInputText(String accountName);
    }

    private HideErrorPromptListener mHideErrorPromptListener;
    private IRegisterWay mRegisterWay;
    private ICheckInput mCheckInput;

    public EditTextWithPrompt(Context context) {
        super(context);
    }

    public EditTextWithPrompt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithPrompt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHideErrorPromptListener(HideErrorPromptListener listener) {
        mHideErrorPromptListener = listener;
    }

    public void setRegisterWayListener(IRegisterWay registerWay) {
        mRegisterWay = registerWay;
    }

    public void setCheckInutListener(ICheckInput checkInput) {
        mCheckInput = checkInput;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Called from the super constructor too, before the listener is set.
        if (mHideErrorPromptListener != null) {
            mHideErrorPromptListener.hideErrorPromptTextView(1);
            mHideErrorPromptListener.showEmailCheckStatus(CheckEmailViewGroup.STATE_HIDE);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused && mCheckInput != null) {
            String text = getText().toString();
            if (isWellFormed(text)) {
                mCheckInput.checkInputText(text);
            }
        }
    }

    private boolean isWellFormed(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        int way = mRegisterWay == null ? 0 : mRegisterWay.getRegisterWay();
        if (way == 1) {
            return SystemUtils.checkEmailFormat(text);
        } else if (way == 2) {
            return SystemUtils.checkPhoneNumber(text);
        }
        return SystemUtils.checkEmailFormat(text) || SystemUtils.checkPhoneNumber(text);
    }
}
