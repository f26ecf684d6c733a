/*
 * Runs the first-run guide animation and, on a fresh setup, records per-device camera correction
 * and GPU render settings. onCreateView reads where the guide was opened from and builds an
 * AnimGuideControl, whose listener sends every way of ending the guide to onGuideFinish. onResume
 * and onPause start and stop the animation and switch keep-screen-on to match. onActivityCreated
 * reads the upgrade type: -1 runs the full setup, with an optional asynchronous GPU check on mView
 * and then writeAdapterInfo; 0 only requests a forced refresh. onActivityCreated relies on mView,
 * which onCreateView has set earlier in the lifecycle.
 */
package mineRio.Android.Camera360.guide;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.event.ShowCameraFragmentEvent;
import com.renbenix.camera360.camera.logic.RenderManager;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.video.settings.VideoBussinessSettingModel;
import com.renbenix.lib.ApiHelper;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.lib.util.PhoneInfo;
import com.umeng.analytics.MobclickAgent;

import mineRio.Android.Camera360.AppUpgradeModel;
import mineRio.Android.Camera360.R;

public class GuideFragment extends Fragment {

    private static final String TAG = "GuideFragment";
    /**
     * Argument key holding one of the FROM_* values, which decide what onGuideFinish does.
     */
    public static final String ARG_FROM_WHERE = "fromWhere";
    public static final String ARG_SHOW_PARTNER_AD = "showPartnerAd";
    public static final int FROM_NONE = 0;
    public static final int FROM_HOME = 1;
    public static final int FROM_ABOUT = 2;

    /**
     * Set in onCreate and cleared in onDestroy, so anything that runs after destruction must check
     * it for null, as onKeyDown does.
     */
    private Activity mActivity;
    private AnimGuideControl mAnimGuideControl;
    private int mArgFromWhere;
    private View mView;
    /**
     * Finishing, skipping and tapping start all end the guide the same way.
     */
    private AnimGuideControl.GuideListener mGuideListener = new AnimGuideControl.GuideListener() {
        @Override
        public void guideFinish() {
            onGuideFinish();
        }

        @Override
        public void skipGuide() {
            onGuideFinish();
        }

        @Override
        public void startCkick() {
            onGuideFinish();
        }
    };

