/*
 * Lets a user who was just logged out set a new password, and stores the returned token as a fresh
 * session. `onCreate` copies the current user's info, id and token into fields, then logs out. The
 * screen then blocks the back key and hides the title back button. `setNewPassword` checks the
 * input and sends a `ModifyPassword` request built from the saved id and token. On success it
 * writes the new token back into the saved `User.Info` and finishes with `RESULT_OK`. Only one
 * request is kept in flight; a new submit or `onDestroy` cancels the old one.
 */
package com.renbenix.camera360.login;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.camera360.login.model.ModifyPassword;
import com.renbenix.camera360.login.model.User;
import com.renbenix.camera360.login.view.EditTextWithPrompt;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.lib.os.AsyncResult;
import com.renbenix.lib.os.Fault;
import com.renbenix.lib.util.ViewUtils;
import com.renbenix.share.util.ShareModuleUtil;

import mineRio.Android.Camera360.R;

public class PGNewModifyPasswordActivity extends PGLoginBaseActivity implements
        OnClickListener {
    private ImageView mEyeImageView;
    private EditTextWithPrompt mEmailPasswordInput = null;
    /**
     * Whether the password field shows plain text; flipped by the eye icon.
     */
    private boolean mShowPassword = false;
    /**
     * The pending request, kept so a resubmit or `onDestroy` can cancel it.
     */
    private ModifyPassword mModifyPassword;
    private User.Info mUserInfo;
    /**
     * Id and token are copied before `user.logout()`, so the request can still authenticate after
     * the local session is cleared.
     */
    private String mUserId;
    private String mUserToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_modify_password);

        User user = User.create(this);
        // When the user is not valid, `finish()` only schedules closing, so `initView` still runs.
        // `mUserInfo` then stays null, and `onSuccess` handles that case.
        if (user.isValidate()) {
            mUserInfo = user.getInfo();
            mUserId = mUserInfo.userId;
            mUserToken = mUserInfo.token;
            user.logout();
        } else {
            finish();
        }
        initView();
    }

    @Override
    public void initView() {
        mRootView = findViewById(R.id.id_modify_password_root_view);
        setRootViewBackground(mRootView);

        TitleView title = (TitleView) findViewById(R.id.title_view_main);
        title.setOnTitleViewClickListener(this);
        title.setTiTleText(R.string.set_new_passowrd);
        title.hideBackBtn();

        mEmailPasswordInput = (EditTextWithPrompt) findViewById(R.id.register_password_edittext);
        mEmailPasswordInput.setTypeface(Typeface.DEFAULT);
        mEmailPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hideErrorMessage();
            }
        });

        mEyeImageView = (ImageView) findViewById(R.id.register_password_eye);
        mEyeImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the input type moves the cursor and can change the font. So the cursor
                // is put back at the end and the default typeface is set again afterwards.
                mShowPassword = mShowPassword ? false : true;
                mEyeImageView.setSelected(mShowPassword);
                Editable editable = mEmailPasswordInput.getText();
                mEmailPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT
                        | (mShowPassword ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_TEXT_VARIATION_PASSWORD));
                mEmailPasswordInput.setSelection(editable.length());
                mEmailPasswordInput.setTypeface(Typeface.DEFAULT);
            }
        });
        findViewById(R.id.id_modify_password_btn).setOnClickListener(this);

        mErrorTipText = (TextView) findViewById(R.id.id_modify_password_error_prompt_text);
        hideErrorMessage();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the only way off this screen is a successful password
        // change.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Debounce: the view is unclickable for 500 ms, so a double tap cannot start two requests.
        v.setClickable(false);
        ViewUtils.setDelayedClickable(v, true, 500);
        switch (id) {
            case R.id.id_modify_password_btn:
                setNewPassword();
                break;
        }
    }

    private void setNewPassword() {
        hideSoftwareKeyboard(mEmailPasswordInput);
        String newPassword = mEmailPasswordInput.getText().toString();
        // The checks run in order: network first, then empty, then length. The first failure shows
        // its message and stops the method.
        if (!ShareModuleUtil.hasNet(PGNewModifyPasswordActivity.this)) {
            showMessage(getString(R.string.pg_login_network_exception));
            return;
        }

        if (TextUtils.isEmpty(newPassword)) {
            showErrorMessage(getString(R.string.pg_login_password_empty));
            return;
        }

        // Accepted length is 6 to 20 characters inclusive. For example, 5 characters is rejected
        // and 20 is accepted.
        if (newPassword.length() < 6 || newPassword.length() > 20) {
            showErrorMessage(getString(R.string.pg_login_password_prompt));
            return;
        }

        // An earlier request is cancelled before a new one replaces it.
        if (mModifyPassword != null) {
            mModifyPassword.cancel(true);
        }
        mModifyPassword = new ModifyPassword(this, newPassword, mUserId, mUserToken);
        showDialog();
        mModifyPassword.get(new AsyncResult<String>() {
            @Override
            public void onError(Exception e) {
                dismissDialog();
                String message = null;
                if (e instanceof Fault) {
                    int status = ((Fault) e).getStatus();
                    message = StatusErrorCodeMessage.getServerStatusErrorMessage(
                            PGNewModifyPasswordActivity.this, status);
                }
                // Non-`Fault` exceptions, and statuses with no mapped text, fall back to a generic
                // network toast. Mapped server messages appear in the inline error view instead.
                if (TextUtils.isEmpty(message)) {
                    String messge = PGNewModifyPasswordActivity.this.getString(R.string.pg_login_network_exception);
                    showMessage(messge);
                } else {
                    showErrorMessage(message);
                }
            }

            @Override
            public void onSuccess(String token) {

                dismissDialog();
                if (null == mUserInfo) {
                    finish();
                    return;
                }

                // Clears the forgot-password flag and installs the server's new token. The info is
                // then saved as the current user.
                mUserInfo.forgetPass  = 0;
                mUserInfo.token = token;

                User user = new User(PGNewModifyPasswordActivity.this, mUserInfo);
                user.save();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        hideSoftwareKeyboard(mEmailPasswordInput);
        if (mModifyPassword != null) {
            mModifyPassword.cancel(true);
        }
        super.onDestroy();
    }
}
