/*
 * Binds a phone number to a logged-in account and hands off to `PGPhoneVerifyActivity` to confirm
 * it. `onCreate` reads the login mode and whether a password is already set before building the
 * views. The password field is shown only for accounts without a password. Text watchers, focus
 * changes and `bindPhone` all report errors through `showErrorPromptTextView`. That method records
 * the error kind in `mError`, so `hideErrorPromptTextView` can tell whether a given hide request
 * may clear the current message. A successful bind, or one particular server status, opens the
 * verify page for a result. When that result is OK, the login mode is restored if needed and the
 * screen closes.
 */
package com.renbenix.camera360.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbenix.camera360.login.i.user.ApiPhoneGetVerifyCode;
import com.renbenix.camera360.login.model.PhoneBind;
import com.renbenix.camera360.login.model.User;
import com.renbenix.camera360.login.view.CheckEmailViewGroup;
import com.renbenix.camera360.login.view.EditTextWithPrompt;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.lib.os.AsyncResult;
import com.renbenix.lib.os.Fault;
import com.renbenix.lib.util.SystemUtils;
import com.renbenix.lib.util.ViewUtils;
import com.renbenix.share.util.ShareModuleUtil;

import mineRio.Android.Camera360.R;

/**
 * 手机绑定
 */
public class PGPhoneBindActivity extends PGLoginBaseActivity implements OnClickListener {
    /**
     * Request code that marks the result coming back from the verify page.
     */
    private static final int REQUEST_CODE = 1000;
    private EditTextWithPrompt mPhoneInput;
    private EditTextWithPrompt mPasswordInput;
    private ImageView mEyeImageView;
    private Button mBindBtn;
    private BSAlertDialog mHasRegisterDialog;
    private CheckEmailViewGroup mPhoneParent;
    /**
     * Defaults to true but is replaced in `onCreate` before `initView` reads it. It decides
     * whether the password field is shown and whether `bindPhone` checks and sends a password.
     */
    private boolean mHasSetPassword = true;
    /**
     * Login mode captured at creation. It is written back after verification if the saved user's
     * mobile number no longer matches it.
     */
    private String mLoginMode;


    /**
     * Set by the eye toggle, so the next password `afterTextChanged` is treated as coming from the
     * toggle and skips validation.
     */
    private boolean mClickEye = false;
    private boolean mShowPassword = false;
    private PhoneBind mPhoneBindFuture;
    /**
     * Kind of the error now shown, with 0 meaning none yet. The values follow the Javadoc on
     * `showErrorPromptTextView`.
     */
    private int mError = 0;

    /**
     * 简单布局
     */
    @Override
    public void initView() {
        mRootView = findViewById(R.id.id_other_account_bind_phone_root_view);
        setRootViewBackground(mRootView);

        TitleView title = (TitleView) findViewById(R.id.title_view_main);
        title.setTiTleText(R.string.bind_phone_number);
        title.setOnTitleViewClickListener(this);

        mBindBtn = (Button) findViewById(R.id.id_other_account_bind_phone_bind_btn);
        mBindBtn.setOnClickListener(this);
        // The button starts disabled. The phone watcher enables it only while the number passes
        // `SystemUtils.checkPhoneNumber`.
        mBindBtn.setEnabled(false);

        mPhoneParent = (CheckEmailViewGroup) findViewById(R.id.id_other_account_bind_phone_input_parent);
        mPhoneInput = (EditTextWithPrompt) findViewById(R.id.register_email_edittext);
        mPasswordInput = (EditTextWithPrompt) findViewById(R.id.register_password_edittext);
        mPasswordInput.setTypeface(Typeface.DEFAULT);
        prepareInputListener();

        mErrorTipText = (TextView) findViewById(R.id.id_other_account_bind_phone_error_prompt_text);
        mEyeImageView = (ImageView) findViewById(R.id.register_password_eye);
        mEyeImageView.setOnClickListener(this);
        // The password section is shown only when the account has no password set.
        findViewById(R.id.id_other_account_bind_phone_password_parent).setVisibility(mHasSetPassword?View.GONE:View.VISIBLE);

        findViewById(R.id.get_phone_verify_code).setOnClickListener(this);
    }

