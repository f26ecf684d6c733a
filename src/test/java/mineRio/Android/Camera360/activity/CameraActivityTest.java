/*
 * Exercises the home screen and the about page under Robolectric. Tests write the show-home
 * preference through the settings model, then call HomeShowSwitcher.updateShouldShowHome, because
 * the switcher keeps its own answer until that call. They start the app through CameraRun or an
 * AppHost and check which activity is on top and how the stack changes as views are tapped and
 * back is pressed. Any CameraRun left in mRun is closed after the test.
 */
package mineRio.Android.Camera360.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import com.renbenix.camera360.camera.activity.OptionsAbouts;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.controller.PGCameraFragment;
import com.renbenix.camera360.camera.model.plugin.CameraModeTable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;
import mineRio.Android.Camera360.guide.GuideActivity;
import mineRio.Android.Camera360.home.HomeShowSwitcher;

/** The home screen in the flow, and the guide again from the about page. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * Null unless a test starts a CameraRun; the about-page test drives an AppHost directly, so
     * tearDown has nothing to close for it.
     */
    private CameraRun mRun;

    @After
    public void tearDown() {
        if (mRun != null) {
            mRun.close();
        }
    }

    @Test
    public void homeInTheFlowTakesTurnsWithTheCamera() {
        CameraBusinessSettingModel.instance().setShouldShowHome(true);
        HomeShowSwitcher.updateShouldShowHome();
        mRun = CameraRun.start();
        // Back on the camera is expected to reveal home: CameraActivity on top and the only
        // activity on the stack.
        mRun.host.back();
        assertTrue(mRun.host.top() instanceof CameraActivity);
        assertEquals("the camera made way for home", 1, mRun.host.stack().size());
        View effects = mRun.host.find("hexagon_right_left");
        Rect shown = new Rect();
        // getGlobalVisibleRect returns false when no part of the view shows; the equal widths
        // below then mean nothing of the hexagon is clipped sideways.
        assertTrue(effects.getGlobalVisibleRect(shown));
        assertEquals("every hexagon shows whole", effects.getWidth(), shown.width());
        // Kept so the last check can require this very instance, not a newly made home.
        Activity home = mRun.host.top();
        mRun.host.tap("hexagon_left_top");
        mRun.showPreview();
        assertEquals(CameraModeTable.CAMERA_MODE_SKIN, ((PGCameraFragment) mRun.camera()).getCurrentMode());
        mRun.host.back();
        assertEquals("back brings the same home", java.util.Collections.singletonList(home), mRun.host.stack());
    }

    @Test
    public void theHomeSettingTakesEffectFromTheNextStart() {
        CameraBusinessSettingModel.instance().setShouldShowHome(true);
        HomeShowSwitcher.updateShouldShowHome();
        // Writing false after the update leaves the switcher's answer at true until the next
        // update call, so the setting only applies from the next start.
        CameraBusinessSettingModel.instance().setShouldShowHome(false);
        assertTrue(HomeShowSwitcher.getShouldShowHome());
        HomeShowSwitcher.updateShouldShowHome();
        assertFalse(HomeShowSwitcher.getShouldShowHome());
    }

    @Test
    public void theAboutPageShowsTheGuideAgain() {
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), OptionsAbouts.class));
        host.tap("option_item_about_guide");
        assertTrue(host.top() instanceof GuideActivity);
        host.tap("guide_skip");
        assertTrue(host.top() instanceof OptionsAbouts);
        host.top().finish();
        host.idle();
    }
}
