/*
 * Lets the user request a password-reset email: the address comes from saved state or an intent
 * extra, is prefilled into the input field, and on button click is checked for emptiness and
 * format before a FindPassword request runs behind a blocking progress dialog. Success finishes
 * the activity with RESULT_OK; failure shows either a server status message inline or a network
 * toast. Only one request is kept in mFindPassword, and a new submit or onDestroy cancels it.
 */
package com.renbenix.camera360.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.renbenix.camera360.login.model.FindPassword;
import com.renbenix.camera360.login.view.EditTextWithPrompt;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.lib.os.AsyncResult;
import com.renbenix.lib.os.Fault;
import com.renbenix.lib.util.SystemUtils;
import com.renbenix.lib.util.ViewUtils;

import mineRio.Android.Camera360.R;

public class PGEmailFindPasswordActivity extends PGLoginBaseActivity implements View.OnClickListener {

    /**
     * Email handed in at creation; onCreate sets it before initView, which uses it to prefill the
     * field.
     */
    private String mEmail = null;

    private EditTextWithPrompt mEmailInputText = null;

    /**
     * The latest reset request, kept so a repeated submit or onDestroy can cancel it.
     */
    private FindPassword mFindPassword;

    /**
     * 发送email修改密码
     *
     * @param context
     */
    private void sendResetEmail(Context context) {
        String email = this.mEmailInputText.getText().toString();

        // Validation errors go to the inline error text and stop before any request is made or any
        // dialog is shown.
        if (TextUtils.isEmpty(email)) {
            showErrorMessage(getString(R.string.pg_login_email_empty));
            return;
        }

        if (!SystemUtils.checkEmailFormat(email)) {
            showErrorMessage(getString(R.string.pg_login_email_format_error));
            return;
        }

        // A previous request still running is cancelled so only the newest one reports back.
        if (mFindPassword != null) {
            mFindPassword.cancel(true);
        }

        mFindPassword = new FindPassword(context, email);
        showDialog();
        mFindPassword.get(new AsyncResult<Void>() {
            @Override
            public void onError(Exception e) {
                dismissDialog();
                String message = null;
                // Only a Fault carries a server status; its mapped message is shown inline, while
                // other exceptions, or a status with no mapped text, fall back to a generic
                // network-error toast.
                final String errorDialogMessage = (e instanceof Fault) ? StatusErrorCodeMessage
                        .getServerStatusErrorMessage(PGEmailFindPasswordActivity.this,
                                ((Fault) e).getStatus()) : null;
                if (TextUtils.isEmpty(errorDialogMessage)) {
                    message = getString(R.string.pg_login_network_exception);
                    showMessage(message);
                } else {
                    message = errorDialogMessage;
                    showErrorMessage(message);
                }
            }

            @Override
            public void onSuccess(Void unused) {
                dismissDialog();
                // RESULT_OK tells the calling screen the request succeeded before this one closes.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void initView() {
        this.mRootView = findViewById(R.id.id_find_password_root_view);
        this.setRootViewBackground(this.mRootView);

        final TitleView title = (TitleView) this.findViewById(R.id.title_view_main);
        title.setTiTleText(R.string.cloud_native_find_password);
        title.setOnTitleViewClickListener(this);

        this.mErrorTipText = (TextView) this.findViewById(R.id.id_find_password_error_prompt_text);

        this.hideErrorMessage();

        this.mEmailInputText = (EditTextWithPrompt) this.findViewById(R.id.id_find_password_input_text);
        // Any edit clears a stale error so it does not linger while the user corrects the address.
        this.mEmailInputText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                hideErrorMessage();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        this.findViewById(R.id.id_find_password_btn).setOnClickListener(this);

        // The cursor is placed after the prefilled text so typing continues at the end.
        if (!TextUtils.isEmpty(this.mEmail)) {
            this.mEmailInputText.setText(mEmail);
            this.mEmailInputText.setSelection(mEmail.length());
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // The clicked view is disabled and re-enabled 500 ms later so a double tap cannot start
        // two requests.
        view.setClickable(false);
        ViewUtils.setDelayedClickable(view, true, 500);

        switch(viewId) {
            case R.id.id_find_password_btn:
                this.hideSoftwareKeyboard(this.mEmailInputText);
                this.sendResetEmail(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_find_password);

        // Saved state wins over the intent extra, so a recreated activity keeps the address that
        // was in the field.
        if (savedInstanceState != null) {
            this.mEmail = savedInstanceState.getString("email");
        } else {
            Intent intent = this.getIntent();
            if (intent != null) {
                this.mEmail = intent.getStringExtra("email");
            }
        }

        this.initView();
    }

    @Override
    protected void onDestroy() {
        this.hideSoftwareKeyboard(this.mEmailInputText);
        // The pending request is cancelled and its dialog dismissed before the base class tears
        // down.
        if (mFindPassword != null) {
            mFindPassword.cancel(true);
            dismissDialog();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String email = this.mEmailInputText.getText().toString();
        // If the field is empty the originally supplied email is saved instead, so after
        // recreation the field is prefilled with it again.
        if (TextUtils.isEmpty(email) && !TextUtils.isEmpty(this.mEmail)) {
            email = this.mEmail;
        }
        outState.putString("email", email);
    }

}
