/*
 * Adapts the camera fragment for launches through a capture intent. From onCreate and each
 * onResume it installs an IntentCameraBusinessSettingModel as the shared settings instance, and on
 * pause it puts back a plain CameraBusinessSettingModel. Two fixed mode keys get inline mode
 * models whose needShowPreview returns true. The view holder disables or hides the home, store,
 * personal-centre and thumbnail entry points.
 */
package com.renbenix.camera360.camera.controller;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.businessPrefSetting.IntentCameraBusinessSettingModel;
import com.renbenix.camera360.camera.model.EasyCameraModel;
import com.renbenix.camera360.camera.model.ModeCameraModel;
import com.renbenix.camera360.camera.model.PGCameraBase;
import com.renbenix.camera360.camera.model.SoundCameraModel;
import com.renbenix.camera360.camera.view.ThumbnailView;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.lib.camera.view.CameraTopMenuView;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.lib.util.ViewUtils;

public class IntentPGCameraFragment extends PGCameraFragment {
    @Override
    protected boolean isIntent() {
        return true;
    }

    /**
     * After the base handling, records one statistic for front or back camera and one for the
     * current mode.
     */
    @Override
    public void onPictureTaken(byte[] data, byte[] mLastData, Camera camera, SizeInfo size, int byteSize) {
        super.onPictureTaken(data, mLastData, camera, size, byteSize);
        boolean isFront = getModeCameraModel().isFrontCamera();
        UmengStatistics.Other.otherPictureTaken(isFront);
        UmengStatistics.Other.otherModeUsed(getCurrentMode());
    }

    @Override
    public ModeCameraModel createModeCameraModel(String mode) {
        if (mode.equals("c0d064951ba5413391b702dcc44580f0")) {
            ModeCameraModel modeCameraModel = new EasyCameraModel((PGCameraBase) getCameraModel()) {
                @Override
                public boolean needShowPreview() {
                    return true;
                }
            };
            modeCameraModel.initMode();
            CameraBusinessSettingModel.instance().setCameraMode(mode);
            return modeCameraModel;
        }
        if (mode.equals("bb1b1f0e37114931914b579bdd1bbcf0")) {
            ModeCameraModel modeCameraModel = new SoundCameraModel((PGCameraBase) getCameraModel(), getActivity()) {
                @Override
                public boolean needShowPreview() {
                    return true;
                }
            };
            modeCameraModel.initMode();
            CameraBusinessSettingModel.instance().setCameraMode(mode);
            return modeCameraModel;
        }
        return ModeCameraModelFactory.create(mode, (PGCameraBase) getCameraModel(), getActivity());
    }

    @Override
    public ViewHolder createViewHolder(View view) {
        return new IntentViewHolder(view);
    }

    /**
     * Disables the home item and hides the store and my-center items and the badge points. The
     * thumbnail is disabled, its foreground is hidden, and both it and its background are dimmed
     * to 0.18 alpha.
     */
    class IntentViewHolder extends ViewHolder {
        public IntentViewHolder(View view) {
            super(view);

            mTopMenuView.getTopMenuItem(CameraTopMenuView.HOME_ITEM).setEnabled(false);

            mTopMenuView.getTopMenuItemStore().setVisibility(View.GONE);
            mTopMenuView.getTopMenuItemMyCenter().setVisibility(View.GONE);
            mTopMenuView.hideSettingRedPoint();
            mCameraBottomMenuView.hideModeFunctionNewPoint();

            ThumbnailView thumbNail = mCameraBottomMenuView.getThumbNailBtn();
            thumbNail.setEnabled(false);
            thumbNail.getForegroundView().setVisibility(View.GONE);
            ViewUtils.setViewAlpha(thumbNail, 0.18f);
            ViewUtils.setViewAlpha(thumbNail.getBackgroundView(), 0.18f);
        }
    }

    @Override
    public void onPause() {
        // The swap happens before super.onPause, so the base pause already runs against the
        // default model.
        CameraBusinessSettingModel.setInstance(new CameraBusinessSettingModel());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Installed after super.onResume, so the base resume still sees whatever instance was
        // active before.
        CameraBusinessSettingModel.setInstance(new IntentCameraBusinessSettingModel());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate, so the base creation reads the intent settings from the
        // start.
        CameraBusinessSettingModel.setInstance(new IntentCameraBusinessSettingModel());
        super.onCreate(savedInstanceState);
    }
}
