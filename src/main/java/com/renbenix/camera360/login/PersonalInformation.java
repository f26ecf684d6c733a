/*
 * onCreate lays out the screen and finishes at once if no one is logged in; otherwise it asks the
 * server for the profile. updateView fills the fields from the User info kept on the device, and
 * runs on every onResume and again when the server request succeeds, so changes made on the
 * nickname, phone or email screens show on return. Taps open those screens, and every logout path
 * goes through logout, which clears the login, sets the result and finishes.
 */
package com.renbenix.camera360.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renbenix.camera360.camera.activity.PersonalCenterActivity;
import com.renbenix.camera360.lib.ui.RoundImageView;
import com.renbenix.camera360.login.model.GetUserInfo;
import com.renbenix.camera360.login.model.User;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.lib.os.AsyncResult;
import com.renbenix.lib.os.Fault;

import mineRio.Android.Camera360.R;

/**
 * The logged-in user's profile: avatar, nickname, account, phone and email. From here the user
 * changes the nickname or the password, binds a phone or an email, and logs out. Logging out, or
 * finding the account gone on the server (status 420), returns
 * PersonalCenterActivity.RESULT_CODE_FOR_USERINFO to the personal center.
 */
public class PersonalInformation extends PGLoginBaseActivity implements View.OnClickListener {

    private static final int REQUEST_CODE_NICKNAME = 1;

    /**
     * A Fault with this status from the profile request means the server has no such account;
     * refreshFromServer then logs out.
     */
    private static final int STATUS_ACCOUNT_GONE = 420;

    private RoundImageView mAvatar;
    private TextView mNickname;
    private TextView mAccount;
    private TextView mPhone;
    private TextView mEmail;
    /**
     * Kept so onDestroy can cancel a request that may still be running when the screen closes.
     */
    private GetUserInfo mGetUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_personal_information);
        // initView runs before the login check, so the views exist even when the activity finishes
        // straight away.
        initView();
        if (!User.create(this).isLogin()) {
            finish();
            return;
        }
        refreshFromServer();
    }

    @Override
    public void initView() {
        mRootView = findViewById(R.id.id_personal_information_root_view);
        setRootViewBackground(mRootView);
        TitleView titleView = (TitleView) findViewById(R.id.title_view_main);
        titleView.setTiTleText(R.string.personal_information_title);
        titleView.setOnTitleViewClickListener(this);

        mAvatar = (RoundImageView) findViewById(R.id.id_personal_information_avatar);
        // Set before any setImageUrl, because ImageLoaderView reads the default image when it
        // builds its options; it then shows while loading, on failure and for an empty avatar url.
        mAvatar.setDefaultImage(R.drawable.default_face);
        mNickname = (TextView) findViewById(R.id.id_personal_information_nickname);
        mAccount = (TextView) findViewById(R.id.id_personal_information_account);
        mPhone = (TextView) findViewById(R.id.id_personal_information_phone);
        mEmail = (TextView) findViewById(R.id.id_personal_information_email);

        findViewById(R.id.id_personal_information_nickname_item).setOnClickListener(this);
        findViewById(R.id.id_personal_information_phone_item).setOnClickListener(this);
        findViewById(R.id.id_personal_information_email_item).setOnClickListener(this);
        findViewById(R.id.id_personal_information_password_item).setOnClickListener(this);
        findViewById(R.id.id_personal_information_logout).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateView();
    }

    private void updateView() {
        User user = User.create(this);
        User.Info info = user.getInfo();
        // With no stored info the fields keep whatever they already show.
        if (info == null) {
            return;
        }
        mAvatar.setImageUrl(user.getAvatar());
        mNickname.setText(info.nickname);
        // The account line prefers the email and falls back to the phone number; with both empty
        // it shows nothing.
        mAccount.setText(TextUtils.isEmpty(info.email) ? info.mobile : info.email);
        // Example: an empty mobile shows the not-bound text, a stored number shows the number.
        mPhone.setText(TextUtils.isEmpty(info.mobile) ? getString(R.string.personal_information_not_bound) : info.mobile);
        mEmail.setText(TextUtils.isEmpty(info.email) ? getString(R.string.personal_information_not_bound) : info.email);
    }

    /**
     * Takes the profile as the server has it now; an account the server no longer has logs out.
     */
    private void refreshFromServer() {
        mGetUserInfo = new GetUserInfo(this);
        mGetUserInfo.get(new AsyncResult<Void>() {
            @Override
            public void onSuccess(Void result) {
                // The callback carries Void, so the screen rereads the stored User info rather
                // than a result.
                updateView();
            }

            @Override
            public void onError(Exception e) {
                // Any other error keeps the stored profile on screen and does not log out.
                if (e instanceof Fault && ((Fault) e).getStatus() == STATUS_ACCOUNT_GONE) {
                    logout();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Read once per tap; a null info makes the phone and email items do nothing.
        User.Info info = User.create(this).getInfo();
        switch (v.getId()) {
            case R.id.id_personal_information_nickname_item:
                // Started for a result so that onActivityResult can hear the account-gone answer.
                startActivityForResult(new Intent(this, PGModifyNickNameActivity.class), REQUEST_CODE_NICKNAME);
                break;
            case R.id.id_personal_information_phone_item:
                // A bound phone stays; only an account without one can bind.
                if (info != null && TextUtils.isEmpty(info.mobile)) {
                    startActivity(new Intent(this, PGPhoneBindActivity.class));
                }
                break;
            case R.id.id_personal_information_email_item:
                // Same rule as the phone item: only an account with no email opens the binding
                // screen.
                if (info != null && TextUtils.isEmpty(info.email)) {
                    startActivity(new Intent(this, PGPhoneBindEmailActivity.class));
                }
                break;
            case R.id.id_personal_information_password_item:
                startActivity(new Intent(this, PGNewModifyPasswordActivity.class));
                break;
            case R.id.id_personal_information_logout:
                logout();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The nickname screen answers 1001 when the server no longer has the account.
        if (requestCode == REQUEST_CODE_NICKNAME && resultCode == 1001) {
            logout();
        }
        // super still runs for every result, whether or not it caused a logout.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void logout() {
        // The login is cleared first, and setResult has to come before finish for the personal
        // center to receive the code.
        User.create(this).logout();
        setResult(PersonalCenterActivity.RESULT_CODE_FOR_USERINFO);
        finish();
    }

    @Override
    protected void onDestroy() {
        // mGetUserInfo stays null when onCreate finished early for a logged-out user.
        if (mGetUserInfo != null) {
            // Cancels the profile request in case it is still running after the screen is
            // destroyed.
            mGetUserInfo.cancel(true);
        }
        super.onDestroy();
    }
}
