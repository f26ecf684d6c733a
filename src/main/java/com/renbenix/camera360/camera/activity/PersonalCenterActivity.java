/*
 * Shows the personal center: a header with the user's face and nickname, and entries for cloud
 * album, orders, camera settings, messages and feedback, and about. initView labels each entry and
 * sends its clicks to onClick, which opens the matching screen. onResume reads the login state
 * from User, fills the header and sets mUserLogin, which the user-info, album and order entries
 * check to choose between their own screen and the login flow. onActivityResult turns returns from
 * user info and login into a one-time logged-out header or a jump to the order list, and updateUI
 * toggles the entry marks.
 */
package com.renbenix.camera360.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.album.activities.PGAlbumActivity;
import com.renbenix.camera360.feedback.Camera360FeedbackActivity;
import com.renbenix.camera360.lib.ui.RoundImageView;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.login.PGLoginHomeActivity;
import com.renbenix.camera360.login.PageUtils;
import com.renbenix.camera360.login.PersonalInformation;
import com.renbenix.camera360.login.StartLoginPageAdapter;
import com.renbenix.camera360.login.model.User;
import com.renbenix.camera360.mycenter.PGMessageManager;
import com.renbenix.camera360.order.OrderListActivity;
import com.renbenix.camera360.push.utils.SystemUtil;
import com.renbenix.camera360.ui.SettingMainItemMore;
import com.renbenix.camera360.ui.TitleView;

import org.renbenix.cloudshare.support.SharedPreferencesSettings;

import mineRio.Android.Camera360.R;

