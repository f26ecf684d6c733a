package mineRio.Android.Camera360.activity;

import android.os.Handler;
import android.os.Looper;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.Camera360Lib.log.GLogger;

import mineRio.Android.Camera360.AppUpgradeModel;
import mineRio.Android.Camera360.PreferencesAdapter;

/**
 * Brings the stored data up to this version, off the main thread, and records the version so the
 * next start is a normal one. A new install takes over the settings an old install left in the
 * default preferences.
 */
public class UpdateAdapter {

    private static final String TAG = "UpdateAdapter";

    public interface AsyncUpdateListener {
        /**
         * On the main thread once the data is ready; isNeedRestart asks the camera to be built
         * again after delay ms.
         */
        void asyncUpdateFinish(boolean isNeedRestart, long delay);

        /** Whether work runs in the background before asyncUpdateFinish. */
        void needUpdateAsync(boolean needUpdateAsync);
    }

    public static void asyncNewUserData(AsyncUpdateListener listener) {
        run(true, -1, listener);
    }

    public static void asyncUpdateAdapterData(int userType, int oldVersionCode, AsyncUpdateListener listener) {
        run(false, oldVersionCode, listener);
    }

    private static void run(final boolean newUser, final int oldVersionCode, final AsyncUpdateListener listener) {
        listener.needUpdateAsync(true);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread("UpdateAdapter") {
            @Override
            public void run() {
                boolean restart = false;
                PGCameraPreferences prefs = PGCameraPreferences.get();
                if (newUser) {
                    // An old install keeps its settings in the default preferences; from version
                    // 10 on they are taken over, the camera mode included.
                    restart = PreferencesAdapter.adapterPreferences(prefs) >= 10;
                }
                CameraBusinessSettingModel.instance().setVersionCode(AppUpgradeModel.instance().mVersionCode);
                CameraBusinessSettingModel.instance().commitAllChange();
                prefs.commit();
                GLogger.i(TAG, "data updated from " + oldVersionCode + " to " + AppUpgradeModel.instance().mVersionCode);
                final boolean needRestart = restart;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.asyncUpdateFinish(needRestart, 0);
                    }
                });
            }
        }.start();
    }
}
