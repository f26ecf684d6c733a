/*
 * Entry screen for signing in: its login and register buttons each start their activity for a
 * result under one request code, passing along the caller's context_data value. A successful
 * result is handed back to this screen's caller, optionally followed by opening a target activity
 * chosen from the launch intent, and then the screen closes. On creation it also sets up the login
 * configuration, removes session cookies from the WebView cookie store and records entry
 * statistics; its background is a screen-sized bitmap with a plain colour fallback.
 */
package com.renbenix.camera360.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.renbenix.album.activities.PGAlbumActivity;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.lib.util.ViewUtils;

import mineRio.Android.Camera360.R;

public class PGLoginHomeActivity extends PGLoginBaseActivity implements View.OnClickListener {
    /**
     * Key 需要跳转到的目标
     */
    private final static String KEY_TARGET = "key_target";

    /**
     * Value 目标为 相册
     */
    private final static int TARGET_CLOUD = 1;

    /**
     * Shared by the login and register launches, so onActivityResult handles both results the same
     * way.
     */
    private final static int REQUEST_CODE = 1000;

    /**
     * Shadows the base class's public mRootView; initView here assigns this private field, so the
     * inherited one stays unset for this screen.
     */
    private View mRootView;

    /**
     * Forwarded unchanged as context_data to login and register; -999 is the value used when the
     * launch intent supplied none.
     */
    private int mEffectPosition = -999;

    /**
     * Activity to open after a successful login, set in onCreate from KEY_TARGET; null means only
     * returning to the caller.
     */
    private Class<?> mTargetActivityClass;

    /**
     * Launching with TARGET_CLOUD makes a successful login continue into PGAlbumActivity.
     */
    public static void launchCloudAlbum(Context context) {
        Intent intent = new Intent(context, PGLoginHomeActivity.class);
        intent.putExtra(KEY_TARGET, TARGET_CLOUD);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        this.mRootView = findViewById(R.id.id_pg_login_home_root_view);

        this.setRootViewBackground(this.mRootView);

        final TitleView title = (TitleView) this.findViewById(R.id.title_view_main);
        title.setOnTitleViewClickListener(this);
        title.setBackgroundDrawable(null);

        this.findViewById(R.id.id_pg_login_home_login).setOnClickListener(this);
        this.findViewById(R.id.id_pg_login_home_register).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            // Only a successful result closes this screen; a cancelled login or registration
            // leaves it open for another try. The result data is passed on before finish so the
            // caller still receives it.
            if (resultCode == RESULT_OK) {
                UmengStatistics.Cloud.cloudLoginSuccess();
                setResult(RESULT_OK, data);
                if (mTargetActivityClass != null) {
                    startActivity(new Intent(this, mTargetActivityClass));
                }
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackClick() {
        this.finish();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // Disabled and re-enabled after 500 ms so a double tap cannot start two activities.
        view.setClickable(false);
        ViewUtils.setDelayedClickable(view, true, 500);

        switch(viewId) {
            case R.id.id_pg_login_home_login: {
                final Intent intent = new Intent(this, PGNewLoginActivity.class);
                intent.putExtra("context_data", mEffectPosition);
                this.startActivityForResult(intent, REQUEST_CODE);

                UmengStatistics.Cloud.cloudRegisterBtnClick(1);
            }
            break;

            case R.id.id_pg_login_home_register: {

                UmengStatistics.Cloud.cloudRegister();
                UmengStatistics.Cloud.cloudRegisterBtnClick(0);

                final Intent intent = new Intent(this, PGRegisterActivity.class);
                intent.putExtra("context_data", mEffectPosition);
                this.startActivityForResult(intent, REQUEST_CODE);
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_login_home);
        this.initView();

        // A first launch reads the intent extra with -999 as default; a recreation restores the
        // value written in onSaveInstanceState.
        if (savedInstanceState == null) {
            Intent intent = this.getIntent();
            if (intent != null) {
                this.mEffectPosition = intent.getIntExtra("context_data", -999);
            }
        } else {
            this.mEffectPosition = savedInstanceState.getInt("context_data");
        }

        // The target is re-read from the launch intent on every creation, which is why it is not
        // saved in the bundle; any KEY_TARGET value other than TARGET_CLOUD leaves no target.
        if (getIntent() != null && getIntent().hasExtra(KEY_TARGET)) {
            switch (getIntent().getIntExtra(KEY_TARGET, -1)) {
                case TARGET_CLOUD:
                    mTargetActivityClass = PGAlbumActivity.class;
                    break;
                default:
                    mTargetActivityClass = null;
                    break;
            }
        }

        StartLoginPageAdapter.initLoginConfig(this);
        // createInstance has to run before getInstance can be used.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        // Session cookies in the shared WebView cookie store are removed each time this screen is
        // created.
        CookieManager.getInstance().removeSessionCookie();
        // The page recorded in PageUtils feeds both statistics calls and is then reset to null so
        // a later visit does not report it again.
        UmengStatistics.Cloud.cloudEnterMemberCenter(PageUtils.getPage());
        UmengStatistics.Cloud.cloudRegister(PageUtils.getPage());
        PageUtils.setPage(null);
    }

    @Override
    protected void onDestroy() {
        UmengStatistics.Cloud.cloudRegisterBtnClick(2);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("context_data", this.mEffectPosition);
    }

    @Override
    public void onRightBtnClick(){
    }

    @Override
    public void setRootViewBackground(View rootView) {
        try {
            // The background bitmap is decoded down-sampled to the screen size measured in the
            // base onCreate; any exception or OutOfMemoryError falls back to the same light grey
            // the base class uses.
            Bitmap loginBitmap = decodeSampledBitmapFromResource(this.getResources(), R.drawable.background_login,
                    this.mScreenWidth, this.mScreenHeight);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(this.getResources(), loginBitmap);
            rootView.setBackgroundDrawable(bitmapDrawable);
        } catch (Exception ex) {
            rootView.setBackgroundColor(Color.parseColor("#E8E8E8"));
        } catch (OutOfMemoryError error) {
            rootView.setBackgroundColor(Color.parseColor("#E8E8E8"));
        }
    }

}
