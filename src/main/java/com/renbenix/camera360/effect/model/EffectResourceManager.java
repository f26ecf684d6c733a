/*
 * Installs, uninstalls and reorders camera effect packages, and builds an in-memory effect
 * dictionary from a local SQLite store with two tables, effect_type and effect. init must run
 * first, because it sets the install root under the app's internal files directory and creates the
 * database helper. Each method that works on the database opens a writable handle and closes it in
 * a finally block. install takes a package through download, unzip, parsing index/pack.json,
 * copying the files and writing rows, and it publishes paced progress between these steps.
 * install, uninstall, uninstallBatch and doUpdateEffectTypeList then call invalidEffectDict(true)
 * on the owning EffectModel, so the next loadEffectDict reads fresh rows.
 */
package com.renbenix.camera360.effect.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.camera360.base.BaseModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectBean;
import com.renbenix.camera360.effect.model.entity.EffectType;
import com.renbenix.camera360.effect.model.entity.EffectTypeBean;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.shop.model.EffectShopModel;
import com.renbenix.camera360.shop.model.entity.EffectPackage;
import com.renbenix.camera360.shop.model.entity.Product;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.lib.util.LocaleSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Effect resource manager that keeps installed effects in the SQLite tables effect_type and
 * effect, with files under mEffectRootPath. It builds EffectType and Effect objects from those
 * rows for the owning EffectModel.
 */
public class EffectResourceManager extends AbstractEffectResourceManager {
    private static final String TAG = EffectResourceManager.class.getSimpleName();

    /**
     * Created in init and set to null in destroy, so database methods can only run between those
     * two calls.
     */
    protected EffectDatabaseHelper mDBHelper;
    /**
     * Model that owns the cached effect dictionary. Its invalidEffectDict(true) is called after
     * each install, uninstall or reorder so that stale rows are not served.
     */
    private EffectModel mEffectModel;

    /**
     * Minimum time in milliseconds that a full progress run from 0 to 100 is spread over by
     * publishProgressGradually. Each checkpoint is held back until its share of this time has
     * passed.
     */
    private static final long MIN_INSTALL_TIME = 1000l;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public EffectResourceManager(Context context, EffectModel model) {
        super(context);
        mEffectModel = model;
    }

    @Override
    public void init() {
        // The root ends with a separator, so callers can append a type or folder name directly. It
        // lives in internal storage, not on the SD card.
        mEffectRootPath = mContext.getFilesDir().getAbsolutePath() + File.separator
                + "effect" + File.separator + "installed" + File.separator;
        initEffectInstalledDir();

        // Database file effect.db at schema version 2. The helper opens connections lazily, and
        // each method closes the handle it gets.
        mDBHelper = new EffectDatabaseHelper(mContext, "effect.db", null, 2);
    }

    @Override
    public void destroy() {
        // Closing is skipped when init never ran or destroy was already called, so a second
        // destroy does nothing.
        if (mDBHelper != null) {
            mDBHelper.close();
            mDBHelper = null;
        }
    }

    /**
     * Builds a fresh EffectDict from the database. It returns an empty dictionary when the type
     * table has no rows, and a partly filled one when a read throws, because the exception is only
     * logged.
     */
    public EffectDict loadEffectDict(Locale locale) {
        com.renbenix.Camera360Lib.log.GLogger.i(TAG, "Load effect dict with locale: " + locale.toString());
        String localeStr = LocaleSupport.getLocaleString(locale);
        EffectDict effectDict = new EffectDict();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDBHelper.getWritableDatabase();
            // Types are loaded before effects because loadEffect attaches each effect to a type
            // that is already in the dictionary's type map.
            if (!checkIsTypeEmpty(db)) {
                loadEffectType(db, effectDict, localeStr);
                loadEffect(db, effectDict, localeStr);
            }
        } catch (Exception e) {
            com.renbenix.Camera360Lib.log.GLogger.e(TAG, e);
        } finally {
            if (cursor != null) cursor.close();
            if (db != null && db.isOpen()) db.close();
        }

