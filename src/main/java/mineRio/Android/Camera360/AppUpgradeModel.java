/*
 * Decides whether the running install is new, upgraded or unchanged by comparing the installed
 * package version with the code stored under key_version_code, then starts the matching adaptation
 * work. instance() builds the shared object, and its constructor reads both codes.
 * loadAppUpgradeData calls getVersionUpdateType, which rereads the stored code, then either
 * answers the listener at once or hands a wrapping listener to UpdateAdapter. mDataOnUpdate stays
 * set from the start of an async load until its asyncUpdateFinish callback, so an overlapping call
 * reports work in progress instead of starting a second load.
 */
package mineRio.Android.Camera360;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.login.CompatibleUser;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.utils.TimeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicBoolean;

import mineRio.Android.Camera360.activity.UpdateAdapter;

public class AppUpgradeModel {
    private static final String TAG = AppUpgradeModel.class.getSimpleName();

    /**
     * 用户类型
     */
    public static final int NEW_USER = -1;
    /**
     * Returned by getVersionUpdateType when no adaptation is needed; an upgrade is reported as 0,
     * which is neither this nor NEW_USER.
     */
    public static final int NORMAL_USER = 1;
    public static int UPDATE_USER;

    /**
     * 当前版本号与以前版本号
     */
    public int mOldVersionCode = -1;
    public int mVersionCode;

    public interface LoadListener extends UpdateAdapter.AsyncUpdateListener {
    }

    /**
     * 正在进行更新适配数据.
     */
    private AtomicBoolean mDataOnUpdate;

    /**
     * Volatile so the double-checked locking in instance() never publishes a half-built object to
     * another thread.
     */
    private static volatile AppUpgradeModel sInstance;

    private AppUpgradeModel() {
        mVersionCode = getVersionCode();
        mOldVersionCode = getOldVersionCode();
        mDataOnUpdate = new AtomicBoolean(false);
    }

    public static AppUpgradeModel instance() {
        if (sInstance == null) {
            synchronized (AppUpgradeModel.class) {
                if (sInstance == null) {
                    sInstance = new AppUpgradeModel();
                }
            }
        }
        return sInstance;
    }

    /**
     * The stored flag is sticky: once it is true this returns true. Otherwise an old code that is
     * known and below 412, e.g. 411, sets the flag and returns true, while -1 (nothing stored) or
     * 412 and up returns false.
     */
    private boolean isNeedUpdateDispatch() {
        PGCameraPreferences pgCameraPreferences = PGCameraPreferences.get();
        if (pgCameraPreferences.getBoolean("pref_key_need_update_dispatch", false)) {
            return true;
        }
        if (mOldVersionCode != -1 && mOldVersionCode < 412) {
            pgCameraPreferences.putBoolean("pref_key_need_update_dispatch", true);
            return true;
        }
        return false;
    }

    public void destroy() {
        // Dropping the reference makes the next instance() build a new object, so both version
        // codes are read again.
        sInstance = null;
    }

    public int getOldVersionCode() {
        int oldVersionCode = PGCameraPreferences.get().getInt("key_version_code", -1);
        GLogger.i("version", "getOldVersionCode versionCode:" + oldVersionCode);
        return oldVersionCode;
    }

    public int getVersionCode() {
        try {
            PackageInfo info = PgCameraApplication.getAppContext().getPackageManager()
                    .getPackageInfo(PgCameraApplication.getAppContext().getPackageName(), 0);
            GLogger.i("version", "getVersionCode versionCode:" + info.versionCode);
            return info.versionCode;// 获取版本号
        } catch (Exception e) {
            // Any failure reports an event and yields -1, and getVersionUpdateType then returns
            // NORMAL_USER.
            UmengStatistics.Exception.exception("version_code_error");
            return -1;
        }
    }

    /**
     * 获得用户策略，新用户，老用户，从哪个版本升级上来
     */
    public int getVersionUpdateType() {
        int userType = NORMAL_USER;
        // Reread on every call so a code written after construction is seen.
        mOldVersionCode = getOldVersionCode();
        // 从601~604升级到605时直接记录为605并按普通用户处理
        if (mOldVersionCode >= 601 && mOldVersionCode <= 604 && mVersionCode == 605) {
            PGCameraPreferences pgCameraPreferences = PGCameraPreferences.get();
            pgCameraPreferences.putInt("key_version_code", 605);
            pgCameraPreferences.commit();
            // Example: a stored 603 with 605 installed stores 605 and returns NORMAL_USER,
            // skipping the new-user and upgrade branches.
            return 1;
        }
        if (mVersionCode != -1) {
            // A stored code of 10 or less, including -1 when nothing was ever stored, counts as a
            // new install, and its start time is saved as pref_key_new_user_time.
            if (mOldVersionCode <= 10) {
                String date = TimeUtils.getStringDate(
                        System.currentTimeMillis(), TimeUtils.getDateFormat("yyyyMMdd-HH:mm:ss"));
                try {
                    GLogger.i("newUserTime", URLEncoder.encode(date, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                PGCameraPreferences.get().putString("pref_key_new_user_time", date);
                PGCameraPreferences.get().commit();
                userType = NEW_USER;
            } else if (mOldVersionCode < mVersionCode) {
                // Upgrade case, e.g. stored 500 and installed 605; a stored code equal to or above
                // the installed one leaves NORMAL_USER.
                userType = 0;
            }
        }
        GLogger.i("version", "getVersionUpdateType userType:" + userType);
        return userType;
    }

    /**
     * 按用户类型异步加载新用户或升级用户的适配数据
     */
    public void loadAppUpgradeData(final Context context, final LoadListener listener) {
        int userType = getVersionUpdateType();
        if (userType == NORMAL_USER) {
            listener.needUpdateAsync(false);
            return;
        } else if (mDataOnUpdate.get()) {
            listener.needUpdateAsync(true);
            return;
        } else {
            // Set before the async call so a second call during the load takes the branch above;
            // each wrapper clears it only after forwarding asyncUpdateFinish.
            mDataOnUpdate.set(true);
            if (userType == NEW_USER) {
                CameraBusinessSettingModel.instance().setEffectForEffectMode("C360_Collection_Enhance_Auto");
                UpdateAdapter.asyncNewUserData(new UpdateAdapter.AsyncUpdateListener() {
                    @Override
                    public void asyncUpdateFinish(boolean isNeedRestart, long delay) {
                        listener.asyncUpdateFinish(isNeedRestart, delay);
                        mDataOnUpdate.set(false);
                    }

                    @Override
                    public void needUpdateAsync(boolean needUpdateAsync) {
                        listener.needUpdateAsync(needUpdateAsync);
                    }
                });
            } else {
                UpdateAdapter.asyncUpdateAdapterData(userType, mOldVersionCode, new UpdateAdapter.AsyncUpdateListener() {
                    @Override
                    public void asyncUpdateFinish(boolean isNeedRestart, long delay) {
                        listener.asyncUpdateFinish(isNeedRestart, delay);
                        mDataOnUpdate.set(false);
                    }

                    @Override
                    public void needUpdateAsync(boolean needUpdateAsync) {
                        listener.needUpdateAsync(needUpdateAsync);
                    }
                });
            }
        }
        // Reached only when a load was started, because the normal and in-progress branches return
        // before the dispatch check and the background adaptation thread.
        isNeedUpdateDispatch();
        new Thread() {
            @Override
            public void run() {
                CompatibleUser.adapter(context.getApplicationContext());
            }
        }.start();
    }
}
