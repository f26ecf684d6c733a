/*
 * Runs a sign-up screen that registers an account by phone number or by email, switching between
 * the two with a 3D flip of the toggle text. Button clicks go through checkPhone or registerEmail,
 * which validate the fields and report problems via showErrorPromptTextView, tagging each with a
 * slot (1 account field, 2 password field, 3 other server errors) that hideErrorPromptTextView
 * later consults. Email sign-up runs an EmailRegister future and finishes with a result on
 * success. Phone sign-up first asks for confirmation in a dialog, then runs PhoneRegister and
 * hands off to a verify or login screen; an OK result from that screen finishes this one too. The
 * mIsAnimation flag is shared state that mutes error and status display while the flip runs and
 * while initView first fills the fields.
 */
package com.renbenix.camera360.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.login.i.user.ApiDeletePhoneUser;
import com.renbenix.camera360.login.i.user.ApiPhoneGetVerifyCode;
import com.renbenix.camera360.login.model.EmailRegister;
import com.renbenix.camera360.login.model.PhoneRegister;
import com.renbenix.camera360.login.view.CheckEmailViewGroup;
import com.renbenix.camera360.login.view.EditTextWithPrompt;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.lib.os.AsyncFutureAdapter;
import com.renbenix.lib.os.AsyncResult;
import com.renbenix.lib.os.Fault;
import com.renbenix.lib.util.SystemUtils;
import com.renbenix.lib.util.ViewUtils;
import com.renbenix.share.util.ShareModuleUtil;

import mineRio.Android.Camera360.R;