        // Each type's effect list is sorted by Effect's natural ordering after the database is
        // closed. A type with no installed effects keeps its empty list.
        for (EffectType effectType : effectDict.getEffectTypeMap().values()) {
            if (effectType.getEffects() != null) {
                Collections.sort(effectType.getEffects());
            }
        }
        return effectDict;
    }

    /**
     * Writes the rows for one parsed package inside one transaction. It inserts the type row if
     * its key is missing, then for each effect either updates the existing row to installed or
     * inserts a full row. It returns false on bad input or any SQL error, and then the transaction
     * is not committed.
     */
    protected boolean updateDBWhenInstall(EffectType type) {
        if (type == null || type.getEffects() == null || type.getEffects().size() == 0) {
            GLogger.e(TAG, "Param error, update database fail!");
            return false;
        }
        com.renbenix.Camera360Lib.log.GLogger.d(TAG, "Update database");

        SQLiteDatabase db = null;
        Cursor cursor = null;
        long timeNow = System.currentTimeMillis();

        try {
            db = mDBHelper.getWritableDatabase();
            db.beginTransaction();
            // COUNT(*) always returns one row, so moveToFirst and getInt(0) read the count
            // directly.
            cursor = db.rawQuery("SELECT COUNT(*) FROM effect_type WHERE key = ?", new String[]{type.getKey()});
            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.getInt(0) == 0) {
                    EffectTypeBean eb = type.getBean();
                    // The leading null lets SQLite assign the row id. The empty string fills the
                    // locale column, and timeNow is stored as the install time.
                    db.execSQL("INSERT INTO effect_type values(null,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                            new Object[]{
                                    eb.key,
                                    eb.type,
                                    "",
                                    eb.name,
                                    eb.tag,
                                    eb.description,
                                    eb.icon,
                                    timeNow,
                                    1,
                                    0,
                                    0,
                                    eb.resText1,
                                    eb.color
                            });
                }
                cursor.close();
            }

            boolean isTypeNew = false;
            // isNew is read back after the insert, so a freshly inserted type and an existing one
            // go through the same check.
            cursor = db.rawQuery("SELECT isNew FROM effect_type WHERE key = ?", new String[]{type.getKey()});
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getInt(0) == 1) {
                    isTypeNew = true;
                }
                cursor.close();
            }

            Iterator<Effect> effectIterator = type.getEffects().iterator();
            while (effectIterator.hasNext()) {
                Effect effect = effectIterator.next();
                cursor = db.rawQuery("SELECT COUNT(*) FROM effect WHERE key = ? and typeKey = ?",
                        new String[]{effect.getKey(), effect.getTypeKey()});
                if (cursor != null) {
                    cursor.moveToFirst();
                    boolean isEffectExist = cursor.getInt(0) != 0;
                    // The effect's new flag is the inverse of the type's. If the type row has
                    // isNew = 1, its effects get 0; otherwise each installed effect gets 1.
                    int isNew = (isTypeNew ? 0 : 1);
                    if (isEffectExist) {
                        // Re-installing a known effect only refreshes installation, installTime
                        // and isNew. The other stored metadata for that key and typeKey pair stays
                        // as it was.
                        db.execSQL("UPDATE effect SET installation=?, installTime=?, isNew=? WHERE key = ? and typeKey = ?",
                                new Object[]{1, timeNow, isNew, effect.getKey(), effect.getTypeKey()});
                    } else {
                        EffectBean eb = effect.getBean();
                        // The value order must match the effect table's column order exactly.
                        // installation is 1, installTime is timeNow, and the trailing zeros and
                        // empty strings fill the columns that loadEffect does not read.
                        db.execSQL("INSERT INTO effect values(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                new Object[]{eb.key,
                                        eb.type,
                                        "",
                                        eb.name,
                                        eb.description,
                                        eb.version,
                                        eb.requirementStr,
                                        eb.icon,
                                        eb.realRender,
                                        eb.preCmdStr,
                                        eb.gpuCmdStr,
                                        eb.cpuCmd,
                                        eb.textureStr,
                                        eb.typeKey,
                                        eb.idxInType,
                                        eb.packKey,
                                        eb.idxInPack,
                                        1,
                                        timeNow,
                                        isNew,
                                        eb.paramStr,
                                        0,
                                        0,
                                        "",
                                        ""
                                });
                    }
                    cursor.close();
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            GLogger.e(TAG, "Update database exception occurs");
            GLogger.e(TAG, e);
            return false;
        } finally {
            if (cursor != null) cursor.close();
            // endTransaction here only runs when the try block stopped before its own
            // endTransaction, so an interrupted write is rolled back instead of committed.
            if (db != null && db.isOpen() && db.inTransaction()) db.endTransaction();
            if (db != null && db.isOpen()) db.close();
        }
        return true;
    }

    @Override
    public boolean clearNewFlagInDB(String tableName, String effectKey) {
        com.renbenix.Camera360Lib.log.GLogger.d(TAG, "Clear new flag in table:" + tableName + " with key:" + effectKey);
        SQLiteDatabase db = null;
        try {
            db = mDBHelper.getWritableDatabase();
            db.beginTransaction();
            db.execSQL("UPDATE " + tableName + " SET isNew = 0 WHERE key = ?", new String[]{effectKey});
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            com.renbenix.Camera360Lib.log.GLogger.e(TAG, "Clear new flag fail!");
            com.renbenix.Camera360Lib.log.GLogger.e(TAG, e);
            return false;
        } finally {
            if (db != null && db.isOpen()) db.close();
        }
        return true;
    }

    /**
     * Deletes all effect rows of one package. It also deletes the type row when no other package
     * has effects in that type.
     */
    private boolean updateDBWhenUninstall(String packKey) {
        if (packKey.isEmpty()) {
            com.renbenix.Camera360Lib.log.GLogger.e(TAG, "Param error: packKey is empty, update database fail!");
            return false;
        }
        com.renbenix.Camera360Lib.log.GLogger.d(TAG, "Update database");

        SQLiteDatabase db = null;
        Cursor cursor = null;
        String typeKey = "";
        boolean isTypeEffectEmpty = true;

        try {
            db = mDBHelper.getWritableDatabase();
            db.beginTransaction();
            cursor = db.rawQuery("SELECT DISTINCT typeKey FROM effect WHERE packKey = ?", new String[]{packKey});
            if (cursor != null) {
                // If no effect row has this packKey, the cursor is empty, getString throws, and
                // the catch returns false without deleting anything.
                cursor.moveToFirst();
                typeKey = cursor.getString(0);
                cursor.close();
            }
            cursor = db.rawQuery("SELECT DISTINCT packKey FROM effect WHERE typeKey = ?", new String[]{typeKey});
            if (cursor != null) {
                // The distinct packKey rows for the type still include this package. A count of 1
                // means it is the only package in the type, so the type row is deleted as well; a
                // count of 2 or more keeps the type row.
                if (cursor.getCount() > 1)
                    isTypeEffectEmpty = false;
                cursor.close();
            }
            db.execSQL("DELETE FROM effect WHERE packKey = ?", new Object[]{packKey});
            if (isTypeEffectEmpty && typeKey != "") {
                db.execSQL("DELETE FROM effect_type WHERE key = ?", new String[]{typeKey});
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            com.renbenix.Camera360Lib.log.GLogger.e(TAG, "Update database exception occurs");
            com.renbenix.Camera360Lib.log.GLogger.e(TAG, e);
            return false;
        } finally {
            if (cursor != null) cursor.close();
            if (db != null && db.isOpen() && db.inTransaction()) db.endTransaction();
            if (db != null && db.isOpen()) db.close();
        }
        return true;
    }

    @Override
    public boolean install(EffectPackage effectPackage, BaseModel.Callback callback) {
        long startTime = SystemClock.uptimeMillis();

        if (effectPackage == null) {
            com.renbenix.Camera360Lib.log.GLogger.e(TAG, "Install failed, param effectPackage is null. exit install!");
            return false;
        }

        // The storage choice is read once and passed to both download and unzip, so both steps use
        // the same location.
        boolean hasSDCard = isSDCardAvalable();
        publishProgressGradually(startTime, callback, 10, 100);
        String downloadUrl = effectPackage.downloadPath;
        // The local zip name is derived from the download URL. A null or empty name stops the
        // install before any download.
        String localFile = getZipFileName(downloadUrl);
        if (localFile == null || localFile.isEmpty()) {
            com.renbenix.Camera360Lib.log.GLogger.e(TAG, "Install fail! Bad download url: " + downloadUrl);
            return false;
        }
        if (!download(downloadUrl, localFile, hasSDCard)) {
            com.renbenix.Camera360Lib.log.GLogger.e(TAG, "Download package fail: " + downloadUrl + ", exit install!");
            return false;
        }
        publishProgressGradually(startTime, callback, 20, 100);
        File tempDir = null;
        try {
            tempDir = unzip(localFile, hasSDCard);
        } catch (Exception e) {
            com.renbenix.Camera360Lib.log.GLogger.e(TAG, "unzip fail, exit install!");
            com.renbenix.Camera360Lib.log.GLogger.e(TAG, e);
            return false;
        }
        if (tempDir == null || !tempDir.exists() || !tempDir.isDirectory()) {
            com.renbenix.Camera360Lib.log.GLogger.e(TAG, "Unzip fail: " + localFile + ", exit install!");
            return false;
        }
        publishProgressGradually(startTime, callback, 30, 100);
        // Package metadata is expected at index/pack.json inside the unzipped folder.
        File packJson = new File(tempDir.getAbsoluteFile() + File.separator + "index" + File.separator + "pack.json");

        EffectType effectType = null;
        try {
            // The package guid is handed to the parser together with the JSON file, and a parse
            // failure is also reported as a statistics exception tagged with the URL.
            effectType = ResourceManagerUtils.parseMetaJson(effectPackage.guid, packJson);
        } catch (Exception e) {
            com.renbenix.Camera360Lib.log.GLogger.e(TAG, "Parse meta data fail, exit install!");
            com.renbenix.Camera360Lib.log.GLogger.e(TAG, e);
            UmengStatistics.Exception.exception("download:" + downloadUrl);
            return false;
        }

        publishProgressGradually(startTime, callback, 40, 100);
        // The files are copied into the installed folder for the parsed type, and the copy must
        // succeed before any database row is written.
        File sourceRoot = getEffectInstalledDir(effectType.getType());
        if (!ResourceManagerUtils.copyResource(sourceRoot, tempDir)) {
            GLogger.e(TAG, "Copy effect resource fail, exit install!");
            return false;
        }

        publishProgressGradually(startTime, callback, 60, 100);
        if (!updateDBWhenInstall(effectType)) {
            com.renbenix.Camera360Lib.log.GLogger.e(TAG, "Update database fail, exit install!");
            return false;
        }

        publishProgressGradually(startTime, callback, 85, 100);
        // The temporary unzip folder is deleted only after the rows are written. The copied files
        // stay under the installed directory.
        FileUtils.deleteFile(tempDir);

        publishProgressGradually(startTime, callback, 95, 100);

        mEffectModel.invalidEffectDict(true);

        return true;
    }

    @Override
    public boolean uninstall(final String packKey) {
        if (packKey.isEmpty()) {
            com.renbenix.Camera360Lib.log.GLogger.e(TAG, "Uninstall failed, param packKye is empty. exit uninstall!");
            return false;
        }
        if (!updateDBWhenUninstall(packKey)) {
            com.renbenix.Camera360Lib.log.GLogger.e(TAG, "Update database fail, exit uninstall!");
            return false;
        }
        mEffectModel.invalidEffectDict(true);
        return true;
    }

    /**
     * Runs updateDBWhenUninstall for each package guid and ignores each result, so it returns true
     * whenever the list is non-empty. The dictionary is invalidated once at the end rather than
     * once per package.
     */
    public boolean uninstallBatch(List<EffectPackage> effectPackages) {
        if (effectPackages == null || effectPackages.size() == 0) {
            com.renbenix.Camera360Lib.log.GLogger.e(TAG, "Uninstall failed, param effectPackage list is null or empty. exit uninstall!");
            return false;
        }

        for (EffectPackage effectPackage : effectPackages) {
            updateDBWhenUninstall(effectPackage.guid);
        }

        mEffectModel.invalidEffectDict(true);
        return true;
    }
    /**
     * Stores a display order for effectTypes by writing opTime values spaced 100 ms apart, with
     * later list entries getting larger times. It then uninstalls every pack that belongs to
     * removeEffectTypes through the shop model.
     */
    public boolean doUpdateEffectTypeList(List<EffectType> effectTypes, List<EffectType> removeEffectTypes) {
        SQLiteDatabase db = null;
        long timeNow = System.currentTimeMillis();
        try {
            db = mDBHelper.getWritableDatabase();
            db.beginTransaction();

            if (effectTypes != null) {
                // count starts at the list size and drops by one for each entry. With three types,
                // the first gets timeNow - 200, the second timeNow - 100 and the third timeNow.
                int count = effectTypes.size();
                for (EffectType type : effectTypes) {
                    // The C360_Type_None entry gets no update but still uses its slot, because
                    // count is decremented for it too.
                    if (!type.getKey().equals("C360_Type_None")) {
                        db.execSQL("UPDATE effect_type SET opTime = ? WHERE key = ?", new Object[]{timeNow - (count - 1) * 100, type.getKey()});
                    }
                    count--;
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            com.renbenix.Camera360Lib.log.GLogger.e(TAG, "Update database exception occurs");
            com.renbenix.Camera360Lib.log.GLogger.e(TAG, e);
            return false;
        } finally {
            if (db != null && db.isOpen()) db.close();
        }
        // The cached dictionary is invalidated so the next load has the new order.
        mEffectModel.invalidEffectDict(true);
        if (removeEffectTypes != null) {
            List<Product> list = new ArrayList<Product>();
            for (EffectType type : removeEffectTypes) {
                // Pack keys are taken from the EffectModel singleton, not from mEffectModel, and
                // each one is matched to a shop Product.
                List<String> packs = EffectModel.getInstance().getPackKeyListInEffectType(type);
                for (String pack : packs) {
                    Product product = EffectShopModel.getInstance().getProductByKey(pack);
                    // A pack unknown to the shop model still gets uninstalled, through a bare
                    // Product that only carries its guid.
                    if(product == null){
                        product = new Product();
                        product.guid = pack;
                    }
                    list.add(product);
                }
            }
            EffectShopModel.getInstance().uninstallBatch(list);
        }

        // The dictionary is invalidated again after the shop-side batch uninstall has run.
        mEffectModel.invalidEffectDict(true);
        return true;
    }

    /**
     * Path of the front image under the shader folder of the install root.
     */
    public File getFrontImageFile() {
        return new File(mEffectRootPath + File.separator + "shader" + File.separator + "frontImage.jpg");
    }


    /**
     * Returns true only when effect_type has zero rows. A null db returns false, and
     * loadEffectType then rejects that null db itself.
     */
    private boolean checkIsTypeEmpty(SQLiteDatabase db) {
        if (db == null) {
            GLogger.e(TAG, "Check type empty fail! Null db ");
            return false;
        }

        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM effect_type", null);
        boolean isTypeEffectEmpty = false;
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getInt(0) == 0)
                isTypeEffectEmpty = true;
            cursor.close();
        }
        return isTypeEffectEmpty;
    }

    private boolean loadEffectType(SQLiteDatabase db, EffectDict dict, String localeStr) {
        if (db == null || dict == null) {
            GLogger.e(TAG, "Load effect type fail! Empty db or dict");
            return false;
        }
        // Column indexes below follow this SELECT list. Index 2 (locale) is not read, and index 10
        // (resText2) is stored into the bean's color field.
        Cursor cursor = db.rawQuery("SELECT key,type,locale,name,tag,description,icon,opTime,isNew,resText1,resText2 FROM effect_type", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String type = cursor.getString(1);
                // The resource directory depends only on the type string, so every type row with
                // the same type shares one icon path.
                String iconPath = ResourceManagerUtils.getIconPathByType(getEffectInstalledDir(type));

                EffectTypeBean bean = new EffectTypeBean();
                bean.key = cursor.getString(0);
                bean.type = cursor.getString(1);
                bean.name = cursor.getString(3);
                bean.tag = cursor.getString(4);
                bean.description = cursor.getString(5);
                bean.icon = cursor.getString(6);
                bean.icon = cursor.getString(6);
                // opTime is read as text and parsed, so a non-numeric value throws here and aborts
                // the whole load in loadEffectDict.
                bean.optime = Long.parseLong(cursor.getString(7));
                bean.isNew = cursor.getInt(8);
                bean.resText1 = cursor.getString(9);
                bean.color = cursor.getString(10);

                EffectType effectType = new EffectType(bean);
                effectType.setResourceDir(iconPath);
                // Each type starts with an empty mutable list so that loadEffect can append to it.
                effectType.setEffects(new ArrayList<Effect>());
                // Keys are unique in the map, so a later row with a duplicate key replaces the
                // earlier type.
                dict.getEffectTypeMap().put(effectType.getKey(), effectType);
            }
            cursor.close();
        }
        return true;
    }

    /**
     * Loads only the effect rows marked installation = 1, builds the matching Effect for each, and
     * adds it both to its type's list and to the dictionary's effect map.
     */
    private boolean loadEffect(SQLiteDatabase db, EffectDict dict, String localeStr) {
        if (db == null || dict == null) {
            GLogger.e(TAG, "Load effect type fail! Empty db or dict");
            return false;

        }
        Cursor effectCursor = db.rawQuery("SELECT key,type,locale,name,description,version,requirementStr,icon,realRender," +
                "preCmdStr,gpuCmdStr,cpuCmd,textureStr,typeKey,idxInType," + "packKey,idxInPack,installation,installTime,isNew,paramStr " +
                "FROM effect WHERE installation = ?", new String[]{"1"});
        if (effectCursor != null) {
            while (effectCursor.moveToNext()) {
                String type = effectCursor.getString(1);
                String iconPath = ResourceManagerUtils.getIconPathByType(getEffectInstalledDir(type));

                EffectBean bean = new EffectBean();
                bean.type = type;
                bean.key = effectCursor.getString(0);
                bean.type = effectCursor.getString(1);
                bean.name = effectCursor.getString(3);
                bean.description = effectCursor.getString(4);
                bean.version = effectCursor.getInt(5);
                bean.requirementStr = effectCursor.getString(6);
                bean.icon = effectCursor.getString(7);
                bean.realRender = effectCursor.getInt(8);
                bean.preCmdStr = effectCursor.getString(9);
                bean.gpuCmdStr = effectCursor.getString(10);
                bean.cpuCmd = effectCursor.getString(11);
                bean.textureStr = effectCursor.getString(12);
                bean.typeKey = effectCursor.getString(13);
                bean.idxInType = effectCursor.getInt(14);
                bean.packKey = effectCursor.getString(15);
                bean.idxInPack = effectCursor.getInt(16);
                bean.installation = effectCursor.getInt(17);
                bean.installTime = Long.parseLong(effectCursor.getString(18));
                bean.isNew = effectCursor.getInt(19);
                bean.paramStr = effectCursor.getString(20);

                // The concrete Effect object is built from the type string together with the
                // filled bean.
                Effect effect = ResourceManagerUtils.getEffectSubObjectByTypeKey(type, bean);

                effect.setType(type);
                effect.setResourceDir(iconPath);

                // An effect whose typeKey has no loaded type is still put in the effect map, but
                // it appears in no type list.
                EffectType effectType = dict.getEffectTypeMap().get(effect.getTypeKey());
                if (effectType != null) {
                    effectType.getEffects().add(effect);
                }
                dict.getEffectMap().put(effect.getKey(), effect);
            }
            effectCursor.close();
        }
        return true;
    }

    /**
     * Publishes progress toward endProgress no faster than MIN_INSTALL_TIME allows. For example,
     * endProgress 30 of 100 needs 300 ms since startTime; at 120 ms it publishes 12, sleeps 50 ms
     * and calls itself again until 300 ms have passed, then publishes 30.
     */
    private void publishProgressGradually(long startTime, BaseModel.Callback callback, int endProgress, int maxProgress) {
        long curTime = SystemClock.uptimeMillis();
        long passedTime = curTime - startTime;
        // The float division keeps fractional shares; integer division would make every checkpoint
        // below 100 wait 0 ms.
        long minPassedTime = (long) (MIN_INSTALL_TIME * ((float) endProgress / (float) maxProgress));
        if (passedTime < minPassedTime) {
            float percentage = (float) passedTime / (float) minPassedTime;
            int currentProgress = (int) (endProgress * percentage);
            publishProcess(callback, currentProgress, maxProgress);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Each recursion adds one stack frame per 50 ms of waiting, so one checkpoint uses at
            // most about 20 frames, since minPassedTime never exceeds 1000 ms.
            publishProgressGradually(startTime, callback, endProgress, maxProgress);
        } else {
            publishProcess(callback, endProgress, maxProgress);
        }
    }
}