public class PersonalCenterActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "PersonalCenterActivity";

    /**
     * Request code for the user-info screen; onActivityResult checks it together with
     * RESULT_CODE_FOR_USERINFO.
     */
    private static final int REQUEST_CODE_FOR_USERINFO = 1000;
    /**
     * Result code that, on the user-info request, means the user logged out there; it is public so
     * other classes can use the same value.
     */
    public static final int RESULT_CODE_FOR_USERINFO = 1001;
    /**
     * Request code passed to the login flow from the order entry, so a successful login can go
     * straight on to the order list.
     */
    private static final int REQUEST_CODE_FOR_ORDER = 1002;

    private RoundImageView mPersonalFace = null;
    private TextView mPersonalNickName = null;

    private ImageView mMsgAndFeedbackNewTag;
    private ImageView mCameraAboutNew;
    private SettingMainItemMore mOrderCenter;

    /**
     * Login state cached by onResume; the click handlers read it instead of asking User again.
     */
    private boolean mUserLogin = false;
    /**
     * Set by onActivityResult when the user-info screen returns RESULT_CODE_FOR_USERINFO; it makes
     * the next onResume show the logged-out header even if User still reports a login, and is then
     * cleared so it applies only once.
     */
    private boolean mIsLogoutCometo = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_personal_center);
        initView();
        // onResume calls updateUI as well, so the marks are refreshed each time the screen comes
        // back to the front.
        updateUI();
    }

    private void initView() {
        TitleView titleView = (TitleView) findViewById(R.id.advanceTitle);

        View personalInfo = findViewById(R.id.option_personal_info);
        mPersonalFace = (RoundImageView) findViewById(R.id.personal_image);
        mPersonalFace.setDefaultImage(R.drawable.default_face);
        mPersonalNickName = (TextView) findViewById(R.id.personal_nick_name);

        // The back button sits in the title layout but is wired here, and onClick closes the
        // screen for it.
        findViewById(R.id.title_back_btn).setOnClickListener(this);

        SettingMainItemMore optionCloudAlbum = (SettingMainItemMore) findViewById(R.id.option_cloud_album);
        mOrderCenter = (SettingMainItemMore) findViewById(R.id.option_order_center);
        mOrderCenter.getTitle().setText(R.string.my_center_order_entry);
        mOrderCenter.getIcon().setImageResource(R.drawable.icon_set_order);
        mOrderCenter.setOnClickListener(this);

        SettingMainItemMore optionCameraSetting = (SettingMainItemMore) findViewById(R.id.option_camera_setting);
        SettingMainItemMore optionMsgAndFeedback = (SettingMainItemMore) findViewById(R.id.option_msg_and_feedback);
        SettingMainItemMore optionAbout = (SettingMainItemMore) findViewById(R.id.option_about);

        personalInfo.setOnClickListener(this);

        optionCloudAlbum.getTitle().setText(R.string.my_center_cloud_entry);
        optionCloudAlbum.getIcon().setImageResource(R.drawable.icon_set_cloud);
        optionCloudAlbum.setOnClickListener(this);

        optionCameraSetting.getTitle().setText(R.string.camera_setting);
        optionCameraSetting.getIcon().setImageResource(R.drawable.icon_set_main);
        optionCameraSetting.setOnClickListener(this);

        optionMsgAndFeedback.getTitle().setText(R.string.msg_and_feedback);
        // The new-marks are kept as fields so updateUI can show or hide them later; their icon is
        // set only once here.
        mMsgAndFeedbackNewTag = optionMsgAndFeedback.getNewImageCustom();
        mMsgAndFeedbackNewTag.setImageResource(R.drawable.ic_setting_main_new);
        optionMsgAndFeedback.getIcon().setImageResource(R.drawable.icon_set_feedback);
        optionMsgAndFeedback.setOnClickListener(this);

        optionAbout.getTitle().setText(R.string.options_about);
        optionAbout.getIcon().setImageResource(R.drawable.icon_set_about);
        optionAbout.setOnClickListener(this);
        mCameraAboutNew = optionAbout.getNewImageCustom();
        mCameraAboutNew.setImageResource(R.drawable.ic_setting_main_new);

        titleView.setTiTleText(R.string.personal_center);

    }

    @Override
    protected void onResume() {
        User user = User.create(this);
        // Android delivers onActivityResult before onResume, so a logout reported by the user-info
        // screen is already in mIsLogoutCometo here. For example, returning with
        // RESULT_CODE_FOR_USERINFO while user.isLogin() is still true takes the else branch, shows
        // the default face and the not-logged-in text, and resets the flag.
        if (!mIsLogoutCometo && user.isLogin()) {
            mUserLogin = true;
            User.Info info = user.getInfo();
            mPersonalFace.setImageUrl(user.getAvatar());
            mPersonalNickName.setText(info.nickname);
        } else {
            mIsLogoutCometo = false;
            mUserLogin = false;
            mPersonalFace.setImageResource(R.drawable.default_face);
            mPersonalNickName.setText(R.string.pg_not_login);
        }
        updateUI();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Each case matches an id wired to this listener in initView; clicks from any other view
        // do nothing.
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.option_personal_info:
                enterUserInfo();
                break;
            case R.id.option_cloud_album:
                enterCloudAlbum();
                break;
            case R.id.option_order_center:
                enterOrderCenter();
                break;
            case R.id.option_camera_setting:
                // Of the entries handled here, only camera settings records a statistics event
                // before its screen opens.
                UmengStatistics.Setting.settingClickSet();
                Intent i1 = new Intent(this, OptionsSettings.class);
                startActivity(i1);
                break;
            case R.id.option_msg_and_feedback:
                Intent i2 = new Intent(this, Camera360FeedbackActivity.class);
                startActivity(i2);
                break;
            case R.id.option_about:
                Intent i3 = new Intent(this, OptionsAbouts.class);
                startActivity(i3);
                break;
        }

    }

    private void updateUI() {
        // Shows the message-and-feedback mark only when the message manager reports at least one
        // new message; a count of zero or less hides it.
        if (PGMessageManager.getInstance().getNewMessageCount() > 0) {
            mMsgAndFeedbackNewTag.setVisibility(View.VISIBLE);
        } else {
            mMsgAndFeedbackNewTag.setVisibility(View.GONE);
        }

        // Reads the "red_has_new_version" flag, which is false when it was never saved, to show or
        // hide the mark on the about entry.
        boolean hasNew = SharedPreferencesSettings.getPreferences(this, "red_has_new_version", false);
        if (hasNew) {
            mCameraAboutNew.setVisibility(View.VISIBLE);
        } else {
            mCameraAboutNew.setVisibility(View.GONE);
        }
        // The order entry is visible only when SystemUtil.isZhCn() is true; otherwise it is GONE
        // and takes no space in the list.
        if (SystemUtil.isZhCn()) {
            mOrderCenter.setVisibility(View.VISIBLE);
        } else {
            mOrderCenter.setVisibility(View.GONE);
        }
    }

    private void enterUserInfo() {
        // Logged-in users open PersonalInformation for a result, so a logout made there reaches
        // onActivityResult; other users go to login, after the user-center page is recorded in
        // PageUtils.
        if (mUserLogin) {
            Intent intent = new Intent(this, PersonalInformation.class);
            startActivityForResult(intent, REQUEST_CODE_FOR_USERINFO);
        } else {
            PageUtils.setPage(PageUtils.PagerName.SETTING_USER_CENTER.name());
            StartLoginPageAdapter.launchLoginPageAdapte(this, 7070, -999);
        }
    }

    private void enterCloudAlbum() {
        // Without a login, the page is tagged as the cloud gallery before
        // PGLoginHomeActivity.launchCloudAlbum starts the login flow.
        if (mUserLogin) {
            Intent intent = new Intent();
            intent.setClass(this, PGAlbumActivity.class);
            startActivity(intent);
        } else {
            PageUtils.setPage(PageUtils.PagerName.SETTING_CLOUD_GALLERY.name());
            PGLoginHomeActivity.launchCloudAlbum(this);
        }
    }

    private void enterOrderCenter() {
        if (mUserLogin) {
            Intent i = new Intent(this, OrderListActivity.class);
            startActivity(i);
        } else {
            PageUtils.setPage(PageUtils.PagerName.SETTING_ORDER_CENTER.name());
            // The login flow is started with REQUEST_CODE_FOR_ORDER, so a RESULT_OK back in
            // onActivityResult opens the order list without a second tap.
            StartLoginPageAdapter.launchLoginPageAdapte(this, REQUEST_CODE_FOR_ORDER, -999);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The two request codes are checked separately, and results for any other request code are
        // only passed on to super.
        if (requestCode == REQUEST_CODE_FOR_USERINFO) {
            if (resultCode == RESULT_CODE_FOR_USERINFO) {
                mIsLogoutCometo = true;
            }
        }
        if (requestCode == REQUEST_CODE_FOR_ORDER) {
            // Only RESULT_OK goes on to the orders; a cancelled login leaves the user on this
            // screen.
            if (resultCode == RESULT_OK) {
                Intent i = new Intent(this, OrderListActivity.class);
                startActivity(i);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

}
