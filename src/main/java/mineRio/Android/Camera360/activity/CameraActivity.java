/*
 * Wires seven button ids to one click listener and turns each click into the launch of another
 * screen. The second button's title is set in onCreate and its target is chosen in onClick, both
 * from the home button mode setting. launch() is the way back here from the camera, and it reuses
 * an instance already in the task rather than stacking a new one.
 */
package mineRio.Android.Camera360.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.base.BaseActivity;
import com.renbenix.camera360.camera.activity.OptionsSettings;
import com.renbenix.camera360.camera.activity.PersonalCenterActivity;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.model.plugin.CameraModeTable;
import com.renbenix.camera360.gallery.GalleryActivity;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.shop.activity.CameraStoreActiviry;
import com.renbenix.camera360.shop.activity.StoreActivity;

import mineRio.Android.Camera360.R;
import mineRio.Android.Camera360.home.HexagonView;

/**
 * The home screen: hexagon buttons to the camera, the selfie (or lite) camera, the gallery, the
 * two stores, my center and the settings.
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each id here must also be a case in onClick and must exist in layout_camera_home, or
     * findViewById returns null and onCreate throws when it sets the listener.
     */
    private static final int[] BUTTONS = {R.id.home_camera, R.id.hexagon_left_top, R.id.hexagon_left_right,
            R.id.hexagon_right_top, R.id.hexagon_right_left, R.id.hexagon_right_right_top, R.id.home_setting};

    public static void launch(Activity activity) {
        // With CLEAR_TOP and SINGLE_TOP, a CameraActivity already in the task is brought back, and
        // any activities above it are finished. A new one is not created on top.
        activity.startActivity(new Intent(activity, CameraActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_camera_home);
        for (int id : BUTTONS) {
            findViewById(id).setOnClickListener(this);
        }
        ((HexagonView) findViewById(R.id.hexagon_left_top)).setTitle(isLiteButton()
                ? R.string.camera_home_lite : R.string.camera_home_selfie);
    }

    /**
     * The second camera button opens the selfie camera, or the lite camera when the home button
     * mode setting says LIGHT.
     */
    private boolean isLiteButton() {
        // String.valueOf on the enum constant gives its name, and equals is called on that side. A
        // setting that is null or any other value therefore yields false, and the selfie button is
        // used.
        return String.valueOf(CameraBusinessSettingModel.HomeBtnMode.LIGHT)
                .equals(CameraBusinessSettingModel.instance().getHomeBtnMode());
    }

    @Override
    public void onClick(View v) {
        // Every button but the main camera sends a statistics event keyed by its view id.
        if (v.getId() != R.id.home_camera) {
            UmengStatistics.Camera.cameraHomeBtnClick(v.getId());
        }
        switch (v.getId()) {
            case R.id.home_camera:
                PgCameraApplication.startCameraActivity(this);
                break;
            case R.id.hexagon_left_top:
                // The setting is read again at click time, so lite opens the smart mode and selfie
                // opens the skin mode. This matches the title unless the setting changed after
                // onCreate.
                CameraMainActivity.startActivityFromStore(this, isLiteButton()
                        ? CameraModeTable.CAMERA_MODE_SMART : CameraModeTable.CAMERA_MODE_SKIN);
                break;
            case R.id.hexagon_left_right:
                startActivity(new Intent(this, GalleryActivity.class));
                break;
            case R.id.hexagon_right_top:
                CameraStoreActiviry.startMe(this);
                break;
            case R.id.hexagon_right_left:
                StoreActivity.startEffectStroeActivity(this, 0);
                break;
            case R.id.hexagon_right_right_top:
                startActivity(new Intent(this, PersonalCenterActivity.class));
                break;
            case R.id.home_setting:
                startActivity(new Intent(this, OptionsSettings.class));
                break;
        }
    }
}
