/*
 * Intent camera screen that picks the starting lens from the camera_facing extra of the launching
 * Intent, both on creation and when a new Intent arrives. It also supplies its own preview
 * fragment and records no user actions. handleIntent runs before super.onCreate, so the chosen
 * camera id is already stored when the parent's creation runs.
 */
package com.renbenix.camera360.camera.activity;

import android.content.Intent;
import android.os.Bundle;

import com.renbenix.camera360.camera.controller.MiKeyPicturePreviewFragment;
import com.renbenix.camera360.camera.controller.PicturePreviewFragment;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;

public class MiKeyCameraMainActivity extends IntentCameraMainActivity {

    public static final String ACTION_CAMERA360_IMAGE_CAPTURE = "com.renbenix.camera360.IMAGE_CAPTURE";
    public static final String ACTION_CAMERA360_IMAGE_CAPTURE_RET = "com.renbenix.camera360.IMAGE_CAPTURE_RET";

    public static final String ACTION_CAMERA360_IMAGE_EDIT = "com.renbenix.camera360.IMAGE_EDIT";
    public static final String ACTION_CAMERA360_IMAGE_EDIT_RET = "com.renbenix.camera360.IMAGE_EDIT_RET";

    public static final String CAMERA_FACING = "camera_facing";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        handleIntent(getIntent());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        int camera_model = 0;
        // A value of 0 selects the back camera and 1 selects the front. A missing extra counts as
        // 0. Any other value, including the -1 default, leaves the stored camera id unchanged.
        if (intent.hasExtra(CAMERA_FACING)) {
            camera_model = intent.getIntExtra(CAMERA_FACING, -1);
        }
        // A negative id from CameraManager means no such camera exists, and then no id is set.
        if (camera_model == 0 && CameraManager.instance().getBackCameraId() >= 0) {
            CameraSettingModel.instance().setCameraId(CameraManager.instance().getBackCameraId(), this);
        } else if (camera_model == 1 && CameraManager.instance().getFrontCameraId() >= 0) {
            CameraSettingModel.instance().setCameraId(CameraManager.instance().getFrontCameraId(), this);
        }
    }

    @Override
    public void recordUserAction() {
    }

    @Override
    public PicturePreviewFragment createPicturePreviewFragment() {
        return new MiKeyPicturePreviewFragment();
    }

}
