/*
 * Routes every entry into the camera through one activity. Intent extras are parked as a pending
 * mode and effect: the mode reaches the setting in onCreate or changeMode in onResume, and the
 * effect is posted once a photo camera fragment exists. When the guide shows, it holds keys and
 * pending work until its ShowCameraFragmentEvent builds the camera, the advanced-parameter panel
 * and the preview. Panels the activity puts on the event bus are listed in mBusFragments so
 * onDestroy can unregister them. Key presses pass down a fixed chain of panels, then the current
 * camera. A main-thread handler restarts a 90 s idle timer on each use.
 */
package mineRio.Android.Camera360.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.base.BaseRotateActivity;
import com.renbenix.camera360.camera.activity.AppScreenSaver;
import com.renbenix.camera360.camera.activity.IntentBufferDataManager;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.controller.EffectSelectFragment2;
import com.renbenix.camera360.camera.controller.PGCameraFragment;
import com.renbenix.camera360.camera.controller.ParameterAdvanceSettingFragment;
import com.renbenix.camera360.camera.controller.PicturePreviewFragment;
import com.renbenix.camera360.camera.controller.SceneSelectFragment;
import com.renbenix.camera360.camera.event.EffectChangeEvent;
import com.renbenix.camera360.camera.event.EffectSelectVisibilityEvent;
import com.renbenix.camera360.camera.event.EnterGalleryEvent;
import com.renbenix.camera360.camera.event.HideEffectSelectEvent;
import com.renbenix.camera360.camera.event.OnPictureSavedEvent;
import com.renbenix.camera360.camera.event.ShowCameraFragmentEvent;
import com.renbenix.camera360.camera.event.ShowEffectSelectEvent;
import com.renbenix.camera360.camera.event.ShowPicturePreviewEvent;
import com.renbenix.camera360.camera.event.ShowSceneSelectEvent;
import com.renbenix.camera360.camera.model.EffectCameraModel;
import com.renbenix.camera360.camera.model.plugin.CameraModeTable;
import com.renbenix.camera360.camera.model.plugin.entity.CameraMode;
import com.renbenix.camera360.downLoad.DownLoadCenter;
import com.renbenix.camera360.gallery.GalleryActivity;
import com.renbenix.camera360.lib.ui.Rotatable;
import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.camera360.mycenter.PGMessageManager;
import com.renbenix.camera360.save.processer.PhotoProcesser;
import com.renbenix.camera360.sony.SonyCameraFragment;
import com.renbenix.camera360.sony.SonyFNumberSettingFragment;
import com.renbenix.camera360.sony.model.ServerDeviceInstance;
import com.renbenix.camera360.video.PGVideoFragment;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.eventbus.PGEventBus;

import java.util.ArrayList;
import java.util.List;

import mineRio.Android.Camera360.AppUpgradeModel;
import mineRio.Android.Camera360.R;
import mineRio.Android.Camera360.guide.AnimGuideMediaControl;
import mineRio.Android.Camera360.guide.GuideFragment;
import mineRio.Android.Camera360.home.HomeShowSwitcher;

/**
 * The camera host: the launcher and the activity every "go to camera" path ends in. It shows the
 * first-run guide, then the camera (or video, or remote camera) fragment in camera_container, and
 * the panels that the camera raises through events: the effect and scene pickers, the advanced
 * parameters and the picture preview. Keys are routed to the panel or fragment that shows.
 */
public class CameraMainActivity extends BaseRotateActivity implements EffectSelectFragment2.EffectSelectData {

    private static final String TAG = "CameraMainActivity";

    /** Camera mode guid to switch to, from the store or the shop. */
    public static final String BUNDLE_KEY_MODE = "bundle_key_mode";
    /** Effect type to select once the camera shows. */
    public static final String BUNDLE_KEY_EFFECT_TYPE = "bundle_key_effect_type";

    /** Idle time after which AppScreenSaver covers the camera. */
    private static final long USER_IDLE_MILLIS = 90 * 1000;
    /**
     * This is the only message code handleMessage acts on. removeMessages with it drops only idle
     * messages, not runnables posted on the same handler.
     */
    private static final int MSG_USER_IDLE = 1;
    /** The request code SonyCameraFragment opens SonyGuideActivity with, on this activity. */
    private static final int REQUEST_CODE_SONY_GUIDE = 1000;

