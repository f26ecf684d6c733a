/*
 * Tests what the update adapter does on the first start after install or upgrade. A listener
 * records each callback as a string, and a polling wait lets the main looper deliver them. One
 * test seeds an old install's preferences and checks that they are migrated. The other starts with
 * no old data and checks that only the version is recorded.
 */
package mineRio.Android.Camera360.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.preference.PreferenceManager;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import mineRio.Android.Camera360.AppUpgradeModel;

/** What a start after install or upgrade does to the stored data. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAdapterTest {

    /**
     * Callbacks in arrival order, so each test can compare the whole sequence as one string, such
     * as "[async=true, finish restart=true]".
     */
    private final List<String> mTold = new ArrayList<String>();

    private UpdateAdapter.AsyncUpdateListener listener() {
        return new UpdateAdapter.AsyncUpdateListener() {
            @Override
            public void asyncUpdateFinish(boolean isNeedRestart, long delay) {
                mTold.add("finish restart=" + isNeedRestart);
            }

            @Override
            public void needUpdateAsync(boolean needUpdateAsync) {
                mTold.add("async=" + needUpdateAsync);
            }
        };
    }

    /**
     * Runs after each test, so the next test does not inherit the camera mode that this one
     * migrated or left behind.
     */
    @After
    public void tearDown() {
        // the settings model outlives the test: the next one starts in the effect mode
        CameraBusinessSettingModel.instance().setCameraMode(com.renbenix.camera360.camera.model.plugin.CameraModeTable.CAMERA_MODE_EFFECT);
        CameraBusinessSettingModel.instance().commitAllChange();
    }

    private void waitForFinish() throws InterruptedException {
        // Polls for at most 2000 × 10 ms, about 20 s, and stops once both callbacks have arrived.
        // Idling the main looper on each pass lets callbacks posted there run; without it the loop
        // would only time out.
        for (int i = 0; i < 2000 && mTold.size() < 2; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void anOldInstallsSettingsAreTakenOverAndTheCameraRebuilt() throws Exception {
        // The old install's version code 300 and mode 4 in the default preferences are the data
        // the adapter must take over.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("pref_version_code", 300).putInt("pref_camera_mode_key", 4).commit();
        // A version code of -1 makes the start count as a new user, which the next assertion
        // checks before the update runs.
        CameraBusinessSettingModel.instance().setVersionCode(-1);
        assertEquals(AppUpgradeModel.NEW_USER, AppUpgradeModel.instance().getVersionUpdateType());
        UpdateAdapter.asyncNewUserData(listener());
        waitForFinish();
        assertEquals("[async=true, finish restart=true]", mTold.toString());
        assertEquals("the old selfie mode", "bc833a31761642e78dc09c16e4366dd8", CameraBusinessSettingModel.instance().getCameraMode());
        assertEquals(AppUpgradeModel.instance().mVersionCode, CameraBusinessSettingModel.instance().getVersionCode());
        assertEquals(AppUpgradeModel.NORMAL_USER, AppUpgradeModel.instance().getVersionUpdateType());
    }

    @Test
    public void aFreshInstallOnlyRecordsTheVersion() throws Exception {
        CameraBusinessSettingModel.instance().setVersionCode(-1);
        UpdateAdapter.asyncNewUserData(listener());
        waitForFinish();
        // With no old preferences nothing needs migrating, so finish reports no restart, yet the
        // current version is still stored.
        assertEquals("[async=true, finish restart=false]", mTold.toString());
        assertFalse(AppUpgradeModel.NEW_USER == AppUpgradeModel.instance().getVersionUpdateType());
        assertTrue(CameraBusinessSettingModel.instance().getVersionCode() > 10);
    }
}