    private void prepareInputListener() {
        mPhoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing the phone clears a phone error or a server error, but not a password
                // error. The prompt icon is reset to state 1, and the button follows the number's
                // validity.
                hideErrorPromptTextView(1);
                showPhoneCheckStatus(1);
                boolean length = SystemUtils.checkPhoneNumber(s.toString());
                mBindBtn.setEnabled(length);
            }
        });

        mPhoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The phone number is validated when the field loses focus, so the error appears
                // once the user moves on.
                if (!hasFocus) {
                    String phoneNum = mPhoneInput.getText().toString();
                    checkInputTextAndPrompt(phoneNum);
                }
            }
        });

        mPasswordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Consumes the flag that the eye toggle set, then clears it.
                if (mClickEye) {
                    mClickEye = false;
                } else {
                    String phoneNum = mPhoneInput.getText().toString();
                    boolean validate = checkInputTextAndPrompt(phoneNum);
                    // Editing the password re-checks the phone. If the phone is valid, a password
                    // or server error is cleared. If the phone is invalid,
                    // `checkInputTextAndPrompt` has already replaced the message with a phone
                    // error.
                    if (validate && (mError == 2 || mError == 3)) {
                        hideErrorPromptTextView(2);
                    }
                }
            }
        });
    }

    /**
     * Returns true only for a non-empty number that passes `SystemUtils.checkPhoneNumber`.
     * Otherwise it shows a kind-1 error and returns false.
     */
    private boolean checkInputTextAndPrompt(String phoneNum){
        if (TextUtils.isEmpty(phoneNum)) {
            showErrorPromptTextView(getString(R.string.pg_login_email_empty), 1);
            return false;
        } else if (!SystemUtils.checkPhoneNumber(phoneNum)) {
            showErrorPromptTextView(getResources().getString(R.string.pg_login_email_format_error), 1);
            return false;
        }
        return true;
    }

    private void showPhoneCheckStatus(int status) {
        mPhoneParent.changePromptIconState(status);
    }

    /**
     * @param error <br>
     *              1 手机号码有误<br>
     *              2 密码格式不正确<br>
     *              3 其他错误<br>
     */
    private void showErrorPromptTextView(String errorMessage, int error) {
        mError = error;
        if (mError == 1) {
            // Phone errors also switch the input's prompt icon to state 4.
            showPhoneCheckStatus(4);
        }
        showErrorMessage(errorMessage);
    }

    /**
     * @param error <br>
     *              1 手机号码有误<br>
     *              2 密码格式不正确<br>
     *              3 其他错误<br>
     */
    private void hideErrorPromptTextView(int error) {
        // A phone hide request does not clear a password error, and a password hide request does
        // not clear a phone error. A server error (3) is cleared by any hide request. For example,
        // with `mError` 1 a call with 2 returns early, while with `mError` 3 it hides the message.
        if ((mError == 1 && error == 2) || (mError == 2 && error == 1)) {
            return;
        }
        hideErrorMessage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_phone_bind);
        User user = User.create(this);
        // Binding requires a logged-in user. Otherwise the activity throws before any view is set
        // up.
        if (user.isLogin()) {
            User.Info info = user.getInfo();
            mLoginMode = info.loginmode;
            // Both fields must be set before `initView`, which reads `mHasSetPassword`.
            mHasSetPassword = (info.setPass == 1);
        } else {
            throw new RuntimeException("用户没有登录，不能够进行绑定操作");
        }
        initView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The clicked view is disabled for 500 ms to debounce repeated taps.
        v.setClickable(false);
        ViewUtils.setDelayedClickable(v, true, 500);
        switch (id) {
            case R.id.id_other_account_bind_phone_bind_btn:
                hideErrorMessage();
                bindPhone();
                break;
            case R.id.register_password_eye:
                mClickEye = true;
                // Same show/hide toggle as the modify-password screen. `mClickEye` is set first so
                // the password watcher skips its checks.
                mShowPassword = mShowPassword ? false : true;
                mEyeImageView.setSelected(mShowPassword);
                Editable editable = mPasswordInput.getText();
                mPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT
                        | (mShowPassword ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_TEXT_VARIATION_PASSWORD));
                mPasswordInput.setSelection(editable.length());
                mPasswordInput.setTypeface(Typeface.DEFAULT);
                break;
            case R.id.get_phone_verify_code:
                ApiPhoneGetVerifyCode api = new ApiPhoneGetVerifyCode(this,"13800000000");
                // On success the button's text is replaced with the returned `verifyCode`. A
                // failure is logged and shown as a toast.
                api.get(new AsyncResult<ApiPhoneGetVerifyCode.RealyResponse>() {
                    @Override
                    public void onSuccess(ApiPhoneGetVerifyCode.RealyResponse result) {
                        Button btn = (Button)findViewById(R.id.get_phone_verify_code);
                        btn.setText(result.data.verifyCode);
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.i("test","exception:" + e.toString());
                        showMessage("获取手机验证码失败");
                    }
                });
                break;
        }
    }

    private void bindPhone() {
        hideSoftwareKeyboard( mPhoneInput);
        // Checks run in this order: network, empty phone, phone format, then the password only
        // when none is set yet. Password length must be 6 to 20 inclusive.
        if(!ShareModuleUtil.hasNet(PGPhoneBindActivity.this)) {
            showMessage(getString(R.string.pg_login_network_exception));
            return;
        }

        String phoneNum = mPhoneInput.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            showErrorPromptTextView(getString(R.string.pg_login_phone_number_empty), 1);
            return;
        }

        if (!SystemUtils.checkPhoneNumber(phoneNum)) {
            showErrorPromptTextView(getString(R.string.pg_login_phone_number_format_error), 1);
            return;
        }

        String password = mPasswordInput.getText().toString();
        if (!mHasSetPassword) {
            if (TextUtils.isEmpty(password)) {
                showErrorPromptTextView(getString(R.string.pg_login_password_empty), 2);
                return;
            }

            if (password.length() < 6 || password.length() > 20) {
                showErrorPromptTextView(getString(R.string.pg_login_password_prompt), 2);
                return;
            }
        }

        // Any earlier bind request is cancelled before the new one is stored.
        if (mPhoneBindFuture != null) {
            mPhoneBindFuture.cancel(true);
        }

        // Accounts without a password send the new password along with the number. Other accounts
        // send only the number.
        if (!mHasSetPassword) {
            mPhoneBindFuture = new PhoneBind(this, phoneNum, password);
        } else {
            mPhoneBindFuture = new PhoneBind(this, phoneNum);
        }
        showDialog();
        mPhoneBindFuture.get(new AsyncResult<Void>() {
            @Override
            public void onError(Exception e) {
                dismissDialog();
                // The error kind is set to server error (3) before branching, so a later phone or
                // password edit can clear the message.
                mError = 3;
                String message = null;
                // `status` stays 0 for non-`Fault` exceptions, so they always reach the generic
                // fallback branch.
                int status = 0;
                if (e instanceof Fault) {
                    status = ((Fault) e).getStatus();
                    message = StatusErrorCodeMessage.getServerStatusErrorMessage(
                            PGPhoneBindActivity.this, status);
                }

                // Some statuses get special handling: two open the already-registered dialog, one
                // shows the verify-limit dialog, and one goes to the verify page as on success.
                // Any other status shows its mapped text inline, or a network toast when no text
                // is mapped.
                if (status == 10541 || status == 10542) {
                    createHasRegisterDialog();
                } else if (status == 10540) {
                    showVerifyNumberLimitDialog();
                } else if (status == 10543) {
                    gotoVerifyPage();
                } else {
                    if (TextUtils.isEmpty(message)) {
                        String messge = PGPhoneBindActivity.this.getString(R.string.pg_login_network_exception);
                        showMessage(messge);
                    } else {
                        showErrorPromptTextView(message, 3);
                    }
                }
            }

            @Override
            public void onSuccess(Void result) {
                dismissDialog();
                gotoVerifyPage();
            }
        });
    }

    private void createHasRegisterDialog() {
        // A new dialog is built only when none is showing, so repeated errors do not stack
        // dialogs. The dialog can be closed only through its button.
        if (null == mHasRegisterDialog || !mHasRegisterDialog.isShowing()) {
            mHasRegisterDialog = BSDialogUtils.showDialogNoTitle(this,
                    R.string.pg_login_phone_number_exist_other,
                    R.string.share_ok,
                    -999,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, null);
            mHasRegisterDialog.setCancelable(false);
            mHasRegisterDialog.setCanceledOnTouchOutside(false);
            mHasRegisterDialog.setOrientation(LinearLayout.HORIZONTAL, false);
            mHasRegisterDialog.show();
        }
    }

    private void gotoVerifyPage() {
        // The number is read from the field at the moment of navigation, not from the request.
        String phoneNum = mPhoneInput.getText().toString();
        Intent intent = new Intent(PGPhoneBindActivity.this, PGPhoneVerifyActivity.class);
        intent.putExtra("phoneNumber", phoneNum);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the verify page is handled; `super` still runs for every result.
        if (REQUEST_CODE == requestCode && RESULT_OK == resultCode) {
            // The user is loaded again here to read the info as stored after verification.
            User user = User.create(this);
            User.Info info = user.getInfo();
            // If the stored mobile differs from the login mode captured at start, the old login
            // mode is written back and saved.
            if (!mLoginMode.equals(info.mobile)) {
                info.loginmode = mLoginMode;
                user.save();
            }
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Pending prompt messages on the phone input group are cancelled, then any in-flight bind
        // request is cancelled too.
        mPhoneParent.cancelAllMessage();
        hideSoftwareKeyboard(mPhoneInput);
        if (mPhoneBindFuture != null) {
            mPhoneBindFuture.cancel(true);
        }
        super.onDestroy();
    }
}
