/*
 * Lets the user enter the SMS code sent to a phone number, verify it with the server, and request
 * a new code behind a one-minute resend countdown. The number arrives in the "phoneNumber" extra
 * and fills the prompt. submitVerify sends it with the typed code through PhoneVerify, while
 * reGetVerifyCode asks PhoneSendVerifyCode for a fresh code. The countdown is split across
 * threads: CountThread only posts MESSAGE_PROGRESS and MESSAGE_PROGRESS_OVER to mHandler, and only
 * mHandler changes mCountDown and the resend button. After a verified code, a user whose info has
 * forgetPass equal to 1 goes on to PGNewModifyPasswordActivity. Any other user, or a RESULT_OK
 * coming back from that screen, ends this screen with RESULT_OK.
 */
package com.renbenix.camera360.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.login.model.PhoneSendVerifyCode;
import com.renbenix.camera360.login.model.PhoneVerify;
import com.renbenix.camera360.login.model.User;
import com.renbenix.camera360.login.view.EditTextWithPrompt;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.lib.os.AsyncResult;
import com.renbenix.lib.os.Fault;
import com.renbenix.lib.util.ViewUtils;

import mineRio.Android.Camera360.R;

public class PGPhoneVerifyActivity extends PGLoginBaseActivity implements View.OnClickListener {
    private static final int MESSAGE_PROGRESS = 0;
    private static final int MESSAGE_PROGRESS_OVER = 1;
    private static final int ONE_MINUTE = 60;
    private static final int REQUEST_CODE_MODIFY_PASSWORD = 1088;
    private String mPhoneNumber;
    private String mPhonePassword;
    private BSAlertDialog mVerifyErrorDialog;
    private BSAlertDialog mVerifyExpiredDialog;
    private BSAlertDialog mVerifyFrequentDialog;
    private EditTextWithPrompt mVerifyNumber;
    private TextView mVerifyPromptText;
    private Button mVerifyCodeResendText;
    /**
     * Seconds left, shown on the resend button. Only the handler decrements it, and
     * MESSAGE_PROGRESS_OVER sets it back to ONE_MINUTE.
     */
    private int mCountDown = ONE_MINUTE;
    private PhoneVerify mPhoneVerifyFuture;
    /**
     * The current countdown thread. A new one is started only after the previous one is told to
     * stop.
     */
    private CountThread mCountDownThread;
    private PhoneSendVerifyCode mPhoneSendVerifyCodeFuture;
    /**
     * Decides whether the next onResume starts the countdown, and is set false there so later
     * resumes do not restart it. It is not written in onSaveInstanceState, so a recreated activity
     * starts with true again.
     */
    private boolean mStartProgress = true;

    /**
     * The three dialog builders share one pattern: build only if none is showing, block back and
     * outside-touch cancel, and let OK just dismiss.
     */
    private void createVerifyCodeExpiredDialog() {
        if (mVerifyExpiredDialog == null || !mVerifyExpiredDialog.isShowing()) {
            mVerifyExpiredDialog = BSDialogUtils.showDialogNoTitle(this
                    , R.string.pg_login_phone_verify_code_expired, R.string.share_ok
                    , -999
                    , new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, null);
            mVerifyExpiredDialog.setCancelable(false);
            mVerifyExpiredDialog.setCanceledOnTouchOutside(false);
            mVerifyExpiredDialog.setOrientation(0, false);
            mVerifyExpiredDialog.show();
        }
    }

    private void createVerifyErrorDialog() {
        if (mVerifyErrorDialog == null || !mVerifyErrorDialog.isShowing()) {
            mVerifyErrorDialog = BSDialogUtils.showDialogNoTitle(this
                    , R.string.pg_login_phone_verify_error, R.string.share_ok
                    , -999
                    , new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, null);
            mVerifyErrorDialog.setCancelable(false);
            mVerifyErrorDialog.setCanceledOnTouchOutside(false);
            mVerifyErrorDialog.setOrientation(0, false);
            mVerifyErrorDialog.show();
        }
    }

    private void createVerifyFrequentDialog() {
        if (mVerifyFrequentDialog == null || !mVerifyFrequentDialog.isShowing()) {
            mVerifyFrequentDialog = BSDialogUtils.showDialogNoTitle(this
                    , R.string.status_errorcode10543, R.string.share_ok
                    , -999
                    , new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, null);
            mVerifyFrequentDialog.setCancelable(false);
            mVerifyFrequentDialog.setCanceledOnTouchOutside(false);
            mVerifyFrequentDialog.setOrientation(0, false);
            mVerifyFrequentDialog.show();
        }
    }