    /**
     * After onCreateCameraOrVideoFragment, at most one of these two is non-null. mCameraFragment
     * holds either the photo camera or the remote camera fragment.
     */
    protected Fragment mCameraFragment;
    protected Fragment mVideoFragment;
    /**
     * Set only while the remote camera mode shows, and set back to null on every rebuild of
     * camera_container.
     */
    private SonyFNumberSettingFragment mSonyFNumberFragment;
    /** Time of the last back press that did not exit, 0 if none. */
    protected long mExitMillis = 0L;

    /**
     * Non-null for as long as the guide shows. onResume and the key handlers then leave the camera
     * alone.
     */
    private GuideFragment mGuideFragment;
    private PicturePreviewFragment mPicturePreviewFragment;
    private ParameterAdvanceSettingFragment mParameterAdvanceSettingFragment;
    private EffectSelectFragment2 mEffectSelectFragment;
    /**
     * The tag of the ShowEffectSelectEvent that the current effect panel was built for. An event
     * with another tag rebuilds the panel.
     */
    private String mEffectSelectTag;
    private SceneSelectFragment mSceneSelectFragment;

    /**
     * Each listener is held once. setOrientationIndicator walks over a copy, so a listener may
     * unregister itself while it is being called.
     */
    private final List<Rotatable> mOrientationListeners = new ArrayList<Rotatable>();
    /**
     * These are the fragments this activity put on the event bus. unregisterFromBus only
     * unregisters listed ones, so no fragment is unregistered twice.
     */
    private final List<Object> mBusFragments = new ArrayList<Object>();
    private boolean mBgTaskStarted = false;
    /**
     * Values read from intents and not yet applied. Each is cleared once it is used.
     */
    private String mPendingMode;
    private String mPendingEffectType;

