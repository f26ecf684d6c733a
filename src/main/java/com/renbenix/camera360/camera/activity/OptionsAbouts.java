/*
 * About screen in settings that fills a list of SettingItemMore rows. Their clicks lead to an
 * update check, a forum login page in the browser, the cloud service agreement, a thanks page or
 * the guide. On each resume it clears the red_has_new_version preference, rereads new_tag to show
 * or hide the update badge, and shows the forum row for Chinese locales. Umeng analytics gets
 * matching pause and resume calls. An update check starts only when available storage at the
 * picture save path exceeds 1000; a non-null result then sets new_tag and shows the badge.
 */
package com.renbenix.camera360.camera.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.renbenix.camera360.base.BaseActivity;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.push.utils.PushPreference;
import com.renbenix.camera360.push.utils.SystemUtil;
import com.renbenix.camera360.ui.SettingItemMore;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.camera360.updateOnline.CheckUpdateCallBack;
import com.renbenix.camera360.updateOnline.GlobalUpdateManager;
import com.renbenix.camera360.updateOnline.UpdateReturnBean;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.Util;
import com.renbenix.lib.util.UtilStorage;
import com.umeng.analytics.MobclickAgent;

import org.renbenix.cloudshare.support.HelperConsole;
import org.renbenix.cloudshare.support.SharedPreferencesSettings;

import mineRio.Android.Camera360.R;
import mineRio.Android.Camera360.guide.GuideActivity;

public class OptionsAbouts extends BaseActivity implements TitleView.OnTitleViewClickListener,View.OnClickListener {
    /**
     * Badge image inside the update row; updateUI and the update callback toggle its visibility.
     */
    private ImageView mOptionAboutUpdateNew;
    /**
     * Created in updateUI, so it is null until the first onResume; the update callback checks it
     * for null before using it.
     */
    private PushPreference mPushPreference;