public class PGRegisterActivity extends PGLoginBaseActivity implements View.OnClickListener, EditTextWithPrompt
        .HideErrorPromptListener, Rotate3dAnimation.InterpolatedTimeListener, EditTextWithPrompt.IRegisterWay,
        EditTextWithPrompt.ICheckInput {
    /**
     * Shared by every startActivityForResult call here, so onActivityResult treats an OK from the
     * verify screen and from the login screen the same way.
     */
    private static final int REQUEST_CODE = 1000;
    private EditTextWithPrompt mEmailInput; // email input edit text view.
    private EditTextWithPrompt mEmailPasswordInput; // email password input edit text view.
    private EmailRegister mEmailRegisterFuture; // register future.
    private boolean mClickEye = false; // record click eye image mShowPassword position.
    private boolean mShowPassword = false; // show the password position in email password edit text.
    private ImageView mEyeImageView; // the eye image view.
    private PhoneRegister mPhoneREgisterFuture;
    private CheckEmailViewGroup mCheckEmailViewGroup; // check email view group.
    private AsyncFutureAdapter mCheckFutrue; // email check future.
    private boolean mIsCheckAccount = false; // is check the account now.
    /**
     * Slot of the error currently shown: 0 none, 1 account field, 2 password field, 3 server
     * message; set in showErrorPromptTextView and read by hideErrorPromptTextView and the password
     * watcher.
     */
    private int mError = 0; // has error now.
    /**
     * Taken from the launching intent or the saved state and handed back unchanged in the result
     * of returnResultFinish; -999 is the default when no extra is present.
     */
    private int mEffectPosition = -999; // pholife resource position.
    /**
     * Armed by a click on the way toggle and cleared in interpolatedTime after the fields are
     * reset once, so the reset happens a single time per flip.
     */
    private boolean mCanChangeText;
    /**
     * Starts true so the field clearing in initView cannot raise prompts; initView sets it false
     * at its end, and the flip listener toggles it around each animation.
     */
    private boolean mIsAnimation = true;
    private TextView mRegisterWayText;
    /**
     * 1 means email sign-up, 2 means phone sign-up; the mainland check in initView picks the
     * starting value and the toggle click flips it.
     */
    private int mRegisterWay = 2;
    private boolean mIsMainLandUser = true;
    /**
     * Holds at most one prompt dialog; each create method cancels a still-showing one before
     * replacing it, so dialogs never stack.
     */
    private BSAlertDialog mPromptDialog;
    /**
     * Makes the focus check below run only on the first time the password field gains focus in
     * this activity's life.
     */
    private boolean mOnceFocus = false;

    /**
     * password input focus change listener.
     */
    private void preparePasswordListener() {
        // On the first focus of the password field, checks the account field already typed, unless
        // a flip is running or an error is already on screen, so a bad account is flagged as soon
        // as the user moves on.
        mEmailPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View passwordView, boolean isFocused) {
                if (isFocused && !mOnceFocus) {
                    mOnceFocus = true;
                    if (!mIsAnimation && !(getErrorTipVisibility() == View.VISIBLE)) {
                        String emailText = mEmailInput.getText().toString();
                        checkInputTextAndPrompt(emailText);
                        return;
                    }
                }
            }
        });

        mEmailPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits made while animating, such as the clearing done by resetRegisterData
                // mid-flip, are ignored.
                if (!mIsAnimation) {
                    // An eye click sets this flag, so the first text change that follows it is
                    // consumed here and skipped without validation.
                    if (mClickEye) {
                        mClickEye = false;
                        return;
                    }

                    String emailText = mEmailInput.getText().toString();
                    // Re-validates the account field, not the password, on each password edit; a
                    // failure posts a slot 1 error.
                    boolean isSuccess = checkInputTextAndPrompt(emailText);
                    // If the account is valid and the shown error is a password or server one, it
                    // is cleared; with mError 2 or 3 the guard in hideErrorPromptTextView lets
                    // errorID 2 through.
                    if (isSuccess && (mError == 2 || mError == 3)) {
                        hideErrorPromptTextView(2);
                        return;
                    }
                }
            }
        });
    }

    private void checkEmailValidate(String account) {
    }

    /**
     * Returns true only when the text is non-empty and matches the format of the current way
     * (email for 1, phone number otherwise); each failure posts a slot 1 error first, with an
     * empty-field or bad-format message chosen by mRegisterWay.
     */
    private boolean checkInputTextAndPrompt(String inputText) {
        String errorMessage;
        if (TextUtils.isEmpty(inputText)) {
            if (mRegisterWay == 1) {
                errorMessage = getResources().getString(R.string.pg_login_email_empty);
            } else {
                errorMessage = getResources().getString(R.string.pg_login_phone_number_empty);
            }
            showErrorPromptTextView(errorMessage, 1);
            return false;
        }

        boolean checkSuccess = true;

        if (mRegisterWay == 1) {
            if (!SystemUtils.checkEmailFormat(inputText)) {
                checkSuccess = false;
                errorMessage = getResources().getString(R.string.pg_login_email_format_error);
                showErrorPromptTextView(errorMessage, 1);
            }
        } else {
            if (!SystemUtils.checkPhoneNumber(inputText)) {
                checkSuccess = false;
                errorMessage = getResources().getString(R.string.pg_login_phone_number_format_error);
                showErrorPromptTextView(errorMessage, 1);
            }
        }

        return checkSuccess;
    }

    private void checkPhone() {
        // The network check comes first, so offline users get a message before any field is
        // validated.
        if (!ShareModuleUtil.hasNet(this)) {
            String errorMsg = getString(R.string.pg_login_network_exception);
            showMessage(errorMsg);
            return;
        }

        // The phone number is read from the shared account field, which holds either an email or a
        // phone number depending on mRegisterWay.
        String phone = mEmailInput.getText().toString();
        String password = mEmailPasswordInput.getText().toString();
        String errorMsg;

        if (TextUtils.isEmpty(phone)) {
            UmengStatistics.Personal.personalRegisterErrorTips(1);
            errorMsg = getString(R.string.pg_login_phone_number_empty);
            showErrorPromptTextView(errorMsg, 1);
            // Status 4 is passed to the check icon group next to the account field after each
            // account error, as showErrorPromptTextView also does for slot 1.
            showEmailCheckStatus(4);
            return;
        }

        if (!SystemUtils.checkPhoneNumber(phone)) {
            errorMsg = getString(R.string.pg_login_phone_number_format_error);
            showErrorPromptTextView(errorMsg, 1);
            showEmailCheckStatus(4);
            return;
        }

        if (TextUtils.isEmpty(password)) {
            errorMsg = getString(R.string.pg_login_password_empty);
            showErrorPromptTextView(errorMsg, 2);
            return;
        }

        // Password length must be 6 to 20 inclusive: a 5-character password is rejected here, a
        // 20-character one passes.
        if (password.length() < 6 || password.length() > 20) {
            errorMsg = getString(R.string.pg_login_password_prompt);
            showErrorPromptTextView(errorMsg, 2);
            UmengStatistics.Personal.personalRegisterErrorTips(0);
            return;
        }

        // Passing every check only opens the confirmation dialog; the actual request starts in
        // registerPhone when the user confirms.
        hideSoftwareKeyboard(mEmailInput);
        createSmsVerifyDialog();
    }

    /**
     * Apply 3d rotation animation.
     *
     * @param from The start angle.
     * @param to   The end angle.
     */
    private void applyRotation(View view, float from, float to) {
        // Pivots at the view's center, e.g. a 200x60 view turns around (100, 30), with 310 as the
        // depth value passed to Rotate3dAnimation.
        float centerX = view.getWidth() / 2.0f;
        float centerY = view.getHeight() / 2.0f;
        final Rotate3dAnimation rotation = new Rotate3dAnimation(from, to, centerX, centerY, 310.0f, false);
        rotation.setDuration(300);
        // Fill-after keeps the view at its final angle once the 300 ms run ends.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the flag at the end re-enables validation, error prompts and status
                // icons that are muted during the flip.
                mIsAnimation = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                mIsAnimation = true;
            }
        });

        // Feeds progress to interpolatedTime so the fields can be swapped halfway through the
        // turn.
        rotation.setInterpolatedTimeListener(this);
        view.startAnimation(rotation);
    }

    /**
     * Shown for status 10541 from phone sign-up; confirming opens the login screen pre-filled with
     * the typed number and password and with loginDirect true, while the other button only
     * dismisses.
     */
    private void createHasRegisterDialog() {
        final String phone = mEmailInput.getText().toString();
        final String password = mEmailPasswordInput.getText().toString();
        if (mPromptDialog != null && mPromptDialog.isShowing()) {
            mPromptDialog.cancel();
        }
        mPromptDialog = BSDialogUtils.showDialogNoTitle(this, R.string.pg_login_phone_number_exist, R.string
                .pg_login_good, R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(PGRegisterActivity.this, PGNewLoginActivity.class);
                intent.putExtra("phoneNumber", phone);
                intent.putExtra("phonePassword", password);
                intent.putExtra("loginDirect", true);
                PGRegisterActivity.this.startActivityForResult(intent, REQUEST_CODE);
            }

        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });

        // The dialog cannot be dismissed by back or an outside touch, only through its buttons;
        // the other prompt dialogs here are set up the same way.
        mPromptDialog.setCancelable(false);
        mPromptDialog.setCanceledOnTouchOutside(false);
        mPromptDialog.setOrientation(LinearLayout.HORIZONTAL, false);
        mPromptDialog.show();
    }

    /**
     * Shown for status 10542; it offers one listener, which opens the login screen with the number
     * only and loginDirect false, so the password is not forwarded.
     */
    private void createRegisterDialogOther() {
        final String phone = mEmailInput.getText().toString();
        if (mPromptDialog != null && mPromptDialog.isShowing()) {
            mPromptDialog.cancel();
        }
        mPromptDialog = BSDialogUtils.showDialogNoTitle(this, R.string.pg_login_phone_number_exist_again, -999,
                R.string.pg_login_good, null, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(PGRegisterActivity.this, PGNewLoginActivity.class);
                        intent.putExtra("phoneNumber", phone);
                        intent.putExtra("loginDirect", false);
                        PGRegisterActivity.this.startActivityForResult(intent, REQUEST_CODE);
                    }

                });

        mPromptDialog.setCancelable(false);
        mPromptDialog.setCanceledOnTouchOutside(false);
        mPromptDialog.setOrientation(LinearLayout.HORIZONTAL, false);
        mPromptDialog.show();
    }

    /**
     * Asks the user to confirm the number, which is formatted into the prompt text; only the
     * confirm button leads on to registerPhone.
     */
    private void createSmsVerifyDialog() {
        final String phone = mEmailInput.getText().toString();
        final String password = mEmailPasswordInput.getText().toString();
        if (mPromptDialog != null && mPromptDialog.isShowing()) {
            mPromptDialog.cancel();
        }

        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                registerPhone();
            }

        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        };

        mPromptDialog = BSDialogUtils.showDialog(this, getString(R.string.pg_login_confirm_phone_number),
                getString(R.string.pg_login_sms_verification_code_prompt, phone), R.string.pg_login_good, R.string
                        .cancel, confirmListener, cancelListener);
        mPromptDialog.setOrientation(LinearLayout.HORIZONTAL, false);
        mPromptDialog.setCanceledOnTouchOutside(false);
        mPromptDialog.setCancelable(false);
        mPromptDialog.show();
    }

    private void registerEmail(Context context) {
        // Runs the same gate as checkPhone: network, empty account, format, empty password, then
        // the 6 to 20 length rule, each stopping with its own prompt.
        if (!ShareModuleUtil.hasNet(context)) {
            String errorMsg = getString(R.string.pg_login_network_exception);
            showMessage(errorMsg);
            return;
        }

        String email = mEmailInput.getText().toString();
        String password = mEmailPasswordInput.getText().toString();
        String errorMsg;
        if (TextUtils.isEmpty(email)) {
            UmengStatistics.Personal.personalRegisterErrorTips(1);
            errorMsg = getString(R.string.pg_login_email_empty);
            showErrorPromptTextView(errorMsg, 1);
            showEmailCheckStatus(4);
            return;
        }

        if (!SystemUtils.checkEmailFormat(email)) {
            errorMsg = getString(R.string.pg_login_email_format_error);
            showErrorPromptTextView(errorMsg, 1);
            showEmailCheckStatus(4);
            return;
        }

        if (TextUtils.isEmpty(password)) {
            errorMsg = getString(R.string.pg_login_password_empty);
            showErrorPromptTextView(errorMsg, 2);
            return;
        }

        if (password.length() < 6 || password.length() > 20) {
            errorMsg = getString(R.string.pg_login_password_prompt);
            showErrorPromptTextView(errorMsg, 2);
            UmengStatistics.Personal.personalRegisterErrorTips(0);
            return;
        }
        hideSoftwareKeyboard(mEmailInput); // hide software keyboard.

        // A request still in flight is cancelled before a new one starts, so only the latest
        // future delivers a result.
        if (mEmailRegisterFuture != null) {
            mEmailRegisterFuture.cancel(true);
        }

        mEmailRegisterFuture = new EmailRegister(this, email, password);
        showDialog();
        // The progress dialog shown just before is dismissed in both callbacks, and success sets
        // the result and closes the screen through returnResultFinish.
        mEmailRegisterFuture.get(new AsyncResult<Void>() {
            @Override
            public void onSuccess(Void result) {
                UmengStatistics.Cloud.cloudRegisterSuccess(true);
                dismissDialog();
                returnResultFinish();
            }

            @Override
            public void onError(Exception error) {
                dismissDialog();

                String errorMessage = null;
                int errorStatus = 0;

                // Only a Fault carries a server status; any other exception leaves the status at 0
                // and the message null, which falls through to the generic failure text.
                if (error instanceof Fault) {
                    errorStatus = ((Fault) error).getStatus();
                    errorMessage = StatusErrorCodeMessage.getServerStatusErrorMessage(PGRegisterActivity.this,
                            errorStatus);
                }

                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = getString(R.string.pg_register_fail);
                    showMessage(errorMessage);
                } else {
                    // Status 10518 is shown against the account field (slot 1); every other mapped
                    // message goes to slot 3.
                    if (errorStatus == 10518) {
                        showErrorPromptTextView(errorMessage, 1);
                    } else {
                        showErrorPromptTextView(errorMessage, 3);
                    }
                }

                if (errorStatus == 10518) {
                    showEmailCheckStatus(4);
                }
            }
        });
    }

    /**
     * Called only from the confirmation dialog, after checkPhone has already validated both
     * fields.
     */
    private void registerPhone() {
        final String phone = mEmailInput.getText().toString();
        final String password = mEmailPasswordInput.getText().toString();

        if (mPhoneREgisterFuture != null) {
            mPhoneREgisterFuture.cancel(true);
        }

        mPhoneREgisterFuture = new PhoneRegister(this, phone, password);
        showDialog();

        mPhoneREgisterFuture.get(new AsyncResult<Void>() {

            @Override
            public void onSuccess(Void arg0) {
                dismissDialog();
                Intent intent = new Intent(PGRegisterActivity.this, PGPhoneVerifyActivity.class);
                intent.putExtra("phoneNumber", phone);
                intent.putExtra("phonePassword", password);
                // A successful request does not finish this screen; it opens the verify screen,
                // whose OK result reaches onActivityResult.
                PGRegisterActivity.this.startActivityForResult(intent, REQUEST_CODE);
            }

            @Override
            public void onError(Exception e) {
                dismissDialog();

                String errorMessage = null;
                int errorStatus = 0;

                if (e instanceof Fault) {
                    errorStatus = ((Fault) e).getStatus();
                    errorMessage = StatusErrorCodeMessage.getServerStatusErrorMessage(PGRegisterActivity.this,
                            errorStatus);
                }

                // The specific statuses are tested before the empty-message check, so for 10540 to
                // 10543 a dialog or screen opens instead of a text prompt.
                if (errorStatus == 10541) {
                    createHasRegisterDialog();
                } else if (errorStatus == 10542) {
                    createRegisterDialogOther();
                } else if (errorStatus == 10543) {
                    // Status 10543 opens the same verify screen as success, with the same extras.
                    Intent intent = new Intent(PGRegisterActivity.this, PGPhoneVerifyActivity.class);
                    intent.putExtra("phoneNumber", phone);
                    intent.putExtra("phonePassword", password);
                    PGRegisterActivity.this.startActivityForResult(intent, REQUEST_CODE);
                } else if (errorStatus == 10540) {
                    showVerifyNumberLimitDialog();
                } else if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = getString(R.string.pg_register_fail);
                    showMessage(errorMessage);
                } else {
                    if (errorStatus == 10518) {
                        showErrorPromptTextView(errorMessage, 1);
                    } else {
                        showErrorPromptTextView(errorMessage, 3);
                    }
                }

                if (errorStatus == 10518) {
                    showEmailCheckStatus(4);
                }
            }

        });
    }

    /**
     * Sets input type, hint and toggle label for the current way, the label naming the other way,
     * and clears both fields; callers keep mIsAnimation true while it runs so the clearing raises
     * no prompts.
     */
    private void resetRegisterData() {
        if (mRegisterWay == 1) {
            mEmailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            mEmailInput.setHint(R.string.id_pg_login_email_hint_text);
            mRegisterWayText.setText(R.string.pg_login_user_phone_register_text);
        } else if (mRegisterWay == 2) {
            mEmailInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_PHONE);
            mEmailInput.setHint(R.string.pg_login_register_phone_prompt_text);
            mRegisterWayText.setText(R.string.pg_login_user_email_register_text);
        }

        mEmailInput.setText("");
        mEmailPasswordInput.setText("");
    }

    /**
     * The broadcast goes out before the result is set and the screen closes, so listeners hear of
     * the login even if nothing handles the result.
     */
    private void returnResultFinish() {
        sendBroadcast(new Intent("com.renbenix.intent.login.success"));

        Intent result = new Intent();
        result.putExtra("context_data", mEffectPosition);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    public void checkInputText(String accountName) {
        checkEmailValidate(accountName);
    }

    @Override
    public int getRegisterWay() {
        return mRegisterWay;
    }

    @Override
    public void hideErrorPromptTextView(int errorID) {
        // A field only clears its own error: with an account error shown, a request to hide slot 2
        // is ignored, and vice versa; slot 3 and any other pairing go through.
        if (mError == 1 && errorID == 2 || mError == 2 && errorID == 1) {
            return;
        }
        hideErrorMessage();
    }

    @Override
    public void initView() {
        // mRootView and mErrorTipText are fields of the base class and must be bound here before
        // its helpers like hideErrorMessage are used.
        mRootView = findViewById(R.id.id_pg_register_root_view);
        setRootViewBackground(mRootView);

        TitleView titleView = (TitleView) findViewById(R.id.title_view_main);
        titleView.setTiTleText(R.string.id_photo_register);
        titleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
            @Override
            public void onBackClick() {
                UmengStatistics.Cloud.cloudRegisterLayBack();
                finish();
            }

            @Override
            public void onRightBtnClick() {

            }
        });

        mEmailInput = (EditTextWithPrompt) findViewById(R.id.register_email_edittext);
        mEmailInput.setRegisterWayListener(this);
        mEmailInput.setCheckInutListener(this);
        mEmailInput.setHideErrorPromptListener(this); // set error hide listener.
        mEmailPasswordInput = (EditTextWithPrompt) findViewById(R.id.register_password_edittext);
        mEmailPasswordInput.setTypeface(Typeface.DEFAULT); // set the type face of edit text.
        // Listeners are attached before the fields are cleared below, but mIsAnimation is still
        // true at that point, so the clearing is ignored by them.
        preparePasswordListener();

        (findViewById(R.id.id_pg_register_button)).setOnClickListener(this);
        mErrorTipText = (TextView) findViewById(R.id.id_pg_login_error_prompt_text);
        hideErrorMessage();
        mRegisterWayText = (TextView) findViewById(R.id.id_pg_register_way_btn);
        mRegisterWayText.setOnClickListener(this);
        mEyeImageView = (ImageView) findViewById(R.id.register_password_eye);
        mEyeImageView.setOnClickListener(this);

        mCheckEmailViewGroup = (CheckEmailViewGroup) findViewById(R.id.id_login_check_email_parent);

        Configuration config = getResources().getConfiguration();
        String language = config.locale.getLanguage();
        TextView agreeTextView = (TextView) findViewById(R.id.id_pg_auth_agree);
        agreeTextView.setOnClickListener(this);
        // color the agreement text in two parts for Chinese.
        if (language.equalsIgnoreCase("zh")) {
            // For Chinese locales the agreement text is split into two colors: the span ends at 7
            // exclusive, so characters 0 to 6 get the lighter color and the rest the darker one.
            String text = agreeTextView.getText().toString();
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            ForegroundColorSpan span1 = new ForegroundColorSpan(0xFFABB2BA);
            ForegroundColorSpan span2 = new ForegroundColorSpan(0xFF7B8085);
            style.setSpan(span1, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 0-6
            style.setSpan(span2, 7, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreeTextView.setText(style);
        }

        // Users found by the mainland check start on phone sign-up with the toggle visible;
        // everyone else is held to email with the toggle hidden.
        if (mIsMainLandUser) {
            mRegisterWayText.setVisibility(View.VISIBLE);
            mRegisterWay = 2;
            mEmailInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_PHONE);
        } else {
            mEmailInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            mRegisterWayText.setVisibility(View.INVISIBLE);
            mRegisterWay = 1;
        }

        // resetRegisterData then applies the final input type, hint and label for the chosen way.
        resetRegisterData();
        mIsAnimation = false;
        findViewById(R.id.delete_register_user).setOnClickListener(this);
        findViewById(R.id.get_phone_verify_code).setOnClickListener(this);
    }

    @Override
    public void interpolatedTime(float interpolatedTime) {
        if (mCanChangeText) {
            // Fires once the turn passes its halfway point, when the toggle is edge-on, so the
            // label and fields change while least visible.
            if (interpolatedTime > 0.5) {
                resetRegisterData();
                mCanChangeText = false;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result under this code, from either the verify or the login screen, counts as
        // sign-up success and closes this screen with a result.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                UmengStatistics.Cloud.cloudRegisterSuccess(false);
                returnResultFinish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Disables the clicked view and re-enables it after 500 ms to swallow quick repeat taps;
        // this happens before the switch, so every branch, including the early return, is covered.
        view.setClickable(false);
        ViewUtils.setDelayedClickable(view, true, 500);
        switch (id) {
            case R.id.id_pg_auth_agree:
                Intent intent = new Intent(this, PGLoginAuthorize.class);
                startActivity(intent);
                break;
            case R.id.id_pg_register_way_btn:
                mCanChangeText = true;
                // The way is switched before the animation starts, so resetRegisterData at the
                // halfway point already sees the new value; the two angle ranges make successive
                // flips turn in opposite directions.
                if (mRegisterWay == 2) {
                    mRegisterWay = 1;
                    applyRotation(mRegisterWayText, 0, 180);
                } else {
                    mRegisterWay = 2;
                    applyRotation(mRegisterWayText, 360, 180);
                }
                break;
            case R.id.id_pg_register_button:
                // While an account check is flagged as running, sign-up is refused with a message.
                if (mIsCheckAccount) {
                    String errorMsg = getString(R.string.pg_login_check_account);
                    showMessage(errorMsg);
                    return;
                }

                if (mRegisterWay == 2) {
                    checkPhone();
                } else if (mRegisterWay == 1) {
                    registerEmail(this);
                }
                break;
            case R.id.register_password_eye:
                mClickEye = true;
                // Switches between visible and hidden password input types, keeping the class as
                // text, then puts the cursor back at the end and restores the default typeface.
                mShowPassword = !mShowPassword;
                mEyeImageView.setSelected(mShowPassword);
                CharSequence text = mEmailPasswordInput.getText();
                mEmailPasswordInput.setInputType((mShowPassword ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_TEXT_VARIATION_PASSWORD) | InputType.TYPE_CLASS_TEXT);
                mEmailPasswordInput.setSelection(text.length()); // move the cursor to the end.
                mEmailPasswordInput.setTypeface(Typeface.DEFAULT); // set the type face of edit text.
                break;

            case R.id.delete_register_user:
                new ApiDeletePhoneUser(this, "13900000000").get(new AsyncResult() {
                    @Override
                    public void onSuccess(Object object) {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
                break;
            case R.id.get_phone_verify_code:
                new ApiPhoneGetVerifyCode(this, "13900000000").get(new AsyncResult<ApiPhoneGetVerifyCode
                        .RealyResponse>() {

                    @Override
                    public void onError(Exception e) {
                        Log.i("test", "exception:" + e.toString());
                        showMessage("获取手机验证码失败");
                    }

                    @Override
                    public void onSuccess(ApiPhoneGetVerifyCode.RealyResponse realyResponse) {
                        ((Button) findViewById(R.id.get_phone_verify_code)).setText(realyResponse.data.verifyCode);
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_register); // create register layout.
        // A fresh launch reads the value from the intent, defaulting to -999; a recreated activity
        // takes it from the saved state written in onSaveInstanceState.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                mEffectPosition = intent.getIntExtra("context_data", -999);
            }
        } else {
            mEffectPosition = savedInstanceState.getInt("context_data");
        }

        // Must be set before initView, which reads it to pick the starting way.
        mIsMainLandUser = SystemUtils.isMainLandUser(this);
        initView();
    }

    @Override
    public void onDestroy() {
        // Cancels each pending request so no callback runs against the destroyed screen.
        if (mEmailRegisterFuture != null) {
            mEmailRegisterFuture.cancel(true);
        }

        if (mPhoneREgisterFuture != null) {
            mPhoneREgisterFuture.cancel(true);
        }

        if (mCheckFutrue != null) {
            mCheckFutrue.cancel(true);
        }

        mCheckEmailViewGroup.cancelAllMessage();

        hideSoftwareKeyboard(mEmailInput);
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Records the back key the same way as the title bar's back button before normal
            // handling goes on.
            UmengStatistics.Cloud.cloudRegisterLayBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("context_data", mEffectPosition);
    }

    @Override
    public void showEmailCheckStatus(int type) {
        // During a flip, status icon changes are dropped, not queued.
        if (mIsAnimation) {
            return;
        }
        mCheckEmailViewGroup.changePromptIconState(type);
    }

    @Override
    public void showErrorPromptTextView(String errorMessage, int id) {
        // Returns before recording the slot, so a prompt dropped during a flip leaves mError
        // unchanged.
        if (mIsAnimation) {
            return;
        }

        mError = id;
        if (mError == 1) {
            // An account error also sets the check icon group to status 4.
            showEmailCheckStatus(4);
        }

        showErrorMessage(errorMessage);
    }
}
