/*
 * Hosts a GuideFragment opened from the about page and lets it see key presses first.
 */
package mineRio.Android.Camera360.guide;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import mineRio.Android.Camera360.R;

/**
 * Shows the guide again, opened from the about page; it closes when the guide ends.
 */
public class GuideActivity extends FragmentActivity {

    private GuideFragment mGuideFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved state keeps an earlier GuideFragment from being
        // restored beside the new one added below.
        super.onCreate(null);
        setContentView(R.layout.layout_guide_activity);
        mGuideFragment = new GuideFragment();
        Bundle args = new Bundle();
        args.putInt(GuideFragment.ARG_FROM_WHERE, GuideFragment.FROM_ABOUT);
        mGuideFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.guide_container, mGuideFragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the fragment consumes stop here; the rest go to the activity.
        if (mGuideFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
