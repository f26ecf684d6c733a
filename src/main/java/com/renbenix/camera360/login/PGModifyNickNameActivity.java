/*
 * Lets the signed-in user edit their nickname and send it to the server. onCreate builds the views
 * and prefills the field from the cached user info. Tapping the title's right image calls
 * changeNickname, which checks the network and then the input before changeNicknameImp sends the
 * request through User and shows a dialog. The single mChangeNicknameFuture field holds the
 * pending request, and both a new submit and onDestroy cancel it. Server failures are mapped to
 * status-specific messages or to a generic failure text.
 */
package com.renbenix.camera360.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.camera360.login.model.User;
import com.renbenix.camera360.ui.EditTextWithFork;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.lib.os.AsyncFuture;
import com.renbenix.lib.os.AsyncResult;
import com.renbenix.lib.os.Fault;
import com.renbenix.share.util.ShareModuleUtil;
import com.umeng.analytics.MobclickAgent;

import mineRio.Android.Camera360.R;

public class PGModifyNickNameActivity extends PGLoginBaseActivity implements View.OnClickListener {

    private static final String TAG = "ModifyNickName";

    private EditTextWithFork mInputNickname;

    private ImageView mSaveNickname;

    /**
     * Pending nickname request. It is null until the first submit and is replaced on each
     * resubmit.
     */
    private AsyncFuture<Void> mChangeNicknameFuture;
    
    /**
     * 修改昵称
     */
    private void changeNickname(String nickname) {
        // The network is checked before the input, so with no connection even an empty nickname
        // gets the network message, not the empty-input error.
        if (!ShareModuleUtil.hasNet(getApplicationContext())) {
            // 修改昵称请求网络提示
            showMessage(getString(R.string.pg_login_network_exception));
            return;
        }
        if (TextUtils.isEmpty(nickname)) {
            // 昵称为空提示
            showErrorMessage(getString(R.string.personal_infomation_nickname_input_null));
            return;
        }
        changeNicknameImp(nickname);
    }

    /**
     * 修改昵称网络请求
     */
    private void changeNicknameImp(String nickname) {
        // A request still held here is cancelled before it is replaced, so only the latest submit
        // is tracked.
        if (mChangeNicknameFuture != null) {
            mChangeNicknameFuture.cancel(true);
        }
        mChangeNicknameFuture = User.create(this).changeNickname(nickname);
        showDialog();
        mChangeNicknameFuture.get(new AsyncResult<Void>() {

            @Override
            public void onSuccess(Void param) {
                // Both callbacks dismiss the progress dialog first. On success the screen closes
                // without setting a result.
                dismissDialog();
                finish();
            }

            @Override
            public void onError(Exception exception) {
                dismissDialog();
                String errorMsg = null;
                if (exception instanceof Fault) {
                    Fault fault = (Fault) exception;
                    // Status 420 stores result code 1001 with the extra destroy_account=420 and
                    // returns without showing a message or finishing, so the caller receives it
                    // only when this screen later closes.
                    if (fault.getStatus() == 420) {
                        Intent intent = new Intent();
                        intent.putExtra("destroy_account", 420);
                        setResult(1001,intent);
                        return;
                    }else if(fault.getStatus() == 10012){
                        showErrorMessage(getString(R.string.personal_infomation_nickname_exist));
                        return;
                    }
                    // Any other status is looked up. A status with no mapped text leaves errorMsg
                    // empty and falls through to the generic failure below.
                    errorMsg = StatusErrorCodeMessage.getServerStatusErrorMessage(PGModifyNickNameActivity.this,
                            fault.getStatus());
                }

                // Non-Fault exceptions never set errorMsg, so they also get
                // modify_nickname_redefine_fail through showMessage. A mapped server text goes
                // through showErrorMessage instead.
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = getString(R.string.modify_nickname_redefine_fail);
                    showMessage(errorMsg);
                } else {
                    showErrorMessage(errorMsg);
                }

            }
        });
    }

    /**
     * 更新界面
     */
    private void updateView() {
        // Relies on initView having already bound mSaveNickname and mInputNickname.
        mSaveNickname.setImageResource(R.drawable.crop_image_save);
        User.Info info = User.create(this).getInfo();
        if (info != null) {
            String nickname = info.nickname;
            // Only a non-empty cached nickname is prefilled, and the cursor is placed after its
            // last character.
            if (nickname != null && !nickname.isEmpty()) {
                mInputNickname.setText(nickname);
                mInputNickname.setSelection(nickname.length());
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.renbenix.camera360.login.PGLoginBaseActivity#initView()
     */
    @Override
    public void initView() {
        // mRootView and mErrorTipText are inherited fields that are assigned in this method.
        mRootView = findViewById(R.id.id_modify_nickname_root_view);
        setRootViewBackground(mRootView);

        TitleView titleView = (TitleView)findViewById(R.id.title_view_main);
        titleView.setTiTleText(R.string.modify_nickname_title);
        titleView.setOnTitleViewClickListener(this);

        mInputNickname = (EditTextWithFork) findViewById(R.id.cloudLoginModifyInputNickname);
        mSaveNickname = (ImageView) findViewById(R.id.title_right_img_btn);
        mSaveNickname.setVisibility(View.VISIBLE);
        mInputNickname.setClearButtonEvent();
        mSaveNickname.setOnClickListener(this);
        mInputNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the displayed error, so a stale message disappears as soon as
                // the user types.
                hideErrorMessage();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mErrorTipText = (TextView) findViewById(R.id.id_tv_modify_nickname_tip);
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onRightBtnClick() {
        // This button only closes the screen. Saving goes through the title_right_img_btn click
        // handled in onClick.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_img_btn:
                hideSoftwareKeyboard(mInputNickname);
                // The field text is sent untrimmed, so input made only of spaces passes the
                // emptiness check in changeNickname.
                changeNickname(mInputNickname.getText().toString());
                break;

            default:
                break;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.renbenix.camera360.login.PGLoginBaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_modify_nickname);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // initView must run first, because updateView uses the views that initView finds.
        initView();
        updateView();
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        hideSoftwareKeyboard(mInputNickname);
        // Cancels any request that is still pending when the screen is destroyed.
        if (mChangeNicknameFuture != null) {
            mChangeNicknameFuture.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume to bracket the page's analytics session.
        MobclickAgent.onPause(this);
    }

    /**
     * 友盟页面统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