    /**
     * Stops the animation first. FROM_HOME posts ShowCameraFragmentEvent(false) and releases guide
     * media; FROM_ABOUT finishes the host activity and releases media. Any other value, including
     * the FROM_NONE default, posts ShowCameraFragmentEvent(true) and leaves the media loaded.
     */
    private void onGuideFinish() {
        mAnimGuideControl.stopAnim();
        if (mArgFromWhere == FROM_HOME) {
            PGEventBus.getInstance().post(new ShowCameraFragmentEvent(false));
            AnimGuideMediaControl.instance().releaseMedia();
        } else if (mArgFromWhere == FROM_ABOUT) {
            getActivity().finish();
            AnimGuideMediaControl.instance().releaseMedia();
        } else {
            PGEventBus.getInstance().post(new ShowCameraFragmentEvent(true));
        }
    }
    /**
     * Applies device flags in order, and a later block can overwrite an earlier setting. The
     * catch-all missing-info block only turns redress on and keeps whatever degree an earlier
     * block set.
     */
    private void writeAdapterInfo() {
        PGCameraPreferences pref = PGCameraPreferences.get();
        CameraBusinessSettingModel businessModel = CameraBusinessSettingModel.instance();
        // 场景一:系统前置摄像头带镜像
        if (GAdapter.IS_SYSTEM_FRONT_HAS_MIRROR) {
            businessModel.setFrontRedressMirror(true);
            businessModel.setFrontRedress(true);
            businessModel.setFrontRedressDegree(180);
            VideoBussinessSettingModel.instance().setFrontDiffDegreeToCamera(180);
        }

        // 场景二:魅族M040 Flyme 3.2
        if (GAdapter.IS_MEIZU_M040_FLYME_32) {
            businessModel.setFrontRedress(true);
            businessModel.setFrontRedressDegree(180);
        }

        // 场景三:ZTE V889D 后置摄像头校正
        if (GAdapter.IS_ZTE_V889D) {
            businessModel.setBackRedress(true);
            businessModel.setBackRedressDegree(270);
        }

        // 场景四:没有exif信息或摄像头信息的机型
        if (GAdapter.IS_SYSTEM_FRONT_HAVENT_EXIF ||
                GAdapter.IS_SYSTEM_FRONT_NOT_CAMERA_INFO) {
            businessModel.setFrontRedress(true);
        }

        if (GAdapter.IS_SYSTEM_BACK_HAVENT_EXIF) {
            businessModel.setBackRedress(true);
        }

        // 场景五:音量键作为拍照键
        businessModel.setSoundKeyMode(CameraBusinessSettingModel.SoundKeyMode.SHOT);


        // Persists the model changes. The screen size below goes to PGCameraPreferences instead,
        // stored as decimal strings and saved by its own commit.
        businessModel.commitAllChange();
        // 记录屏幕宽高
        int w = PhoneInfo.getScreenWidth(mActivity);
        int h = PhoneInfo.getScreenHeight(mActivity);
        pref.putString("key_set_screen_width", String.valueOf(w));
        pref.putString("key_set_screen_height", String.valueOf(h));
        pref.commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int versionUpdateType = AppUpgradeModel.instance().getVersionUpdateType();
        final int oldVersionCode = AppUpgradeModel.instance().mOldVersionCode;
        // Only -1 runs first-run setup and only 0 requests a forced refresh; any other upgrade
        // type changes nothing here.
        if (-1 == versionUpdateType) {
            // 默认开启商店新标记
            CameraBusinessSettingModel.instance().setNewFlagInShop(true);

            /** 针对Render Ability */
            final CameraBusinessSettingModel businessModel = CameraBusinessSettingModel.instance();
            // Final locals let the later callback use the activity even after onDestroy sets
            // mActivity to null; isFinishing then stops the callback from writing settings.
            final Activity activity = mActivity;
            // The GPU check runs only on API levels after Gingerbread and when the previous
            // version code is below 425. It is asynchronous, so writeAdapterInfo below does not
            // wait for it.
            if (ApiHelper.AFTER_GINGERBREAD && oldVersionCode < 425) {
                RenderManager.instance().startGPUCheck((ViewGroup) mView, new RenderManager.OnGPUCheckFinishListener() {
                    @Override
                    public void onGPUCheckFinish(int resultCode) {
                        // Drops the listener from the manager before anything else, so the check
                        // result is delivered to it only once.
                        RenderManager.instance().clearListener();
                        if (activity.isFinishing()) {
                            return;
                        }
                        // Maps the check result to a GPU tier: ENABLE_DEFAULT gives HIGH with
                        // easy-camera rendering on. ENABLE_WITHOUT_CHECK gives MIDDLE with easy
                        // camera off. DISABLE_EASY_CAMERA gives MIDDLE with rendering off but the
                        // ability kept. Any other code gives LOW, with animation enabled only from
                        // Ice Cream Sandwich on.
                        switch (resultCode) {
                            case RenderManager.GPU_CHECK_RESULT_ENABLE_DEFAULT:
                                if (oldVersionCode < 425) {
                                    businessModel.setRenderEnable(true);
                                    businessModel.setRenderAbility(true);
                                }

                                businessModel.setAnimationEnable(true);
                                businessModel.setRenderEasyCameraEnable(true);

                                businessModel.setLevelForGPU(CameraBusinessSettingModel.HIGH_LEVEL_GPU);
                                break;
                            case RenderManager.GPU_CHECK_RESULT_ENABLE_WITHOUT_CHECK:
                                if (oldVersionCode < 425) {
                                    businessModel.setRenderAbility(true);
                                }
                                businessModel.setAnimationEnable(true);
                                businessModel.setRenderEasyCameraEnable(false);

                                businessModel.setLevelForGPU(CameraBusinessSettingModel.MIDDLE_LEVEL_GPU);
                                break;
                            case RenderManager.GPU_CHECK_RESULT_DISABLE_EASY_CAMERA:
                                businessModel.setAnimationEnable(true);
                                businessModel.setRenderEnable(false);
                                businessModel.setRenderAbility(true);
                                businessModel.setRenderEasyCameraEnable(false);

                                businessModel.setLevelForGPU(CameraBusinessSettingModel.MIDDLE_LEVEL_GPU);
                                break;
                            default:
                                if (!ApiHelper.AFTER_ICE_CREAM_SANDWICH) {
                                    businessModel.setAnimationEnable(false);
                                } else {
                                    businessModel.setAnimationEnable(true);
                                }

                                businessModel.setLevelForGPU(CameraBusinessSettingModel.LOW_LEVEL_GPU);
                                businessModel.setRenderEasyCameraEnable(false);
                                break;
                        }
                    }
                });
            }
            writeAdapterInfo();
        } else if (versionUpdateType == 0) {
            CameraBusinessSettingModel.instance().setNeedForceRefresh(true);
        }
        // Logged at error level, so it shows even when lower log levels are filtered.
        GLogger.e(TAG, "dir:" + mActivity.getFilesDir());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GLogger.i(TAG, "onCreateView:---------> 2");
        // Requires an arguments bundle; getArguments() returning null would throw here. A missing
        // key falls back to FROM_NONE.
        mArgFromWhere = getArguments().getInt(ARG_FROM_WHERE, FROM_NONE);
        // The network type is reported only when a network is available.
        if (NetworkUtils.isAvailableNetWork(mActivity)) {
            UmengStatistics.Another.anotherCurrentNetType(NetworkUtils.getNetworkType(mActivity));
        }

        // Inflated without a parent. The root must be a ViewGroup, because onActivityCreated casts
        // mView to one for the GPU check.
        mView = inflater.inflate(R.layout.layout_first_init, null);
        mAnimGuideControl = new AnimGuideControl(getActivity(), mView);
        mAnimGuideControl.setGuideListener(mGuideListener);
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity = null;
    }

    /**
     * Fragment不能截获返回键事件，需要有Host Activity
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes Back only while mActivity is set; after onDestroy it returns false and leaves
        // the key to the host.
        if (keyCode == KeyEvent.KEYCODE_BACK && mActivity != null) {
            mActivity.finish();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(mActivity);
        // Null-checked because the view, and with it the controller, may not have been created
        // yet.
        if (mAnimGuideControl != null) {
            mAnimGuideControl.stopAnim();
        }
        // Keep-screen-on is held only while the fragment is resumed; onResume adds it back.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(mActivity);
        if (mAnimGuideControl != null) {
            mAnimGuideControl.startAnim();
        }
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

}