    public static final String HOST = "https://cloud.example";
    /**
     * Kept as a field because updateUI changes its visibility after setup.
     */
    private SettingItemMore mOptionAboutDizcue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_option_about);
        initView();
    }

    /**
     * Must run after setContentView, because every row is looked up in layout_option_about; each
     * row gets its title and this activity as its click listener.
     */
    private void initView() {
        TitleView titleView =(TitleView) findViewById(R.id.advanceTitle);
        SettingItemMore mOptionAboutUpdate =(SettingItemMore) findViewById(R.id.option_item_about_update);
        mOptionAboutDizcue = (SettingItemMore) findViewById(R.id.option_item_about_dizcue);

        SettingItemMore mOptionAboutWeichat =(SettingItemMore) findViewById(R.id.option_item_about_weichat);
        SettingItemMore mOptionServicexy_cloud =(SettingItemMore) findViewById(R.id.option_item_about_service_agreements_cloud);
        SettingItemMore mOptionThanks =(SettingItemMore) findViewById(R.id.option_item_about_thanks);

        titleView.setTiTleText(R.string.options_about);
        mOptionAboutUpdate.getTitle().setText(R.string.options_check_for_updates);
        mOptionAboutUpdateNew = mOptionAboutUpdate.getNewIconCustom();
        mOptionAboutUpdateNew.setImageResource(R.drawable.ic_setting_main_new);
        mOptionAboutDizcue.getTitle().setText(R.string.options_discuz);
        mOptionAboutWeichat.getTitle().setText(R.string.options_about_weichat);
        mOptionServicexy_cloud.getTitle().setText(R.string.options_service_sgreement);
        mOptionThanks.getTitle().setText(R.string.options_check_for_thanks);

        titleView.setOnTitleViewClickListener(this);

        titleView.setOnClickListener(this);
        mOptionAboutUpdate.setOnClickListener(this);
        mOptionAboutDizcue.setOnClickListener(this);
        mOptionAboutWeichat.setOnClickListener(this);
        mOptionServicexy_cloud.setOnClickListener(this);
        mOptionThanks.setOnClickListener(this);

        SettingItemMore mOptionGuide = (SettingItemMore) findViewById(R.id.option_item_about_guide);
        mOptionGuide.getTitle().setText(R.string.option_about_guide_page);
        mOptionGuide.setOnClickListener(this);

    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onRightBtnClick() {
        finish();
    }

    private void updateUI(){
        // This flag is reset to false on every resume, whatever new_tag holds.
        SharedPreferencesSettings.setPreferences(this, "red_has_new_version", false);
        mPushPreference = new PushPreference(this);
        if(mPushPreference.getBoolean("new_tag", false)){//有新版本
            mOptionAboutUpdateNew.setVisibility(View.VISIBLE);
        } else {//已经当前最新版本，消灭new标签
            mOptionAboutUpdateNew.setVisibility(View.GONE);
        }
        // The forum row is only ever made visible here and never hidden in this class, so for
        // other locales it keeps its visibility from the layout.
        if (SystemUtil.isZh()) {
            mOptionAboutDizcue.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume so Umeng can measure time spent on this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs on every return to the screen, so the badge reflects a new_tag value changed while
        // the screen was away.
        updateUI();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.option_item_about_update:
                // Taps that come too close together are ignored, which keeps a double tap from
                // starting two checks.
                if (!Util.isFastDoubleClick()) {
                    String path = CameraBusinessSettingModel.instance().getPictureSavePath();
                    long availableStorage = UtilStorage.getInstance().getAvailableStorage(path);
                    GLogger.i("appDownLoad", "Storage mount: " + availableStorage);
                    long unit = 1000;
                    // With 800 available, a toast shows for 2000 and no check starts; 1001 or more
                    // lets the check proceed.
                    if (unit >= UtilStorage.getInstance().getAvailableStorage(path)) {
                        GLogger.i("appDownLoad", "Storage can not used");
                        new RotateTextToast(this, getString(R.string.download_no_memory), 0).show(2000);
                        return;
                    }
                    UmengStatistics.Setting.settingAboutSet(R.id.lay_options_check_update);
                    GlobalUpdateManager.manualUpdate(new CheckUpdateCallBack(OptionsAbouts.this) {
                        @Override
                        public void updateOutThread(UpdateReturnBean bean) {
                            // A non-null bean is treated as a newer version: new_tag is saved and
                            // the badge shown. The superclass handler still runs for every result,
                            // null included.
                            if (null != bean) {
                                if (null != mPushPreference && null != mOptionAboutUpdateNew) {
                                    mPushPreference.putBoolean("new_tag", true);
                                    mPushPreference.commit();
                                    mOptionAboutUpdateNew.setVisibility(View.VISIBLE);
                                }
                            }
                            super.updateOutThread(bean);
                        }
                    });

                }
                break;
            case R.id.option_item_about_dizcue:
                // The first-click flag is cleared on the first visit and stays false after that.
                if(CameraBusinessSettingModel.instance().getFirstClickDiscus()){
                    CameraBusinessSettingModel.instance().setFirstClickDiscus(false);
                }
                String localKey = HelperConsole.loadLocalKey(getApplicationContext());
                String url = HOST + "/mobile/user/forumSyncLogin";
                // An empty key opens the bare URL; a key K yields
                // HOST/mobile/user/forumSyncLogin?localkey=K.
                if(!"".equals(localKey)) {
                    url = url + "?" + "localkey=" + localKey;
                }
                // ACTION_VIEW hands the URL to whichever installed app handles it, usually a
                // browser.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                break;
            case R.id.option_item_about_service_agreements_cloud:
                UmengStatistics.Setting.settingAboutSet(R.id.lay_options_service_agreements_cloud);
                // The cloud service agreement opens in its own activity after the click is logged
                // to Umeng.
                startActivity(new Intent(this,OptionsCloudService.class));
                break;
            case R.id.option_item_about_thanks:
                UmengStatistics.Setting.settingAboutSet(R.id.lay_options_thanks);
                startActivity(new Intent(this,OptionsThanks.class));
                break;
            case R.id.option_item_about_guide:
                startActivity(new Intent(this, GuideActivity.class));
                break;

        }
    }
}
