/*
 * Lets a phone-registered user add an email address. It checks the input, sends a `PhoneBindEmail`
 * request, and closes on success. `phoneBindEmail` cancels any earlier request before starting a
 * new one, and `onDestroy` cancels whatever is still pending. Server errors appear in the inline
 * tip text view. When no message can be derived, a network toast is shown instead.
 */
package com.renbenix.camera360.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.login.model.PhoneBindEmail;
import com.renbenix.camera360.login.view.EditTextWithPrompt;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.lib.os.AsyncResult;
import com.renbenix.lib.os.Fault;
import com.renbenix.lib.util.SystemUtils;
import com.renbenix.share.util.ShareModuleUtil;

import mineRio.Android.Camera360.R;

/**
 * 手机绑定邮箱
 */
public class PGPhoneBindEmailActivity extends PGLoginBaseActivity implements OnClickListener {
    private EditTextWithPrompt mEmailInput;
    /**
     * The pending request, kept so a resubmit or `onDestroy` can cancel it.
     */
    private PhoneBindEmail mPhoneBindEmailFuture;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_phone_bind_email);
        initView();
    }

    @Override
    public void initView() {
        mRootView = findViewById(R.id.id_phone_bind_email_root_view);
        setRootViewBackground(mRootView);

        TitleView title = (TitleView) findViewById(R.id.title_view_main);
        title.setTiTleText(R.string.bind_email);
        title.setOnTitleViewClickListener(this);

        mEmailInput = (EditTextWithPrompt) findViewById(R.id.register_email_edittext);
        mErrorTipText = (TextView) findViewById(R.id.id_phone_bind_email_tip);
        hideErrorMessage();
        findViewById(R.id.id_phone_bind_email_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.id_phone_bind_email_btn:
                // The old tip is cleared first, so only errors from this attempt are shown.
                hideErrorMessage();
                phoneBindEmail();
                break;
        }
    }

    private void phoneBindEmail() {
        hideSoftwareKeyboard(mEmailInput);
        // Checks run in this order: network, empty input, then email format. The first failure
        // shows its message and stops.
        if (!ShareModuleUtil.hasNet(PGPhoneBindEmailActivity.this)) {
            showMessage( getString(R.string.pg_login_network_exception));
            return;
        }

        String email = mEmailInput.getText().toString();
        if (TextUtils.isEmpty(email)) {
            showErrorMessage(getString(R.string.pg_login_email_empty));
            return;
        }

        if (!SystemUtils.checkEmailFormat(email)) {
            showErrorMessage(getString(R.string.pg_login_email_format_error));
            return;
        }

        if (null != mPhoneBindEmailFuture) {
            mPhoneBindEmailFuture.cancel(true);
        }
        mPhoneBindEmailFuture = new PhoneBindEmail(this, email);
        showDialog();
        mPhoneBindEmailFuture.get(new AsyncResult<Void>() {
            @Override
            public void onSuccess(Void result) {
                // The bind statistic is recorded with `false` before the dialog closes and the
                // screen finishes.
                UmengStatistics.Setting.settingCountBind(false);
                dismissDialog();
                finish();
            }

            @Override
            public void onError(Exception e) {
                dismissDialog();
                String message = null;
                if (e instanceof Fault) {
                    int status = ((Fault) e).getStatus();
                    // This status has its own message string. Other statuses go through the shared
                    // mapping, and non-`Fault` errors keep `message` null.
                    if (status == 10518) {
                        message = getString(R.string.phone_bind_email_error_10518);
                    } else {
                        message = StatusErrorCodeMessage.getServerStatusErrorMessage(
                                PGPhoneBindEmailActivity.this, status);
                    }
                }

                // An empty message leads to a generic network toast. Otherwise the message goes to
                // the inline tip.
                if (TextUtils.isEmpty(message)) {
                    String messge = PGPhoneBindEmailActivity.this.getString(R.string.pg_login_network_exception);
                    showMessage(messge);
                } else {
                    showErrorMessage(message);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        hideSoftwareKeyboard( mEmailInput);
        if (null != mPhoneBindEmailFuture) {
            mPhoneBindEmailFuture.cancel(true);
        }
        super.onDestroy();
    }
}