    /**
     * The handler is built when the activity is, so it runs on the main thread's looper. Both the
     * screen saver and the delayed recreate run here.
     */
    private final Handler mIdleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_USER_IDLE) {
                AppScreenSaver.startMe(CameraMainActivity.this);
            }
        }
    };

    /**
     * Opens the camera in the given mode (from the camera store).
     */
    public static void startActivityFromStore(Context context, String modeGuid) {
        // Passes no effect, so the intent carries only the mode extra.
        startActivityFromStore(context, modeGuid, null);
    }

    /**
     * Opens the camera in the given mode with an effect type selected (from the effect shop).
     */
    public static void startActivityFromStore(Context context, String guid, String effectTypeKey) {
        Intent intent = PgCameraApplication.getStartCameraIntent(context);
        intent.putExtra(BUNDLE_KEY_MODE, guid);
        // Without an effect there is no extra, so readIntent keeps any effect that is still
        // pending.
        if (effectTypeKey != null) {
            intent.putExtra(BUNDLE_KEY_EFFECT_TYPE, effectTypeKey);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fragments are not restored: the camera is built afresh from the settings.
        super.onCreate(null);
        GLogger.i(TAG, "onCreate " + getClass().getSimpleName());
        setContentView(R.layout.layout_camera_main);
        // The activity is registered before the guide or any fragment exists, and unregistered in
        // onDestroy.
        PGEventBus.getInstance().register(this);
        readIntent(getIntent());
        // The mode goes straight into the setting so the fragments built below, or after the
        // guide, start in it. Clearing it keeps onResume from switching again. The effect stays
        // pending for onResume.
        if (mPendingMode != null) {
            CameraBusinessSettingModel.instance().setCameraMode(mPendingMode);
            mPendingMode = null;
        }
        if (AppUpgradeModel.instance().getVersionUpdateType() != AppUpgradeModel.NORMAL_USER) {
            // A first run, or the first run after an upgrade: the guide shows before the camera.
            mGuideFragment = new GuideFragment();
            Bundle args = new Bundle();
            args.putInt(GuideFragment.ARG_FROM_WHERE, GuideFragment.FROM_NONE);
            mGuideFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.camera_guide_container, mGuideFragment).commit();
        } else {
            showCameraFragments();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent becomes getIntent(). The activity was paused to receive it, so the
        // onResume that follows applies what readIntent parked.
        setIntent(intent);
        readIntent(intent);
    }

    /**
     * Only non-null extras overwrite. An intent without the extras leaves earlier pending values
     * as they are.
     */
    private void readIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String mode = intent.getStringExtra(BUNDLE_KEY_MODE);
        if (mode != null) {
            mPendingMode = mode;
        }
        String effectType = intent.getStringExtra(BUNDLE_KEY_EFFECT_TYPE);
        if (effectType != null) {
            mPendingEffectType = effectType;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing pending is applied while the guide shows. It waits for a resume after
        // ShowCameraFragmentEvent has removed the guide.
        if (mGuideFragment == null) {
            if (mPendingMode != null) {
                changeMode(mPendingMode);
                mPendingMode = null;
            }
            // The effect stays pending while the camera is not the photo camera, such as in video
            // mode, and is tried again on a later resume.
            if (mPendingEffectType != null && mCameraFragment instanceof PGCameraFragment) {
                EffectChangeEvent event = new EffectChangeEvent(mPendingEffectType, null);
                event.setFromTag(CameraMainActivity.class.getSimpleName());
                mPendingEffectType = null;
                PGEventBus.getInstance().post(event);
            }
        }
        // The idle timer runs only between resume and pause.
        recordUserAction();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SONY_GUIDE) {
            // The remote camera took itself out before it opened the guide: onResume brings it
            // back once the guide connected again, else the mode used before it.
            mCameraFragment = null;
            // mCameraFragment is null here, so onResume's changeMode skips the in-fragment switch
            // and the same-mode check. It rebuilds even if the mode equals the stored one. For
            // example, RESULT_OK leads to the remote camera being built anew.
            mPendingMode = resultCode == RESULT_OK ? CameraModeTable.CAMERA_MODE_SONY
                    : CameraBusinessSettingModel.instance().getPreCameraMode();
        }
    }

    @Override
    protected void onPause() {
        // The timer is stopped before the activity is paused, so the screen saver cannot start
        // over another screen.
        removeUserAction();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        removeUserAction();
        PGEventBus.getInstance().unregister(this);
        // Undoes each registerOnBus. Clearing the list keeps nothing from being unregistered a
        // second time.
        for (Object fragment : mBusFragments) {
            PGEventBus.getInstance().unregister(fragment);
        }
        mBusFragments.clear();
        super.onDestroy();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each touch or key restarts the 90 s count.
        recordUserAction();
    }

    /**
     * Hands back the result that an intent capture left in IntentBufferDataManager.
     */
    @Override
    public void finish() {
        IntentBufferDataManager buffer = IntentBufferDataManager.get();
        if (buffer.dataReceive()) {
            setResult(buffer.getResultCode(), buffer.getIntent());
            // The buffer is emptied after use, so a later finish does not hand back the same
            // result.
            buffer.setIntent(0, null);
        }
        super.finish();
    }

    /**
     * (Re)starts the idle timer: after 90 s without use the screen saver covers the camera.
     */
    public void recordUserAction() {
        // Removing first keeps a single idle message pending. For example, with touches at 10 s
        // and 50 s, the screen saver starts at 140 s.
        mIdleHandler.removeMessages(MSG_USER_IDLE);
        mIdleHandler.sendEmptyMessageDelayed(MSG_USER_IDLE, USER_IDLE_MILLIS);
    }

    public void removeUserAction() {
        mIdleHandler.removeMessages(MSG_USER_IDLE);
    }

    public void registerOrientationEvent(Rotatable fragment) {
        // The contains check keeps a fragment from being called twice per turn. A new listener
        // gets the current orientation at once, without animation.
        if (!mOrientationListeners.contains(fragment)) {
            mOrientationListeners.add(fragment);
            fragment.setOrientation(getOrientation(), false);
        }
    }

    public void unRegisterOrientationEvent(Rotatable fragment) {
        mOrientationListeners.remove(fragment);
    }

    @Override
    protected void setOrientationIndicator(int degree, boolean animation) {
        for (Rotatable rotatable : new ArrayList<Rotatable>(mOrientationListeners)) {
            rotatable.setOrientation(degree, animation);
        }
    }

    /**
     * Work that waits until the camera shows: the data an upgrade needs and the message count of
     * my center. Runs once per activity.
     */
    public void startAllBgTask() {
        // The flag is never reset, so the tasks run at most once per activity instance. A
        // recreated activity is a new instance and runs them again.
        if (mBgTaskStarted) {
            return;
        }
        mBgTaskStarted = true;
        AppUpgradeModel.instance().loadAppUpgradeData(this, new AppUpgradeModel.LoadListener() {
            @Override
            public void asyncUpdateFinish(boolean isNeedRestart, long delay) {
                GLogger.i(TAG, "upgrade data ready, restart:" + isNeedRestart);
                // Settings taken over from an old install change the camera: build it again.
                if (isNeedRestart) {
                    // The restart is posted on the idle handler after the delay the model asks
                    // for. isFinishing keeps an activity that is already leaving from being
                    // rebuilt.
                    mIdleHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                recreate();
                            }
                        }
                    }, delay);
                }
            }

            @Override
            public void needUpdateAsync(boolean needUpdateAsync) {
                GLogger.i(TAG, "upgrade data needed:" + needUpdateAsync);
            }
        });
        PGMessageManager.getInstance().update(null);
        // The update check: every 2 days from the server, else the dialog of an update found before.
        DownLoadCenter downLoadCenter = new DownLoadCenter(this);
        downLoadCenter.setUpdateDialogStateListener(new DownLoadCenter.UpdateDialogStateListener() {
            @Override
            public void onExit(boolean isUpdate) {
                // A forced update leaves the app while the new version installs.
                finish();
            }

            @Override
            public void onUpdateGet(boolean isNewVesion) {
                GLogger.i(TAG, "update found, new:" + isNewVesion);
            }
        });
        // The forced-update exit goes through finish(), so any result waiting in
        // IntentBufferDataManager is still handed back.
        downLoadCenter.checkUpdate();
    }

    public String getCameraModeName() {
        CameraMode mode = CameraModeTable.getCameraModeByGuid(CameraBusinessSettingModel.instance().getCameraMode());
        // A nameId of 0 means the mode has no string resource, and its plain name is used instead.
        return mode.nameId != 0 ? getString(mode.nameId) : mode.name;
    }

    /**
     * Switches the camera mode. Photo modes change inside the camera fragment; video and the
     * remote camera have fragments of their own.
     */
    public void changeMode(String guid) {
        // Example: with the photo camera showing, a photo mode guid is handed to the fragment and
        // the setting is not touched here. VIDEO or the remote camera falls through, is stored,
        // and rebuilds the container.
        boolean ownFragment = CameraModeTable.CAMERA_MODE_VIDEO.equals(guid) || CameraModeTable.CAMERA_MODE_SONY.equals(guid);
        if (mCameraFragment instanceof PGCameraFragment && !ownFragment) {
            ((PGCameraFragment) mCameraFragment).changeMode(guid);
            return;
        }
        // Nothing is rebuilt when the mode is already stored and a fragment shows. Asking for
        // VIDEO while in video mode returns here.
        if (guid.equals(CameraBusinessSettingModel.instance().getCameraMode()) && (mCameraFragment != null || mVideoFragment != null)) {
            return;
        }
        CameraBusinessSettingModel.instance().setCameraMode(guid);
        showCameraFragments();
    }

    /**
     * Puts the camera or video fragment that the current mode needs into camera_container.
     */
    public void onCreateCameraOrVideoFragment(FragmentTransaction fragmentTransaction) {
        String mode = CameraBusinessSettingModel.instance().getCameraMode();
        // For example, a stored remote camera mode with no device falls back to the previous mode,
        // and the setting is updated so later reads agree.
        if (CameraModeTable.CAMERA_MODE_SONY.equals(mode) && ServerDeviceInstance.getServerDevice() == null) {
            // no remote camera joined in this run (the application clears it at start): the mode
            // used before it
            mode = CameraBusinessSettingModel.instance().getPreCameraMode();
            CameraBusinessSettingModel.instance().setCameraMode(mode);
        }
        // replace() below takes the F-number arc out of camera_container with the old fragment
        mSonyFNumberFragment = null;
        // In video mode the camera fragment is removed and nulled. In the other modes the video
        // fragment is. This keeps the two exclusive.
        if (CameraModeTable.CAMERA_MODE_VIDEO.equals(mode)) {
            if (mCameraFragment != null) {
                fragmentTransaction.remove(mCameraFragment);
                mCameraFragment = null;
            }
            mVideoFragment = new PGVideoFragment();
            fragmentTransaction.replace(R.id.camera_container, mVideoFragment);
        } else {
            if (mVideoFragment != null) {
                fragmentTransaction.remove(mVideoFragment);
                mVideoFragment = null;
            }
            if (CameraModeTable.CAMERA_MODE_SONY.equals(mode)) {
                mCameraFragment = new SonyCameraFragment();
                fragmentTransaction.replace(R.id.camera_container, mCameraFragment);
                // the remote camera's F-number arc lies over its screen (shown by SonyFNumberEvent)
                mSonyFNumberFragment = new SonyFNumberSettingFragment();
                // add rather than replace, so the arc joins the remote camera fragment in the same
                // container instead of replacing it.
                fragmentTransaction.add(R.id.camera_container, mSonyFNumberFragment);
            } else {
                mCameraFragment = createPGCameraFragment();
                fragmentTransaction.replace(R.id.camera_container, mCameraFragment);
            }
        }
    }

    /**
     * The three create methods are public and not final, so a subclass can supply its own camera,
     * preview or effect panel.
     */
    public PGCameraFragment createPGCameraFragment() {
        return new PGCameraFragment();
    }

    public PicturePreviewFragment createPicturePreviewFragment() {
        return new PicturePreviewFragment();
    }

    public EffectSelectFragment2 createEffectSelectFragment() {
        return new EffectSelectFragment2();
    }

    /**
     * Back on the bare camera. With the home screen in the flow it goes there; otherwise a second
     * press within a second leaves the app. Returns true when the camera was left.
     */
    protected boolean showHome() {
        // When the home screen is in the flow, back always leaves for it at once, and the
        // double-press rule below is skipped.
        if (HomeShowSwitcher.getShouldShowHome()) {
            CameraActivity.launch(this);
            finish();
            return true;
        }
        long currTime = System.currentTimeMillis();
        // mExitMillis of 0 means the first press never exits. Example: a press at 5000 ms is
        // stored, and a press at 5800 ms (800 ≤ 1000) exits. A press at 6200 ms instead (1200)
        // shows the toast again and stores 6200.
        if (0L != mExitMillis && (currTime - mExitMillis) <= 1000) {
            PhotoProcesser.getInstance().stop();
            HomeShowSwitcher.updateShouldShowHome();
            finish();
            return true;
        }
        mExitMillis = currTime;
        new RotateTextToast(this, R.string.camera_press_again_to_exit, getOrientation()).show();
        return false;
    }

    /**
     * Whether this version asks the user to rate the app; this one never does.
     */
    protected boolean shouldShowGradeDialogInThisVersion(Context context) {
        // Subclasses may return true.
        return false;
    }

    private void showCameraFragments() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        onCreateCameraOrVideoFragment(ft);
        // The panel container may have been hidden by an EffectSelectVisibilityEvent, so each
        // rebuild shows it again.
        findViewById(R.id.camera_panel_container).setVisibility(View.VISIBLE);
        // The panels are created once per activity. Later calls only swap the camera or video
        // fragment in the same transaction.
        if (mParameterAdvanceSettingFragment == null) {
            mParameterAdvanceSettingFragment = new ParameterAdvanceSettingFragment();
            ft.add(R.id.camera_panel_container, mParameterAdvanceSettingFragment);
            registerOnBus(mParameterAdvanceSettingFragment);
        }
        if (mPicturePreviewFragment == null) {
            mPicturePreviewFragment = createPicturePreviewFragment();
            Bundle args = new Bundle();
            // The preview is told its host by simple class name, so a subclass passes its own
            // name.
            args.putString(PicturePreviewFragment.ARGUMENTS_NAME_FROM_ACTIVITY, getClass().getSimpleName());
            mPicturePreviewFragment.setArguments(args);
            ft.add(R.id.camera_preview_container, mPicturePreviewFragment);
            registerOnBus(mPicturePreviewFragment);
        }
        // commitAllowingStateLoss does not throw when the activity's state was already saved, as
        // can happen with a rebuild from an event.
        ft.commitAllowingStateLoss();
    }

    private void registerOnBus(Object fragment) {
        PGEventBus.getInstance().register(fragment);
        mBusFragments.add(fragment);
    }

    private void unregisterFromBus(Object fragment) {
        // remove returns true only for a listed fragment, so a fragment that was never registered
        // is not unregistered.
        if (mBusFragments.remove(fragment)) {
            PGEventBus.getInstance().unregister(fragment);
        }
    }

    private PGCameraFragment getPGCameraFragment() {
        // Null for the remote camera, video mode, or before the guide ends. Callers use null as
        // "no photo camera".
        return mCameraFragment instanceof PGCameraFragment ? (PGCameraFragment) mCameraFragment : null;
    }

    // ---------------------------------------------------------------- EffectSelectData

    @Override
    public String getEffect() {
        // The effect comes from the photo camera's current mode model when there is one. Otherwise
        // it is the effect stored in the settings.
        PGCameraFragment camera = getPGCameraFragment();
        if (camera != null && camera.getModeCameraModel() != null) {
            return camera.getModeCameraModel().getSubEffect();
        }
        return CameraBusinessSettingModel.instance().getEffectForEffectMode("");
    }

    @Override
    public boolean onlyShowEffect() {
        PGCameraFragment camera = getPGCameraFragment();
        // True unless the photo camera is in a mode whose model is an EffectCameraModel. Without a
        // photo camera it is also true.
        return camera == null || !(camera.getModeCameraModel() instanceof EffectCameraModel);
    }

    // ---------------------------------------------------------------- events

    public void onEvent(ShowCameraFragmentEvent event) {
        if (mGuideFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mGuideFragment).commitAllowingStateLoss();
            // The guide is removed at once, so it is gone before showCameraFragments adds the
            // camera in a new transaction.
            getSupportFragmentManager().executePendingTransactions();
            mGuideFragment = null;
        }
        // The guide's pages are gone from the screen now: their images can go.
        AnimGuideMediaControl.instance().releaseMedia();
        showCameraFragments();
    }

    public void onEvent(ShowPicturePreviewEvent event) {
        if (mPicturePreviewFragment != null) {
            mPicturePreviewFragment.showPicturePreviewFragment(event);
        }
    }

    public void onEvent(EnterGalleryEvent event) {
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("is_can_enter_photo_page", event.getIsCanEnterPhotoPage());
        startActivity(intent);
    }

    public void onEvent(ShowEffectSelectEvent event) {
        // Events aimed at another host class are ignored.
        if (!event.isTarget(getClass().getSimpleName())) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        // The panel is built for one camera controller: effect types for the effect camera,
        // the effects of one type for the others.
        if (mEffectSelectFragment != null && !event.getTag().equals(mEffectSelectTag)) {
            unregisterFromBus(mEffectSelectFragment);
            fm.beginTransaction().remove(mEffectSelectFragment).commitAllowingStateLoss();
            mEffectSelectFragment = null;
        }
        if (mEffectSelectFragment == null) {
            mEffectSelectTag = event.getTag();
            mEffectSelectFragment = createEffectSelectFragment();
            fm.beginTransaction().add(R.id.camera_panel_container, mEffectSelectFragment).commitAllowingStateLoss();
            // The panel is attached before it is registered on the bus and before show() runs on
            // it.
            fm.executePendingTransactions();
            registerOnBus(mEffectSelectFragment);
        }
        mEffectSelectFragment.show();
    }

    public void onEvent(HideEffectSelectEvent event) {
        if (mEffectSelectFragment != null && mEffectSelectFragment.needHoldTouchEvent()) {
            // Hiding is done only when the panel holds touches, which is taken as it showing. It
            // takes 400 ms with animation, or is immediate otherwise.
            mEffectSelectFragment.hide(event.needAnimation() ? 400L : 0L);
        }
    }

    public void onEvent(EffectSelectVisibilityEvent event) {
        // Only events tagged with this class's simple name change the panel container.
        if (getClass().getSimpleName().equals(event.getFromTag())) {
            findViewById(R.id.camera_panel_container).setVisibility(event.getVisibility());
        }
    }

    public void onEvent(ShowSceneSelectEvent event) {
        // The first event builds the panel with its arguments. Later events reuse it and pass
        // mFromPush through showSceneFragment.
        if (mSceneSelectFragment == null) {
            mSceneSelectFragment = new SceneSelectFragment();
            Bundle args = new Bundle();
            args.putBoolean(SceneSelectFragment.BUNDLE_KEY_SHOW_ANIMATION, true);
            args.putBoolean("bundle_key_open_scene_template", event.mFromPush);
            mSceneSelectFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.camera_scene_container, mSceneSelectFragment).commitAllowingStateLoss();
            registerOnBus(mSceneSelectFragment);
        } else {
            mSceneSelectFragment.showSceneFragment(true, event.mFromPush);
        }
    }

    public void onEvent(OnPictureSavedEvent event) {
        // A successful save shows nothing here.
        if (!event.isSaveSucceed()) {
            new RotateTextToast(this, R.string.camera_save_picture_fail, getOrientation()).show();
        }
    }

    // ---------------------------------------------------------------- keys

    /**
     * A Bluetooth remote's keys: 1 shoots (or saves), 2 steps the effect, 4 switches camera (or
     * discards); 0 for other keys.
     */
    private static int bluetoothKey(int keyCode) {
        // These codes are what onBluetoothEvent receives on both the preview and the photo camera.
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return 1;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return 2;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return 4;
            default:
                return 0;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // An unhandled back always returns true, whether showHome left or only showed the toast.
        if (handleKeyDown(keyCode, event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showHome();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean handleKeyDown(int keyCode, KeyEvent event) {
        // While the guide shows, it alone gets keys, and its answer is final.
        if (mGuideFragment != null) {
            return mGuideFragment.onKeyDown(keyCode, event);
        }
        int bluetooth = bluetoothKey(keyCode);
        // Priority runs from the preview to the scene panel, the effect panel and the advanced
        // parameters, then the current camera. The first fragment to take the key ends the chain.
        if (mPicturePreviewFragment != null) {
            if (bluetooth != 0 && mPicturePreviewFragment.onBluetoothEvent(bluetooth)) {
                return true;
            }
            if (mPicturePreviewFragment.handleHardKeyEvent(keyCode)) {
                return true;
            }
        }
        if (mSceneSelectFragment != null && mSceneSelectFragment.handleHardKeyEvent(keyCode)) {
            return true;
        }
        if (mEffectSelectFragment != null && mEffectSelectFragment.handleHardKeyEvent(keyCode)) {
            return true;
        }
        if (mParameterAdvanceSettingFragment != null && mParameterAdvanceSettingFragment.handleKeyDown(keyCode)) {
            return true;
        }
        PGCameraFragment camera = getPGCameraFragment();
        if (camera != null) {
            if (keyCode == KeyEvent.KEYCODE_CAMERA) {
                // Only the first down of a held key acts, so holding the camera key shoots once
                // but is still consumed.
                if (event.getRepeatCount() == 0) {
                    camera.onShutterBtnClick();
                }
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_FOCUS) {
                if (event.getRepeatCount() == 0) {
                    camera.onShutterButtonFocus(true);
                }
                return true;
            }
            if (bluetooth != 0 && camera.onBluetoothEvent(bluetooth)) {
                return true;
            }
            // Every other key goes to the photo camera, and its answer is final. The video and
            // remote branches are reached only when there is no photo camera.
            return camera.handleKeyBack(event);
        }
        if (mVideoFragment instanceof PGVideoFragment) {
            return ((PGVideoFragment) mVideoFragment).handleKeyBack(event);
        }
        if (mCameraFragment instanceof SonyCameraFragment) {
            // back closes the F-number arc first
            if (keyCode == KeyEvent.KEYCODE_BACK && mSonyFNumberFragment != null && mSonyFNumberFragment.handleKeyBack(keyCode)) {
                return true;
            }
            return ((SonyCameraFragment) mCameraFragment).handleKeyEventDown(keyCode, event);
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled in full when it goes down.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        // During the guide, key ups fall through to the default handling.
        if (mGuideFragment == null) {
            PGCameraFragment camera = getPGCameraFragment();
            if (camera != null && keyCode == KeyEvent.KEYCODE_FOCUS) {
                // This releases the focus half-press that onKeyDown began.
                camera.onShutterButtonFocus(false);
                return true;
            }
            if (mCameraFragment instanceof SonyCameraFragment
                    && ((SonyCameraFragment) mCameraFragment).handleKeyEventUp(keyCode, event)) {
                return true;
            }
            // The volume keys belong to the camera (shutter, zoom or volume as set).
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Long presses matter only to the remote camera. Everything else falls through.
        if (mCameraFragment instanceof SonyCameraFragment
                && ((SonyCameraFragment) mCameraFragment).handleKeyLongPressEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }
}
