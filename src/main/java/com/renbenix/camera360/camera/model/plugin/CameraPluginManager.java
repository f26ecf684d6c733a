/*
 * Keeps camera modes in an SQLite table named camera_mode and serves the installed ones from an
 * in-memory CameraPluginDict cache. getInstance creates the single instance and makes sure a
 * database helper exists. Each write (install, uninstall, reorder, batch uninstall, clearing the
 * new flag) opens a writable database, runs its statements in a transaction while holding the
 * instance lock, and closes the database; all but clearing the new flag then rebuild the cache
 * through invalidCameraDict(true). Readers load the cache lazily when it is null, and install
 * reports paced progress to a callback while it runs.
 */
package com.renbenix.camera360.camera.model.plugin;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.base.BaseModel;
import com.renbenix.camera360.camera.model.plugin.entity.CameraMode;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.shop.model.CameraShopModel;
import com.renbenix.camera360.shop.model.entity.Product;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.os.AsyncTask;
import com.renbenix.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CameraPluginManager implements ICameraPluginManager {
    private static final String TAG = CameraPluginManager.class.getSimpleName();
    /**
     * Span in milliseconds over which paced progress goes from 0 to 100 percent; a step to p of
     * 100 is not reported in full until p percent of this span has passed since the start.
     */
    private static final long MIN_INSTALL_TIME = 1000L;
    private static CameraPluginManager sInstance;
    /**
     * Set by init and cleared by destroy, so init only builds a new database helper after a
     * destroy.
     */
    private boolean mInitialized = false;
    private CameraPluginDatabaseHelper mDBHelper;
    /**
     * Installed modes keyed by mode key; null means the next read must reload it from the table.
     */
    private CameraPluginDict mDict;

    private CameraPluginManager() {

    }

    /**
     * Runs init on every call under the class lock, but init returns early once initialized, so
     * only the first call after creation or after destroy builds a database helper.
     */
    public static CameraPluginManager getInstance() {
        synchronized (CameraPluginManager.class) {
            if (sInstance == null) {
                sInstance = new CameraPluginManager();
            }
            sInstance.init(PgCameraApplication.getAppContext());
            return sInstance;
        }
    }

    /**
     * Blocks until the wall time set for this step has passed, reporting part of the step
     * meanwhile; for progress 30 of 100 the target is 1000 * 0.3 = 300 ms, so at 150 ms elapsed it
     * reports (int)(0.5 * 30) = 15, sleeps 50 ms and tries again, and reports 30 once 300 ms have
     * passed.
     */
    private void publishProgressGradually(long startTime, BaseModel.Callback callback, int progress, int maxCount) {
        long nTime = SystemClock.uptimeMillis() - startTime;
        long duration = (long) (MIN_INSTALL_TIME * ((float) progress / maxCount));
        if (nTime < duration) {
            float percent = (float)nTime / duration;
            publishProcess(callback, (int)(percent * progress), maxCount);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Calls itself after each sleep, so the calling thread is held until the target time
            // is reached; elapsed time is always measured from the same startTime.
            publishProgressGradually(startTime, callback, progress, maxCount);
        } else {
            publishProcess(callback, progress, maxCount);
        }
    }

    /**
     * Marks the mode as installed, adding a row when its key is not yet in the table; returns
     * false on null input or any database exception.
     */
    private synchronized boolean updateDBWhenInstall(CameraMode cameraMode) {
        if (cameraMode == null) {
            GLogger.e(TAG, "Param error, update database fail!");
            return false;
        }
        GLogger.d(TAG, "Update database");
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = mDBHelper.getWritableDatabase();
            database.beginTransaction();
            String SQLCountIsExist = "SELECT COUNT(*) FROM camera_mode WHERE key = ?";
            cursor = database.rawQuery(SQLCountIsExist, new String[]{cameraMode.key});
            if (cursor != null) {
                cursor.moveToFirst();
                // COUNT(*) always returns one row, so the first column tells whether a row with
                // this key exists.
                boolean isExist = cursor.getInt(0) != 0;
                if (isExist) {
                    String updateState = "UPDATE camera_mode SET installation = ?, installTime = ?, isNew = ? WHERE key = ?";
                    // An existing row keeps its other columns; only the installed flag, install
                    // time and new flag are set (1, now, 1).
                    database.execSQL(updateState, new Object[]{1, System.currentTimeMillis(), 1, cameraMode.key});
                } else {
                    // The leading null and the fourteen bound values must match the table's column
                    // order; the row starts as installed and new, stamped with the current time.
                    String sqlInsert = "INSERT INTO camera_mode VALUES(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    database.execSQL(sqlInsert,
                            new Object[]{
                                    cameraMode.key,
                                    cameraMode.name,
                                    cameraMode.description,
                                    cameraMode.version,
                                    cameraMode.requirements,
                                    cameraMode.icon,
                                    cameraMode.idx,
                                    1,
                                    System.currentTimeMillis(),
                                    1,
                                    0,
                                    0,
                                    "",
                                    ""
                            });
                }
                database.setTransactionSuccessful();
            }
            database.endTransaction();
            return true;
        } catch (Exception e) {
            GLogger.e(TAG, "Update database exception occurs");
            GLogger.e(TAG, e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
    }

    /**
     * Clears the installed and new flags and stamps the current time, keeping the row so it can be
     * reinstalled later; returns false on null input or a database exception.
     */
    private synchronized boolean updateDBWhenUninstall(CameraMode cameraMode) {
        if (cameraMode == null) {
            GLogger.e(TAG, "Param error, update database fail!");
            return false;
        }
        GLogger.d(TAG, "Update database");
        SQLiteDatabase database = null;
        try {
            database = mDBHelper.getWritableDatabase();
            database.beginTransaction();
            String updateState = "UPDATE camera_mode SET installation = ?, installTime = ?, isNew = ? WHERE key = ?";
            database.execSQL(updateState, new Object[]{0, System.currentTimeMillis(), 0, cameraMode.key});
            database.setTransactionSuccessful();
            database.endTransaction();
            return true;
        } catch (Exception e) {
            GLogger.e(TAG, "Update database exception occurs");
            GLogger.e(TAG, e);
            return false;
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
    }

    @Override
    public boolean install(CameraMode cameraMode, BaseModel.Callback callback) {
        // All three progress steps share this start time, so 30, 60 and 80 are reached no sooner
        // than 300, 600 and 800 ms after the call, and time spent on the database counts toward
        // the next step.
        long startTime = SystemClock.uptimeMillis();
        if (cameraMode == null) {
            GLogger.e(TAG, "Install failed, param cameraMode is null. exit install!");
            return false;
        }
        publishProgressGradually(startTime, callback, 30, 100);
        boolean success = updateDBWhenInstall(cameraMode);
        if (!success) {
            GLogger.e(TAG, "Update database fail, exit install!");
            return false;
        }
        publishProgressGradually(startTime, callback, 60, 100);
        // Rebuilds the cache at once so readers see the new mode; the callback is never sent 100
        // here.
        invalidCameraDict(true);
        publishProgressGradually(startTime, callback, 80, 100);
        return true;
    }

    @Override
    public boolean uninstall(CameraMode cameraMode) {
        if (cameraMode == null) {
            GLogger.e(TAG, "Uninstall failed, param cameraMode is null. exit install!");
            return false;
        }
        boolean success = updateDBWhenUninstall(cameraMode);
        if (!success) {
            GLogger.e(TAG, "Update database fail, exit install!");
            return false;
        }
        invalidCameraDict(true);
        return true;
    }

    /**
     * Compares neighbouring install times; equal neighbours count as ordered, and a null, empty or
     * one-item list is reported as ordered.
     */
    protected boolean isInstallTimeInOrder(List<CameraMode> list, boolean ascending) {
        boolean order = true;
        if (list == null) {
            GLogger.e(TAG, "Reorder list is null");
            return order;
        }
        List<Long> times = new ArrayList<Long>();
        for (CameraMode mode : list) {
            times.add(mode.installTime);
        }
        if (times.size() > 1) {
            for (int i = 0, j = 1; j < times.size(); i++, j++) {
                if (ascending) {
                    if (times.get(i) > times.get(j)) {
                        order = false;
                        break;
                    }
                } else {
                    if (times.get(i) < times.get(j)) {
                        order = false;
                        break;
                    }
                }
            }
        }
        return order;
    }

    /**
     * Sends the integer percentage completeCount * 100 / totalCount, rounded down, as the single
     * element of an Object array; totalCount must be non-zero.
     */
    protected void publishProcess(BaseModel.Callback callback, int completeCount, int totalCount) {
        if (callback != null) {
            callback.onExecute(new Object[]{completeCount * 100 / totalCount});
        }
    }

    @Override
    public boolean updateCameraModeList(List<CameraMode> reorderList, List<CameraMode> uninstallList) {
        // The two lists together must hold exactly as many modes as the cache, so every installed
        // mode is either kept in order or uninstalled.
        int total = getCameraModeList().size();
        int partOne = reorderList == null ? 0 : reorderList.size();
        int partTwo = uninstallList == null ? 0 : uninstallList.size();
        if (total != partOne + partTwo) {
            GLogger.e(TAG, "Camera mode number not equal after reorder");
            return false;
        }
        boolean noUninstallChange = uninstallList == null || uninstallList.size() == 0;
        boolean isOrder = isInstallTimeInOrder(reorderList, true);
        if (!isOrder) {
            // A statistic is recorded only when the user actually changed the order, judged by
            // install times not being ascending.
            UmengStatistics.Camera.cameraModeLayFunction(1);
        }
        // Nothing is written when the order is unchanged and nothing is uninstalled, and false
        // tells the caller no update happened.
        if (noUninstallChange && isOrder) {
            GLogger.e(TAG, "Reorder has no change and do nothing update");
            return false;
        }
        SQLiteDatabase database = null;
        long currentTime = System.currentTimeMillis();
        synchronized (this) {
            try {
                database = mDBHelper.getWritableDatabase();
                database.beginTransaction();
                if (reorderList != null) {
                    // Order is stored as install time: with three modes, size starts at 2, so they
                    // get now - 200, now - 100 and now, giving list order ascending times 100 ms
                    // apart.
                    int size = reorderList.size() - 1;
                    for (CameraMode mode : reorderList) {
                        String SQL = "UPDATE camera_mode SET installTime = ? WHERE key = ?";
                        database.execSQL(SQL, new Object[]{currentTime - size * 100, mode.key});
                        size--;
                    }
                }
                database.setTransactionSuccessful();
                database.endTransaction();
            } catch (Exception e) {
                GLogger.e(TAG, "Update database exception occurs");
                GLogger.e(TAG, e);
                return false;
            } finally {
                if (database != null && database.isOpen()) {
                    database.close();
                }
            }
        }
        // Uninstalling goes through the shop model; a mode with no matching product gets a bare
        // Product whose guid is the mode key so it can still be included.
        if (uninstallList != null) {
            List<Product> productList = new ArrayList<Product>();
            for (CameraMode mode : uninstallList) {
                Product product = CameraShopModel.getInstance().getProductByKey(mode.key);
                if (product == null) {
                    product = new Product();
                    product.guid = mode.key;
                }
                productList.add(product);
            }
            CameraShopModel.getInstance().uninstallBatch(productList);
        }
        // Runs after both the reorder and the shop uninstall, so the reloaded cache reflects the
        // new install times.
        invalidCameraDict(true);
        return true;
    }

    @Override
    public boolean uninstallBatch(List<CameraMode> cameraModeList) {
        // Uninstalls all given modes in one UPDATE; returns false for a null or empty list or a
        // database exception.
        if (cameraModeList == null || cameraModeList.size() == 0) {
            GLogger.e(TAG, "Uninstall failed, param cameraMode list is null or empty. exit install!");
            return false;
        }
        String[] keys = new String[cameraModeList.size()];
        // first two slots hold installation and installTime, the rest the keys
        Object[] bindArgs = new Object[cameraModeList.size() + 2];
        int index = 0;
        for (CameraMode mode : cameraModeList) {
            keys[index] = "?";
            bindArgs[index + 2] = mode.key;
            index++;
        }
        // For two modes this gives "(?,?)" and bind values [0, now, key1, key2], the first two
        // filling installation and installTime.
        String keyList = new StringBuilder().append("(").append(StringUtils.join(keys, ",")).append(")").toString();
        SQLiteDatabase database = null;
        synchronized (this) {
            try {
                database = mDBHelper.getWritableDatabase();
                database.beginTransaction();
                String updateState = new StringBuilder().append("UPDATE camera_mode SET installation = ?, installTime = ?").append(" WHERE key IN ").append(keyList).toString();
                bindArgs[0] = 0;
                bindArgs[1] = System.currentTimeMillis();
                database.execSQL(updateState, bindArgs);
                database.setTransactionSuccessful();
                database.endTransaction();
            } catch (Exception e) {
                GLogger.e(TAG, "Update database exception occurs");
                GLogger.e(TAG, e);
                return false;
            } finally {
                if (database != null && database.isOpen()) {
                    database.close();
                }
            }
        }
        invalidCameraDict(true);
        return true;
    }

    /**
     * Dropping the cache without reloading makes the next getCameraModeList or getCameraModeByKey
     * reload it lazily.
     */
    public void invalidCameraDict(boolean forceReload) {
        GLogger.i(TAG, "Invalid camera dict");
        mDict = null;
        if (forceReload) {
            loadCamareDict();
        }
    }

    /**
     * Builds a fresh dictionary from rows with installation = 1 and swaps it in whole; an empty
     * table yields an empty dictionary.
     */
    public void loadCamareDict() {
        synchronized (this) {
            GLogger.i(TAG, "Load camera dict");
            CameraPluginDict cameraDict = new CameraPluginDict();
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = mDBHelper.getWritableDatabase();
                String sql = "SELECT COUNT(*) FROM camera_mode";
                cursor = database.rawQuery(sql, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    boolean isEmpty = cursor.getInt(0) == 0;
                    // Closed here because the same variable is reused for the second query; the
                    // finally block closes only the last cursor.
                    cursor.close();
                    if (isEmpty) {
                        GLogger.i(TAG, "Camera mode table is empty, exit load");
                        mDict = cameraDict;
                        return;
                    }
                }
                String columns = "key,name,version,idx,installation,installTime,isNew";
                sql = "SELECT " + columns + " FROM camera_mode WHERE installation = 1";
                cursor = database.rawQuery(sql, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // The entry comes from CameraModeTable by key and is then filled from the
                        // row's name, version, idx, installation, installTime and isNew columns.
                        CameraMode cameraMode = CameraModeTable.getCameraModeByGuid(cursor.getString(0));
                        cameraMode.name = cursor.getString(1);
                        cameraMode.version = cursor.getInt(2);
                        cameraMode.idx = cursor.getInt(3);
                        cameraMode.installation = cursor.getInt(4);
                        // installTime is read as text and parsed, so a value that is not a whole
                        // number throws and aborts the load.
                        cameraMode.installTime = Long.parseLong(cursor.getString(5));
                        cameraMode.isNew = cursor.getInt(6);
                        cameraDict.put(cameraMode.key, cameraMode);
                    }
                    cursor.close();
                }
                // Assigned only after every row is read; on an exception mDict keeps its previous
                // value, which is null after invalidCameraDict.
                mDict = cameraDict;
            } catch (Exception e) {
                GLogger.e(TAG, "Update database exception occurs");
                GLogger.e(TAG, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null && database.isOpen()) {
                    database.close();
                }
            }
        }
    }

    @Override
    public List<CameraMode> getCameraModeList() {
        // Loads the cache on first use; if loading failed, an empty list is returned rather than
        // null.
        if (mDict == null) {
            loadCamareDict();
        }
        if (mDict != null) {
            return mDict.getCameraModeList();
        }
        return new ArrayList<CameraMode>();
    }

    @Override
    public CameraMode getCameraModeByKey(String key) {
        // Loads the cache on first use; returns null when the key is not installed or loading
        // failed.
        if (mDict == null) {
            loadCamareDict();
        }
        if (mDict != null) {
            return mDict.getCameraModeByKey(key);
        }
        return null;
    }

    @Override
    public boolean clearNewFlagInDB(final String key) {
        // Clears the flag on the cached object at once and writes to the database in the
        // background, so true means the write was started, not that it succeeded; false means the
        // key is not in the cache.
        CameraMode cameraMode = getCameraModeByKey(key);
        if (cameraMode != null) {
            cameraMode.isNew = 0;
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Locks the manager instance so this write never runs alongside the other
                    // database writes that lock it.
                    synchronized (CameraPluginManager.this) {
                        SQLiteDatabase database = null;
                        try {
                            database = mDBHelper.getWritableDatabase();
                            database.beginTransaction();
                            String updateState = "UPDATE camera_mode SET isNew=0 WHERE key = ?";
                            database.execSQL(updateState, new String[]{key});
                            database.setTransactionSuccessful();
                            database.endTransaction();
                        } catch (Exception e) {
                            GLogger.e(TAG, "Clear new flag fail!");
                            GLogger.e(TAG, e);
                        } finally {
                            if (database != null && database.isOpen()) {
                                database.close();
                            }
                        }
                    }
                    return null;
                }
            }.execute();
            return true;
        }
        return false;
    }

    /**
     * Creates the helper for the database camera.db at schema version 1 only once per initialize
     * cycle; the context is used only here.
     */
    protected void init(Context context) {
        synchronized (this) {
            if (mInitialized) {
                GLogger.d(TAG, "CameraPluginManager already initialized");
                return;
            }
            mDBHelper = new CameraPluginDatabaseHelper(context, "camera.db", null, 1);
            mInitialized = true;
        }
    }

    @Override
    public void destroy() {
        // Closes and drops the helper and clears the flag, so the next getInstance builds a new
        // helper.
        synchronized (this) {
            if (mDBHelper != null) {
                mDBHelper.close();
                mDBHelper = null;
            }
            mInitialized = false;
        }
    }

}
