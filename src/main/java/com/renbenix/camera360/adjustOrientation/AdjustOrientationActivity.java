/*
 * Opens a screen that hosts AdjustOrientationFragment. It copies the adjustment type and camera id
 * from the start intent into the fragment's arguments under the same keys. A missing or negative
 * camera id closes the screen before any layout is set.
 */
package com.renbenix.camera360.adjustOrientation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.renbenix.camera360.base.BaseActivity;

import mineRio.Android.Camera360.R;

public class AdjustOrientationActivity extends BaseActivity {

    public static final String BUNDLE_KEY_ADJUST_TYPE = "bundle_key_adjust_type";

    public static final String BUNDLE_KEY_ADJUST_CAMERA_ID = "bundle_key_adjust_camera_id";

    /**
     * This is the static entry point. The fragment acts only on the types "adjust_picture" and
     * "adjust_preview", so any other value shows no dialog.
     */
    public static void startActivity(Context context, String adjustType, int cameraId) {
        Intent intent = new Intent(context, AdjustOrientationActivity.class);
        intent.putExtra(BUNDLE_KEY_ADJUST_TYPE, adjustType);
        intent.putExtra(BUNDLE_KEY_ADJUST_CAMERA_ID, cameraId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra(BUNDLE_KEY_ADJUST_TYPE);
        // The id defaults to -1 when the extra is absent, so the check below treats a missing id
        // like any negative one.
        int cid = getIntent().getIntExtra(BUNDLE_KEY_ADJUST_CAMERA_ID, -1);
        if (cid < 0) {
            finish();
            return;
        }
        setContentView(R.layout.layout_adjust);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        AdjustOrientationFragment fragment = new AdjustOrientationFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_ADJUST_TYPE, type);
        bundle.putInt(BUNDLE_KEY_ADJUST_CAMERA_ID, cid);
        fragment.setArguments(bundle);
        ft.replace(R.id.adjust_container, fragment);
        ft.commit();
    }
}
