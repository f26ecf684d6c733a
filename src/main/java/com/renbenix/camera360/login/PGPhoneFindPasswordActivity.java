/*
 * Collects a phone number for password recovery, checks it locally, and asks the server through
 * PhoneFindPassword to start recovery for it. A successful request, or a status 10543 failure,
 * opens PGPhoneVerifyActivity with the typed number under the "phoneNumber" extra, using request
 * code REQUEST_CODE. Other server statuses become an error message or, for 10536, a modal dialog.
 * When the verify screen returns RESULT_OK, its data is passed up unchanged and this screen
 * finishes, so a success further along the chain closes this screen too. At most one request is
 * held in mPhoneFindPasswordFuture, and a new submit or onDestroy cancels the previous one.
 */
package com.renbenix.camera360.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.renbenix.camera360.login.model.PhoneFindPassword;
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

public class PGPhoneFindPasswordActivity extends PGLoginBaseActivity implements TitleView.OnTitleViewClickListener, View.OnClickListener {
    private static final int REQUEST_CODE = 1000;
    /**
     * Holds the number from the launch intent or restored state. It only pre-fills the input and
     * is what onSaveInstanceState stores; requests read the current input text instead.
     */
    private String mPhoneNumber;
    private EditTextWithPrompt mPhoneNumberInput;
    /**
     * Request in flight, if any, held so that a repeat submit or onDestroy can cancel it.
     */
    private PhoneFindPassword mPhoneFindPasswordFuture;
    /**
     * Kept so dialogs do not stack: a new one is built only when none exists or the last one is no
     * longer showing.
     */
    private BSAlertDialog mNoThePhoneUserDialog;

    private void createPhoneUserNotExistDialog() {
        if (mNoThePhoneUserDialog == null || !mNoThePhoneUserDialog.isShowing()) {
            mNoThePhoneUserDialog = BSDialogUtils.showDialogNoTitle(this
                    , R.string.pg_login_phone_number_not_exist, R.string.share_ok
                    , -999
                    , new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, null);
            // With back and outside-touch cancel blocked, the OK button, which only dismisses, is
            // the single way to close the dialog.
            mNoThePhoneUserDialog.setCancelable(false);
            mNoThePhoneUserDialog.setCanceledOnTouchOutside(false);
            mNoThePhoneUserDialog.setOrientation(0, false);
            mNoThePhoneUserDialog.show();
        }
    }

    private void gotoVerifyPage() {
        // Reads the field again instead of taking a parameter, so the number passed on is whatever
        // the input holds when the callback fires.
        String phoneNumber = mPhoneNumberInput.getText().toString();
        Intent intent = new Intent(this, PGPhoneVerifyActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        startActivityForResult(intent, REQUEST_CODE);
    }

    private void phoneFindPassword() {
        // The keyboard is hidden first so it goes away even when a check below returns early.
        hideSoftwareKeyboard(mPhoneNumberInput);
        // Checks run in order and stop at the first failure: no network gives showMessage, while
        // an empty or badly formatted number goes to showErrorMessage.
        if (!ShareModuleUtil.hasNet(this)) {
            showMessage(getString(R.string.pg_login_network_exception));
            return;
        }
        String phoneNumber = mPhoneNumberInput.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            showErrorMessage(getString(R.string.pg_login_phone_number_empty));
            return;
        }
        if (!SystemUtils.checkPhoneNumber(phoneNumber)) {
            showErrorMessage(getString(R.string.pg_login_phone_number_format_error));
            return;
        }
        // Cancels any earlier request before replacing the reference, so at most one request is
        // held.
        if (mPhoneFindPasswordFuture != null) {
            mPhoneFindPasswordFuture.cancel(true);
        }
        mPhoneFindPasswordFuture = new PhoneFindPassword(this, phoneNumber);
        showDialog();
        mPhoneFindPasswordFuture.get(new AsyncResult<Void>() {
            @Override
            public void onError(Exception e) {
                dismissDialog();
                String errorMessage = null;
                // Example: a Fault with status 10536 shows the not-exist dialog and returns, 10543
                // goes to the verify page, and any other status is looked up through
                // StatusErrorCodeMessage. A non-Fault exception leaves errorMessage null.
                if (e instanceof Fault) {
                    int status = ((Fault) e).getStatus();
                    if (status == 10536) {
                        createPhoneUserNotExistDialog();
                        return;
                    } else if (status == 10543) {
                        // A code was already sent recently; go straight to the verify page
                        gotoVerifyPage();
                        return;
                    } else {
                        errorMessage = StatusErrorCodeMessage.getServerStatusErrorMessage(PGPhoneFindPasswordActivity.this, status);
                    }
                }
                // An empty result, from a non-Fault error or a status with no mapped text, falls
                // back to the network-exception text via showMessage. A mapped text goes to
                // showErrorMessage.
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
                gotoVerifyPage();
            }
        });

    }

    @Override
    public void initView() {
        mRootView = findViewById(R.id.id_phone_find_password_root_view);
        setRootViewBackground(mRootView);
        TitleView titleView = (TitleView) findViewById(R.id.title_view_main);
        titleView.setTiTleText(R.string.pg_login_phone_input_number);
        titleView.setOnTitleViewClickListener(this);
        mPhoneNumberInput = (EditTextWithPrompt) findViewById(R.id.id_phone_findpassword_input_text);
        // Pre-fills the input only when a number was supplied.
        if (!TextUtils.isEmpty(mPhoneNumber)) {
            mPhoneNumberInput.setText(mPhoneNumber);
        }
        mErrorTipText = (TextView) findViewById(R.id.id_phone_find_password_error_prompt_text);
        hideErrorMessage();
        // Any edit clears a shown error, so stale text does not stay up while the user corrects
        // the number.
        mPhoneNumberInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                hideErrorMessage();
            }
        });
        findViewById(R.id.id_phone_findpassword_btn).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the verify page ends this screen, forwarding its data. Any other
        // result leaves the user here to try again.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Blocks repeated taps: the view takes no clicks until ViewUtils makes it clickable again
        // after the 500 delay.
        v.setClickable(false);
        ViewUtils.setDelayedClickable(v, true, 500);
        switch (id) {
            case R.id.id_phone_findpassword_btn:
                phoneFindPassword();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_phone_findpassword);
        // A fresh start reads the intent extra. After recreation the saved value is used, under
        // the same key that onSaveInstanceState writes.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                mPhoneNumber = intent.getStringExtra("phoneNumber");
            }
        } else {
            mPhoneNumber = savedInstanceState.getString("phoneNumber");
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        hideSoftwareKeyboard(mPhoneNumberInput);
        // Asks any outstanding request to cancel as the screen is destroyed.
        if (mPhoneFindPasswordFuture != null) {
            mPhoneFindPasswordFuture.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("phoneNumber", mPhoneNumber);
    }
}
