/*
 * Camera screen that swaps intent-specific fragments into CameraMainActivity. The camera and
 * picture-preview factories return the Intent variants, and the effect picker gets a from_intent
 * flag in its arguments. While the fragment transaction is built, the camera mode is pinned, any
 * video fragment is dropped and the camera fragment is installed. Leaving through showHome takes
 * two presses within one second. On exit, photo processing stops and IntentBufferDataManager
 * receives result code 0 with an empty Intent before the activity finishes. The menu key is
 * swallowed and the rating dialog is never shown.
 */
package com.renbenix.camera360.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.controller.EffectSelectFragment2;
import com.renbenix.camera360.camera.controller.IntentPGCameraFragment;
import com.renbenix.camera360.camera.controller.IntentPicturePreviewFragment;
import com.renbenix.camera360.camera.controller.PGCameraFragment;
import com.renbenix.camera360.camera.controller.PicturePreviewFragment;
import com.renbenix.camera360.save.processer.PhotoProcesser;
import com.renbenix.Camera360Lib.log.GLogger;

import mineRio.Android.Camera360.R;
import mineRio.Android.Camera360.activity.CameraMainActivity;
import mineRio.Android.Camera360.home.HomeShowSwitcher;

/**
 * 拍照主界面
 */
public class IntentCameraMainActivity extends CameraMainActivity {
    private static final String TAG = "IntentCameraActivity";

    @Override
    public void onCreateCameraOrVideoFragment(FragmentTransaction fragmentTransaction){
        // After this check the stored camera mode always equals this fixed identifier, so the
        // screen only ever opens in that mode.
        if(!"c205e3582b514d6fb5c21a953e1e901e".equals(CameraBusinessSettingModel.instance().getCameraMode())){
            CameraBusinessSettingModel.instance().setCameraMode("c205e3582b514d6fb5c21a953e1e901e");
        }

        // The video fragment is removed in the same transaction and its reference cleared, so the
        // container ends up holding only the new camera fragment.
        if(mVideoFragment != null) {
            fragmentTransaction.remove(mVideoFragment);
            mVideoFragment = null;
        }
        mCameraFragment = createPGCameraFragment();
        fragmentTransaction.replace(R.id.camera_container, mCameraFragment);
    }

    @Override
    public PicturePreviewFragment createPicturePreviewFragment() {
        GLogger.i(TAG, "createPicturePreviewFragment");
        return new IntentPicturePreviewFragment();
    }

    @Override
    public PGCameraFragment createPGCameraFragment(){
        return new IntentPGCameraFragment();
    }

    @Override
    public EffectSelectFragment2 createEffectSelectFragment() {
        EffectSelectFragment2 fragment = new EffectSelectFragment2();
        Bundle bundle = new Bundle();
        // The effect picker learns that it was opened from this screen through its arguments
        // Bundle under the key from_intent.
        bundle.putBoolean("from_intent",true);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean showHome() {
        boolean shouldExit = true;
        long currTime = System.currentTimeMillis();
        // a second press within 1s exits
        if ( 0L != mExitMillis  && (currTime - mExitMillis) <= 1000 ) {
            shouldExit = true;
            PhotoProcesser.getInstance().stop();
            HomeShowSwitcher.updateShouldShowHome();
            // A non-null empty Intent with code 0 makes dataReceive() true for whoever reads the
            // buffer next.
            IntentBufferDataManager.get().setIntent(0, new Intent());
            finish();
        } else {
            // The time of this press opens a new one-second window, and returning false keeps the
            // activity open.
            mExitMillis = 0L;
            mExitMillis = System.currentTimeMillis();
            shouldExit = false;
        }
        return shouldExit;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the menu key, so it never reaches the parent's key handling.
        if(keyCode == KeyEvent.KEYCODE_MENU){
            return true;
        }



        return super.onKeyDown(keyCode,event);
    }

    /**
     * 通过intent打开的拍照相机不显示三方评分
     */
    @Override
    protected boolean shouldShowGradeDialogInThisVersion(Context context){
        return false;
    }

}
