/*
 * Installs downloaded try effect packages and reads them back. install downloads and unzips the
 * package, parses index/pack.json, copies the files into the installed directory for the effect
 * type and updates the database, stopping with false at the first failing step. updateDB replaces
 * a pack's rows inside one transaction, and loadEffectDict reads every row into a TryEffectDict
 * grouped by pack. Both use mDBHelper, which init creates and destroy closes, so init must run
 * first; after destroy both methods end in their catch blocks.
 */
package com.renbenix.camera360.shop.model.tri;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renbenix.camera360.base.BaseModel;
import com.renbenix.camera360.effect.model.AbstractEffectResourceManager;
import com.renbenix.camera360.effect.model.ResourceManagerUtils;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectBean;
import com.renbenix.camera360.effect.model.entity.EffectType;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.shop.model.EffectShopModel;
import com.renbenix.camera360.shop.model.entity.EffectPackage;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.lib.util.LocaleSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TryEffectResourceManager extends AbstractEffectResourceManager {

    private static final String TAG = TryEffectResourceManager.class.getSimpleName();

    /**
     * Created by init and cleared by destroy; each database method opens a database from it and
     * closes it before returning.
     */
    protected TryDatabaseHelper mDBHelper;

    public TryEffectResourceManager(Context context) {
        super(context);
    }

    @Override
    public void init() {
        // Init root path
        mEffectRootPath = mContext.getFilesDir().getAbsolutePath() + File.separator + "effect" + File.separator + "try" + File.separator;
        initEffectInstalledDir();
        // Init db
        mDBHelper = new TryDatabaseHelper(mContext, TryDatabaseHelper.DB_NAME, null,
                TryDatabaseHelper.DB_VERSION);
        GLogger.i(TAG, "Initialized.");
    }

    /**
     * Closes the helper and clears it, so a second call finds null and does nothing.
     */
    @Override
    public void destroy() {
        // Close db
        if (null != mDBHelper) {
            mDBHelper.close();
            mDBHelper = null;
            GLogger.i(TAG, "Destroy and dbhelper is closed.");
        }
    }

    /**
     * Progress goes to publishProcess as a step count over a total of 9. It runs from 1 after the
     * null check to 8 after the temporary directory is deleted.
     */
    @Override
    public boolean install(EffectPackage effectPackage, BaseModel.Callback callback) {

        if (null == effectPackage) {
            GLogger.e(TAG, "Try install failed, param effectPackage is null. exit install!");
            return false;
        }

        publishProcess(callback, 1, 9);

        boolean isSDAvailable = isSDCardAvalable();
        // Download
        String download = effectPackage.downloadPath;

        // The returned path is both the download target and the archive that unzip reads, so a
        // null or empty result stops the install before any download.
        String filePath = getZipFileName(download);
        if (null == filePath || filePath.isEmpty()) {
            GLogger.e(TAG, "Install fail! Bad download url: " + download);
            return false;
        }

        // Start download
        if (!download(download, filePath, isSDAvailable)) {
            GLogger.e(TAG, "Download package fail: " + download + ", exit install!");
            return false;
        }

        publishProcess(callback, 2, 9);

        // Unzip to tmp dir
        File tmpDir = null;
        try {
            tmpDir = unzip(filePath, isSDAvailable);
        } catch (Exception e) {
            GLogger.e(TAG, "unzip fail, exit install!");
            GLogger.e(TAG, e);
            return false;
        }
        // unzip can also return without throwing, so a null, missing or non-directory result
        // counts as a failure too.
        if (null == tmpDir || !tmpDir.exists() || !tmpDir.isDirectory()) {
            GLogger.e(TAG, "Unzip fail: " + filePath + ", exit install!");
            return false;
        }

        publishProcess(callback, 3, 9);

        // Parse JSON
        EffectType effectType;
        // A null parse result stops the install here. updateDB rejects a null or empty list, so a
        // pack without effects fails at the database step after its files are copied.
        List<Effect> newEffectList = null;
        try {
            // The metadata sits inside the unzipped tree, e.g. <tmpDir>/index/pack.json, and is
            // parsed together with the package guid.
            File metaDataFile = new File(tmpDir.getAbsoluteFile() + File.separator + "index" +
                    File.separator + "pack.json");
            effectType = ResourceManagerUtils.parseMetaJson(effectPackage.guid, metaDataFile);
            if (null == effectType) {
                GLogger.e(TAG, "Parse meta data fail, exit install!");
                return false;
            }
            newEffectList = effectType.getEffects();
        } catch (Exception e) {
            GLogger.e(TAG, "Parse meta data fail, exit install!");
            // Unlike the other failures, a parse exception is also reported to Umeng statistics
            // with the download URL.
            UmengStatistics.Exception.exception("try download2:" + download);
            return false;
        }

        publishProcess(callback, 4, 9);

        // copy dir
        File installedDir = getEffectInstalledDir(effectType.getType());
        // The copy runs before the database update, so rows are written only after the resources
        // have been copied.
        boolean isCopySuccess = ResourceManagerUtils.copyResource(installedDir, tmpDir);
        if (!isCopySuccess) {
            com.renbenix.Camera360Lib.log.GLogger.e(TAG, "Copy effect resource fail, exit install!");
            return false;
        }

        publishProcess(callback, 6, 9);

        // Update DB
        boolean isUpdateSuccess = updateDB(newEffectList, effectPackage.version, effectPackage.guid,
                effectType.getBean().color);
        // updateDB received the package guid as the pack key whose rows are replaced, and the
        // parsed bean color, which each row stores in resText2.
        if (!isUpdateSuccess) {
            GLogger.e(TAG, "Update database fail, exit install!");
            return false;
        }

        publishProcess(callback, 7, 9);

        // Delete tmp dir
        FileUtils.deleteFile(tmpDir);

        publishProcess(callback, 8, 9);

        EffectShopModel.getInstance().invalidTryEffectDict(true);
        return true;
    }

    /**
     * Always reports failure and changes nothing on disk or in the database.
     */
    @Override
    public boolean uninstall(String guid) {
        return false;
    }

    /**
     * Inside one transaction it deletes every row whose packKey column equals packKey, then
     * inserts one row per effect, all with the same installedTime. A null or empty list returns
     * false before the database is opened. On any exception it returns false, and finally ends the
     * transaction without marking it successful, so SQLite rolls back the delete and the inserts
     * together. The database is closed on every path.
     */
    protected boolean updateDB(List<Effect> list, int version, String packKey, String packColor) {
        if (null == list || list.size() == 0) {
            GLogger.e(TAG, "Param error, update database fail!");
            return false;
        }

        GLogger.d(TAG, "Update database");

        SQLiteDatabase db = null;
        Cursor cursor = null;
        long installedTime = System.currentTimeMillis();
        try {
            // Open db
            db = mDBHelper.getWritableDatabase();

            db.beginTransaction();
            // Delete old value
            db.execSQL("delete from " + TryDatabaseHelper.TABLE_NAME.try_effect + " where packKey = ?",
                    new Object[]{packKey});
            // insert each new effect to Db
            for (Effect effect : list) {
                // Each effect opens a new cursor. The previous one was closed inside the if block,
                // and finally closes the last one.
                cursor = db.rawQuery("SELECT COUNT(*) FROM " + TryDatabaseHelper.TABLE_NAME.try_effect + " WHERE key = ?",
                        new String[]{effect.getKey()});


                // the count query yields one row, so the effect is inserted whenever the query succeeds
                if (null != cursor && cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    //effect insert to db
                    EffectBean effectBean = effect.getBean();
                    // After the auto id, the values in order are: key, locale as empty, name,
                    // description, version, requirementStr, icon, realRender, preCmdStr,
                    // gpuCmdStr, cpuCmd, textureStr, the bean's packKey, idxInPack, installation
                    // 1, installTime, isNew 0, resInt1 0, resInt2 0, resText1 empty and resText2
                    // as packColor.
                    db.execSQL(
                            "INSERT INTO " + TryDatabaseHelper.TABLE_NAME.try_effect + " values(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                            new Object[]{
                                    effectBean.key, "",
                                    effectBean.name, effectBean.description,
                                    version, effectBean.requirementStr,
                                    effectBean.icon, effectBean.realRender,
                                    effectBean.preCmdStr, effectBean.gpuCmdStr, effectBean.cpuCmd,
                                    effectBean.textureStr, effectBean.packKey,
                                    effectBean.idxInPack, 1, installedTime, 0, 0, 0, "", packColor});
                    cursor.close();
                }
            }

            // Marking success before endTransaction makes it commit; without it, endTransaction
            // would roll everything back.
            db.setTransactionSuccessful();
            db.endTransaction();
            return true;
        } catch (Exception e) {
            GLogger.e(TAG, "Update database exception occurs");
            GLogger.e(TAG, e);
            return false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            // Reached only when an exception left the transaction open, because the success path
            // has already ended it.
            if (null != db && db.isOpen() && db.inTransaction()) {
                db.endTransaction();
            }

            if (null != db && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Builds a fresh dict from all rows, whatever their locale, while holding this object's lock,
     * so concurrent loads run one at a time. locale must be non-null, because toString is called
     * before the try. An exception during the read is only logged; the rows read so far are still
     * sorted and returned, so a failed read or a missing helper yields an empty or partial dict.
     */
    public TryEffectDict loadEffectDict(Locale locale) {
        synchronized (this) {
            GLogger.i(TAG, "Load effect dict with locale: " + locale.toString());
            LocaleSupport.getLocaleString(locale);

            TryEffectDict font = new TryEffectDict();

            // Every try effect gets the icon folder of the Filter installed directory as its
            // resource dir, e.g. <Filter dir>/icon, whatever its pack.
            String coverIconDir = new File(getEffectInstalledDir(Effect.Type.Filter.name()).getAbsolutePath() + File.separator + "icon").getAbsolutePath();

            // Read sql
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = mDBHelper.getWritableDatabase();

                // Column positions matter here: index 1 (locale) is selected but never read, and
                // index 17 is resText2, which holds the pack color.
                cursor = db.rawQuery("SELECT key,locale,name,description,version,requirementStr,icon,realRender,preCmdStr,gpuCmdStr,cpuCmd,textureStr,packKey,idxInPack,installation,installTime,isNew,resText2 FROM " +
                                TryDatabaseHelper.TABLE_NAME.try_effect + " ",
                        null);

                while (cursor.moveToNext()) {
                    EffectBean effectBean = new EffectBean();
                    effectBean.key = cursor.getString(0);
                    effectBean.name = cursor.getString(2);
                    effectBean.description = cursor.getString(3);
                    effectBean.version = cursor.getInt(4);
                    effectBean.requirementStr = cursor.getString(5);
                    effectBean.icon = cursor.getString(6);
                    effectBean.realRender = cursor.getInt(7) ;
                    effectBean.preCmdStr = cursor.getString(8);
                    effectBean.gpuCmdStr = cursor.getString(9);
                    effectBean.cpuCmd = cursor.getString(10);
                    effectBean.textureStr= cursor.getString(11);
                    effectBean.packKey = cursor.getString(12);
                    effectBean.idxInPack = cursor.getInt(13);
                    effectBean.installation = cursor.getInt(14);
                    // installTime comes back as text and is parsed as a long; a null or
                    // non-numeric value throws and ends the loop through the catch.
                    effectBean.installTime = Long.parseLong(cursor.getString(15));
                    effectBean.isNew = cursor.getInt(16);
                    effectBean.resText2 = cursor.getString(17);

                    //put to dict
                    List<Effect> effects = font.getEffectPackMap().get(effectBean.packKey);
                    // Effects are grouped by packKey, and a pack's list is created on its first
                    // row; a null packKey goes under the HashMap's null key.
                    if (null == effects) {
                        effects = new ArrayList<>();
                        font.getEffectPackMap().put(effectBean.packKey, effects);
                    }

                    Effect effect = new Effect(effectBean);
                    effect.setIsTry(true);
                    effect.setResourceDir(coverIconDir);
                    effects.add(effect);

                    // A later row with the same getKey() replaces the earlier one in the effect
                    // map, while both stay in their pack list.
                    font.getEffectMap().put(effect.getKey(), effect);
                }
            } catch (Exception e) {
                GLogger.e(TAG, e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }

            // Each pack list is sorted by ascending idxInPack; Collections.sort is stable, so
            // effects with equal indices keep their database row order.
            TryEffectDict.TryEffectComparator comparator = new TryEffectDict.TryEffectComparator();
            for (String packKey : font.getEffectPackMap().keySet()) {
                List<Effect> effectList = font.getEffectPackMap().get(packKey);
                Collections.sort(effectList, comparator);
            }
            return font;
        }
    }

}