    /**
     * Cancels any earlier send request, then starts a new one behind the progress dialog. On
     * success a fresh CountThread starts, which disables the resend button for another minute.
     */
    private void reGetVerifyCode() {
        if (mPhoneSendVerifyCodeFuture != null) {
            mPhoneSendVerifyCodeFuture.cancel(true);
        }
        mPhoneSendVerifyCodeFuture = new PhoneSendVerifyCode(this, mPhoneNumber);
        showDialog();
        mPhoneSendVerifyCodeFuture.get(new AsyncResult<Void>() {
            @Override
            public void onError(Exception e) {
                dismissDialog();
                String errorMessage = null;
                // Statuses 10543 and 10540 get their own dialogs; every other status is mapped
                // through StatusErrorCodeMessage.
                if (e instanceof Fault) {
                    int status = ((Fault) e).getStatus();
                    if (status == 10543) {
                        createVerifyFrequentDialog();
                        return;
                    }else if (status == 10540) {
                        showVerifyNumberLimitDialog();
                        return;
                    }else {
                        errorMessage = StatusErrorCodeMessage.getServerStatusErrorMessage(PGPhoneVerifyActivity.this, status);
                    }
                }
                // Unlike submitVerify, every failure text here, mapped or fallback, goes through
                // showMessage rather than showErrorMessage.
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = getString(R.string.pg_login_network_exception);
                }
                showMessage(errorMessage);
            }

            @Override
            public void onSuccess(Void result) {
                dismissDialog();
                // Stopping the old thread makes it leave its loop and post MESSAGE_PROGRESS_OVER,
                // which resets mCountDown to ONE_MINUTE.
                if (mCountDownThread != null) {
                    mCountDownThread.setRunning(false);
                }
                mCountDownThread = new CountThread();
                mCountDownThread.start();
            }
        });
    }

    /**
     * Sends the number and the typed code through PhoneVerify. Only one verify request is held,
     * and any earlier one is cancelled first.
     */
    private void submitVerify(String verifyCode) {
        if (mPhoneVerifyFuture != null) {
            mPhoneVerifyFuture.cancel(true);
        }
        showDialog();
        mPhoneVerifyFuture = new PhoneVerify(this, mPhoneNumber, verifyCode);
        mPhoneVerifyFuture.get(new AsyncResult<Void>() {
            @Override
            public void onError(Exception e) {
                dismissDialog();
                String errorMessage = null;
                int status;
                if (e instanceof Fault) {
                    status = ((Fault) e).getStatus();
                    // The mapped text is computed first but used only when the status is none of
                    // the four dialog cases. Example: status 10539 shows the expired dialog and
                    // returns, while a status outside the four with mapped text goes to
                    // showErrorMessage.
                    errorMessage = StatusErrorCodeMessage.getServerStatusErrorMessage(PGPhoneVerifyActivity.this, status);
                    if (status == 10537) {
                        createVerifyErrorDialog();
                        return;
                    } else if (status == 10539) {
                        createVerifyCodeExpiredDialog();
                        return;
                    }else if (status == 10543) {
                        createVerifyFrequentDialog();
                        return;
                    }else if (status == 10540) {
                        showVerifyNumberLimitDialog();
                        return;
                    }
                }
                // A non-Fault exception, or a status with no mapped text, falls back to the
                // network-exception text via showMessage.
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = getString(R.string.pg_login_network_exception);
                    showMessage(errorMessage);
                } else {
                    showErrorMessage(errorMessage);
                }
            }

            @Override
            public void onSuccess(Void result) {
                dismissDialog();
                // The forgetPass value in the info from User.create picks the next step. At 1 the
                // user goes on to set a new password, and this screen waits for that result in
                // onActivityResult.
                User user = User.create(PGPhoneVerifyActivity.this);
                if (user.getInfo().forgetPass == 1) {
                    Intent intent = new Intent(PGPhoneVerifyActivity.this, PGNewModifyPasswordActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_MODIFY_PASSWORD);
                    return;
                }
                setResult(RESULT_OK, null);
                finish();
            }
        });
    }

    @Override
    public void initView() {
        mRootView = findViewById(R.id.id_phone_verify_root_view);
        setRootViewBackground(mRootView);
        TitleView titleView = (TitleView) findViewById(R.id.title_view_main);
        titleView.setTiTleText(getString(R.string.input_verify_code_title));
        titleView.setOnTitleViewClickListener(this);
        mVerifyPromptText = (TextView) findViewById(R.id.id_phone_number_verify_prompt);
        // The number from the intent or saved state is formatted into the sent-code prompt.
        String promptText = getString(R.string.pg_login_sms_verification_code_has_send, mPhoneNumber);
        mVerifyPromptText.setText(promptText);
        mVerifyNumber = (EditTextWithPrompt) findViewById(R.id.id_phone_verify_number);
        findViewById(R.id.id_phone_number_verify_btn).setOnClickListener(this);
        mVerifyCodeResendText = (Button) findViewById(R.id.id_phone_verify_number_resend);
        mVerifyCodeResendText.setOnClickListener(this);
        mErrorTipText = (TextView) findViewById(R.id.id_phone_verify_number_error_prompt_text);
        hideErrorMessage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from the modify-password screen is forwarded with its data and this screen
        // finishes. Any other result keeps the user here.
        if (requestCode == REQUEST_CODE_MODIFY_PASSWORD) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Blocks repeated taps: the view takes no clicks until ViewUtils makes it clickable again
        // after the 500 delay.
        v.setClickable(false);
        ViewUtils.setDelayedClickable(v, true, 500);
        switch (v.getId()) {
            case R.id.id_phone_number_verify_btn:
                hideSoftwareKeyboard(mVerifyNumber);
                String verifyCode = mVerifyNumber.getText().toString();
                // An empty code shows a message and sends nothing.
                if (TextUtils.isEmpty(verifyCode)) {
                    showMessage(getString(R.string.pg_login_phone_verify_code_empty));
                    break;
                }
                submitVerify(verifyCode);
                break;
            case R.id.id_phone_verify_number_resend:
                // Records a statistics event for the resend tap before requesting a new code.
                UmengStatistics.Camera.cameraPhoneverifyCode();
                reGetVerifyCode();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_phone_verify);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                mPhoneNumber = intent.getStringExtra("phoneNumber");
                mPhonePassword = intent.getStringExtra("phonePassword");
                // A missing "regetVerifyCode" extra counts as true, so the countdown starts on the
                // first resume unless the caller passes false.
                mStartProgress = intent.getBooleanExtra("regetVerifyCode", true);
            }
        } else {
            mPhoneNumber = savedInstanceState.getString("phoneNumber");
            mPhonePassword = savedInstanceState.getString("phonePassword");
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown, cancels both requests and removes handler messages that are still
        // queued.
        if (mCountDownThread != null) {
            mCountDownThread.setRunning(false);
        }
        hideSoftwareKeyboard(mVerifyNumber);
        if (mPhoneVerifyFuture != null) {
            mPhoneVerifyFuture.cancel(true);
        }
        if (mPhoneSendVerifyCodeFuture != null) {
            mPhoneSendVerifyCodeFuture.cancel(true);
        }
        mHandler.removeMessages(MESSAGE_PROGRESS);
        mHandler.removeMessages(MESSAGE_PROGRESS_OVER);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The countdown starts here rather than in onCreate, and the flag limits it to once per
        // activity instance.
        if (mStartProgress) {
            mStartProgress = false;
            if (mCountDownThread != null) {
                mCountDownThread.setRunning(false);
            }
            mCountDownThread = new CountThread();
            mCountDownThread.start();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("phoneNumber", mPhoneNumber);
        outState.putString("phonePassword", mPhonePassword);
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread constructing the
     * activity. handleMessage runs there, which is why the view updates are done here and not in
     * CountThread.
     */
    private android.os.Handler mHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_PROGRESS:
                    // Each tick makes sure the resend button is disabled and shows the remaining
                    // seconds. With mCountDown at 60, the first tick shows "59s".
                    if (mVerifyCodeResendText.isEnabled()) {
                        mVerifyCodeResendText.setEnabled(false);
                    }
                    mCountDown -= 1;
                    mVerifyCodeResendText.setText(mCountDown + "s");
                    break;
                case MESSAGE_PROGRESS_OVER:
                    // The finish message resets the counter for the next run and restores the
                    // resend label and button.
                    mCountDown = ONE_MINUTE;
                    mVerifyCodeResendText.setEnabled(true);
                    mVerifyCodeResendText.setText(R.string.pg_login_phone_resend_verify_code);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts a countdown tick about once per second until a minute has passed
     * or it is stopped, then posts the finish message.
     */
    private class CountThread extends Thread {

        /**
         * Field initializers run before the constructor body, so mRunning ends up true for a new
         * thread. Apart from the time limit, only setRunning(false) stops the loop.
         */
        public CountThread() {
            mRunning = true;
        }

        private volatile boolean mRunning = false;

        @Override
        public void run() {
            // Polls the clock in a loop. One tick is posted at once, then another whenever more
            // than 1000 ms have passed since the last one. The loop ends after more than 60000 ms
            // or when mRunning turns false.
            long startTime = System.currentTimeMillis();
            long old = startTime;
            mHandler.sendEmptyMessage(MESSAGE_PROGRESS);
            while (mRunning) {
                long current = System.currentTimeMillis();
                if (current - old > 1000) {
                    old = current;
                    mHandler.sendEmptyMessage(MESSAGE_PROGRESS);
                }
                if (current - startTime > 60 * 1000) {
                    break;
                }
            }
            // The finish message is posted whether the minute ran out or the thread was stopped,
            // so in both cases the button returns to its resend state.
            mHandler.sendEmptyMessage(MESSAGE_PROGRESS_OVER);
        }

        public void setRunning(boolean run) {
            mRunning = run;
        }
    }
}
