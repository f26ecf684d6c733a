/*
 * Keeps one SQLite sandbox database with a photoproject table for photo jobs, and first-frame rows
 * for videos, plus a videoInfo table for recorded videos, behind a lazily created singleton. Rows
 * in both tables are keyed by tokenMillis, the capture time, and photo rows can also be found by
 * effectPhotoSavePath. A photo job is inserted with its state, later rewritten by update or
 * updateForReplace, and getUnFinishItems reloads every row still in state "editing" or "waiting"
 * so it can be rebuilt. Writes go through mWriteSQLData and reads through mReadSQLData. Most
 * methods lock on the instance, but getPhotoCount, hasPictureInserted, getLastPhotoTakenTime and
 * query take no lock.
 */
package com.renbenix.camera360.save.sandbox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.location.Location;

import com.renbenix.camera360.save.processer.PhotoProcesserItem;
import com.renbenix.camera360.video.VideoInfo;
import com.renbenix.lib.location.data.PGLocation;
import com.renbenix.Camera360Lib.log.GLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 沙盒数据库的添加，查询，更新，删除
 */
public class SandBoxSql {
    private String TAG = SandBoxSql.class.getSimpleName();

    /**
     * Built once in the private constructor; both database handles below come from it and stay
     * open for the singleton's lifetime.
     */
    private SQLiteOpenHelper mSQLOpenHelper;
    /**
     * mReadSQLData serves the select queries and mWriteSQLData serves every insert, update and
     * delete.
     */
    private SQLiteDatabase mReadSQLData;
    private SQLiteDatabase mWriteSQLData;

    /**
     * Set only inside getInstance while holding the class lock; it stays null if construction
     * failed, so the next call tries again.
     */
    private static SandBoxSql sandBoxSql;
    /**
     * Mode codes that getCameraModelIndex turns into effect labels; any code not listed here, such
     * as 4, falls to EFFECT_UNKNOW.
     */
    private static final int emCamModeEffect = 0;
    private static final int emCamModeScene = 1;
    private static final int emCamModeFunny = 2;
    private static final int emCamModeGhost = 3;
    private static final int emCamModeTiltShift = 5;
    private static final int SHOOT_MODE_BRUST = -11;
    private static final int SHOOT_MODE_PANORAMA = -20;

    /**
     * CAMERA_MODEL, EXIF and EFFECT_TYPE are the keys of the map from getPictureInformationByPath,
     * and the EFFECT_* strings are the CAMERA_MODEL values it can hold. CAMERA360_TOKENMILLIS
     * doubles as the key column name in videoInfo queries.
     */
    public static final String CAMERA_MODEL = "cameramodel";
    public static final String EXIF = "exif";
    public static final String EFFECT_TYPE = "effect";
    public static final String CAMERA360_TOKENMILLIS = "tokenMillis";
    public static final String EFFECT_NORMAL = "normal";
    public static final String EFFECT_SCENE = "scene";
    public static final String EFFECT_PANORAMA = "panorama";
    public static final String EFFECT_UNKNOW = "unknow";

    /**
     * Column names in photoproject; SQL_EXIF_PARAM is also the exif column of videoInfo.
     */
    public static final String SQL_CAMERA_MODEL = "cameraModeIndex";
    public static final String SQL_EFFECT_PARAM = "eftParam";
    public static final String SQL_EXIF_PARAM = "exif";


    /**
     * Maps a stored cameraModeIndex to a label through the switch: 0, 2, 3, 5 and -11 give
     * "normal", 1 gives "scene", -20 gives "panorama", and anything else, for example 4 or 15,
     * gives "unknow".
     */
    private String getCameraModelIndex(int mode) {
        switch (mode) {
            case emCamModeEffect:
            case emCamModeFunny:
            case emCamModeGhost:
            case emCamModeTiltShift:
            case SHOOT_MODE_BRUST:
                return EFFECT_NORMAL;
            case emCamModeScene:
                return EFFECT_SCENE;
            case SHOOT_MODE_PANORAMA:
                return EFFECT_PANORAMA;
            default:
                return EFFECT_UNKNOW;
        }
    }

    /**
     * Lazily builds the singleton under the class lock, so two threads calling at once still get
     * one instance. A failure in the constructor, such as the database not opening, is printed and
     * rethrown as a checked Exception, and the field stays null.
     */
    public static SandBoxSql getInstance() throws Exception {
        synchronized (SandBoxSql.class) {
            if (sandBoxSql == null) {
                try {
                    sandBoxSql = new SandBoxSql();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception("无法打开数据库");
                }
            }
            return sandBoxSql;
        }
    }


    /**
     * if you want delete data,you must set your operation id
     *
     * @param id the data id which you want to clear
     * @return true if the delete statement ran without error
     */
    public boolean delete(int id) {
        // Locks on the instance, the same monitor as the SandBoxSql.this blocks elsewhere, so
        // writes from different methods do not interleave.
        synchronized (this) {
            try {
                // The single delete runs in its own transaction; endTransaction in finally commits
                // only if setTransactionSuccessful was reached, and otherwise rolls back before
                // the exception reaches the outer catch.
                mWriteSQLData.beginTransaction();
                try {
                    mWriteSQLData.execSQL("delete from photoproject where id=?",
                            new Object[]{id});
                    mWriteSQLData.setTransactionSuccessful();
                } finally {
                    mWriteSQLData.endTransaction();
                }
                // True means the statement ran without error, not that a row with this id existed;
                // a missing id still returns true.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Deletes every photoproject row whose save path matches exactly (case-sensitive) and returns
     * how many were removed. SQLite errors are not caught here and reach the caller.
     */
    public int deleteForPath(String path) {
        synchronized (SandBoxSql.this) {
            String[] whereArgs = new String[1];
            whereArgs[0] = path;
            return mWriteSQLData.delete("photoproject", "effectPhotoSavePath=?", whereArgs);
        }
    }

    /**
     * Removes the videoInfo rows whose tokenMillis equals id; the context argument is not read.
     * Returns false only when the delete throws, so zero matched rows still gives true.
     */
    public boolean deleteVideo(long id, Context context) {
        synchronized (this) {
            try {
                mWriteSQLData
                        .delete("videoInfo",
                                CAMERA360_TOKENMILLIS + "=?", new String[]{id + ""});
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Opens both handles eagerly, so any open or upgrade failure surfaces here and getInstance
     * reports it as "无法打开数据库".
     */
    private SandBoxSql() {
        this.mSQLOpenHelper = new SandBoxSqlite(SandBoxConstants.SAND_BOX_DB_PATH, null, 6);
        this.mWriteSQLData = this.mSQLOpenHelper.getWritableDatabase();
        this.mReadSQLData = this.mSQLOpenHelper.getReadableDatabase();
    }


    /**
     * 获取数据库总数
     */
    public int getPhotoCount() {
        // Not synchronized. Returns 0 when the table is empty or when the query throws, so callers
        // cannot tell an error from an empty table.
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = mReadSQLData.rawQuery("select count(*) from photoproject",
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;

    }

    /**
     * Pass-through delete under the instance lock; returns the affected row count and lets
     * exceptions propagate.
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        synchronized (SandBoxSql.this) {
            return mWriteSQLData.delete(table, whereClause, whereArgs);
        }
    }


    /**
     * 插入数据
     */
    public long insert(PhotoProcesserItem item) {
        // Throws for a null item; otherwise builds one photoproject row from the item and returns
        // the new row id from SQLiteDatabase.insert, which is -1 when the insert fails instead of
        // throwing.
        synchronized (SandBoxSql.this) {
            if (item == null) {
                throw new RuntimeException("Camera360 SandBox insert database with null project");
            } else {
                ContentValues values = new ContentValues();
                values.put(SQL_CAMERA_MODEL, item.getCameraMode());
                values.put("pictureType", item.getPhotoType());
                values.put("tokenMillis", item.getDateTaken());
                // A missing location is stored as 0, 0, so a later read cannot tell "no location"
                // from coordinates 0, 0.
                if (item.getLocation() != null) {
                    values.put("lat", item.getLocation().getLatitude());
                    values.put("lon", item.getLocation().getLongitude());
                } else {
                    values.put("lat", 0);
                    values.put("lon", 0);
                }

                // eftParam is always written as "none"; the effect actually applied goes into
                // eftAlias from getEffectParam, and getPhotoProjectForTime and getUnFinishItems
                // read it back with setEffectAlias.
                values.put(SQL_EFFECT_PARAM, "none");
                values.put("failCount", item.getTryCount());
                values.put("projectState", item.getProjectState());
                values.put("direct", item.getOrientation());
                values.put("width", item.width);
                values.put("height", item.height);
                values.put("costMillis", item.getElapsedTime());
                values.put("effectPhotoSavePath", item.getDestPath());
                values.put("projectVersionCode", item.getVersion());
                values.put("eftAlias", item.getEffectParam());
                values.put("eftAppendix", item.getEffectAppendix());
                // exif and jsonExpand are put only when non-null, so a null leaves the column out
                // of the row instead of writing an empty string.
                if (item.getExif() != null) {
                    values.put(SQL_EXIF_PARAM, item.getExif());
                }

                String jsonExpand = item.getJSONExpand();
                if (jsonExpand != null) {
                    values.put("jsonExpand", jsonExpand);
                }
                // The row keeps its insert-time state; getUnFinishItems later picks it up again
                // only if projectState is "editing" or "waiting".
                return mWriteSQLData.insert("photoproject", null,
                        values);
            }
        }
    }

    /**
     * Stores a video's first frame as a photoproject row whose effectPhotoSavePath is the given
     * path, so path-based photo lookups also find it. Columns this method does not set, such as
     * projectState and failCount, are left out of the row. A null videoInfo throws; the return is
     * the row id, or -1 on failure.
     */
    public long insertVideoFirstFrame(VideoInfo videoInfo, String path) {
        synchronized (SandBoxSql.this) {
            if (videoInfo == null) {
                throw new RuntimeException("Camera360 SandBox insert database with null project");
            } else {

                ContentValues values = new ContentValues();
                values.put(SQL_CAMERA_MODEL, videoInfo.getCameraModeIndex());
                values.put("tokenMillis", videoInfo.getVideoTakenTime());
                if (videoInfo.getLocation() != null) {
                    values.put("lat", videoInfo.getLocation().getLatitude());
                    values.put("lon", videoInfo.getLocation().getLongitude());
                } else {
                    values.put("lat", 0);
                    values.put("lon", 0);
                }
                values.put("width", videoInfo.getVideoWidth());
                values.put("height", videoInfo.getVideoHeight());
                // Unlike insert, the save path comes from the path parameter and not from
                // videoInfo.
                values.put("effectPhotoSavePath", path);
                values.put("projectVersionCode", videoInfo.getProjectVersion());

                return mWriteSQLData.insert("photoproject", null,
                        values);
            }
        }
    }

    /**
     * Writes the full video record into videoInfo, keyed by its taken time, which deleteVideo,
     * getVideoInfo and getVideoPath later match on. A null videoInfo throws, and the return is the
     * row id or -1 on failure.
     */
    public long insertVideo(VideoInfo videoInfo) {
        synchronized (SandBoxSql.this) {
            if (videoInfo == null) {
                throw new RuntimeException("Camera360 SandBox insert database with null project");
            } else {

                ContentValues values = new ContentValues();
                values.put(SQL_CAMERA_MODEL, videoInfo.getCameraModeIndex());
                values.put("title",
                        videoInfo.getVideoTitle());
                values.put("filename",
                        videoInfo.getVideoFileName());
                if (videoInfo.getLocation() != null) {
                    values.put("lat", videoInfo.getLocation().getLatitude());
                    values.put("lon", videoInfo.getLocation().getLongitude());
                } else {
                    values.put("lat", 0);
                    values.put("lon", 0);
                }
                // This tokenMillis value is the key that getVideoInfo and getVideoPath query by.
                values.put(CAMERA360_TOKENMILLIS,
                        videoInfo.getVideoTakenTime());
                values.put("duration",
                        videoInfo.getVideoTime());
                values.put("videolength",
                        videoInfo.getVideoLength());
                values.put("mime",
                        videoInfo.getVideoMime());
                values.put("videofilepath",
                        videoInfo.getVideoFilePath());
                values.put("width", videoInfo.getVideoWidth());
                values.put("height",
                        videoInfo.getVideoHeight());
                values.put("projectVersionCode", videoInfo.getProjectVersion());
                String exif = videoInfo.getVideoExif();
                if (exif != null) {
                    values.put(SQL_EXIF_PARAM, exif);
                }
                return mWriteSQLData.insert(
                        "videoInfo", null, values);
            }
        }
    }

    /**
     * Pass-through insert under the instance lock; returns the row id, or -1 on failure as
     * SQLiteDatabase.insert does.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        synchronized (SandBoxSql.this) {
            return mWriteSQLData.insert(table, nullColumnHack, values);
        }
    }

    /**
     * 更新数据
     */

    public boolean updateForReplace(PhotoProcesserItem imageProject) {

        // Rewrites the effect of an existing job in every row with the same tokenMillis. It
        // returns false only if execSQL throws, so no matching row still gives true.
        synchronized (SandBoxSql.this) {
            try {
                // failCount is reset to 0 and projectState forced to "editing", so
                // getUnFinishItems returns the row again as work to redo with the new effect
                // values.
                mWriteSQLData
                        .execSQL(
                                "update photoproject set failCount=?,projectState=?,eftAlias=?,eftAppendix=?, jsonExpand=? where tokenMillis=?",
                                new Object[]{0,
                                        "editing",
                                        imageProject.getEffectParam(),
                                        imageProject.getEffectAppendix(),
                                        imageProject.getJSONExpand(),
                                        imageProject.getDateTaken()});
            } catch (Exception e) {
                GLogger.d(TAG, e);
                return false;
            }
            return true;
        }

    }

    /**
     * 更新数据
     */
    public int update(PhotoProcesserItem imageProject) {
        // Writes the item's processing outcome (effect alias and appendix, try count, state, cost,
        // orientation, exif) onto rows with the same tokenMillis and returns how many rows
        // changed. Path, size, location and jsonExpand are left untouched. A null item throws.
        synchronized (SandBoxSql.this) {
            if (imageProject == null) {
                throw new RuntimeException("Camera360 SandBox update database with null project");
            } else {
                ContentValues values = new ContentValues();
                values.put(SQL_EFFECT_PARAM, "none");
                values.put("eftAlias", imageProject.getEffectParam());
                values.put("eftAppendix", imageProject.getEffectAppendix());
                values.put("failCount", imageProject.getTryCount());
                values.put("projectState", imageProject.getProjectState());
                values.put("costMillis", imageProject.getElapsedTime());
                values.put("direct", imageProject.getOrientation());
                String exif = imageProject.getExif();
                GLogger.i(TAG, "Get sound info update Exif:" + exif);
                GLogger.i(TAG, "item.getProjectState():" + imageProject.getProjectState());
                // A null exif becomes "", so this update always overwrites the stored exif and
                // never keeps an older value.
                if (exif == null) {
                    exif = "";
                }
                values.put(SQL_EXIF_PARAM,
                        exif);
                // getDateTaken is bound as text; a taken time of 1500000000123 matches rows whose
                // tokenMillis is 1500000000123.
                String[] whereArgs = new String[1];
                whereArgs[0] = String.valueOf(imageProject.getDateTaken());
                return mWriteSQLData.update("photoproject",
                        values,
                        "tokenMillis=?", whereArgs);
            }
        }
    }


    /**
     * Loads one photo job by tokenMillis, taking the first row when several share it. The result
     * of moveToFirst is not checked, so when no row matches the first getInt throws, the cursor is
     * still closed in finally, and the exception reaches the caller. jsonExpand is not read here.
     * The source path is rebuilt from the taken time with SandBoxModel.getSandBoxPath and
     * photo_org.
     */
    public PhotoProcesserItem getPhotoProjectForTime(long time) {
        synchronized (SandBoxSql.this) {
            Cursor cursor = null;
            PhotoProcesserItem imageProject;
            try {
                String[] args = new String[1];
                args[0] = String.valueOf(time);
                cursor = mReadSQLData.rawQuery(
                        "select * from photoproject where tokenMillis=?", args);
                imageProject = new PhotoProcesserItem();
                cursor.moveToFirst();
                // 以下为根据查询建立ImageProject属性
                imageProject.setPhotoType(cursor.getInt(cursor.getColumnIndex("pictureType")));
                imageProject.setCameraModeIndex(cursor.getInt(cursor.getColumnIndex(SQL_CAMERA_MODEL)));
                imageProject.setDateTaken(cursor.getLong(cursor.getColumnIndex("tokenMillis")));
                // Coordinates are restored even when they were stored as the 0, 0 placeholder for
                // a missing location.
                PGLocation location = new PGLocation("gps");
                location.setLatitude(cursor.getDouble(cursor.getColumnIndex("lat")));
                location.setLongitude(cursor.getDouble(cursor.getColumnIndex("lon")));
                imageProject.setLocation(location);
                imageProject.setTryCount(cursor.getInt(cursor.getColumnIndex("failCount")));
                imageProject.setExif(cursor.getString(cursor.getColumnIndex(SQL_EXIF_PARAM)));
                imageProject.setProjectState(cursor.getString(cursor.getColumnIndex("projectState")));
                imageProject.setOrientation(cursor.getInt(cursor.getColumnIndex("direct")));
                imageProject.width = cursor.getInt(cursor.getColumnIndex("width"));
                imageProject.height = cursor.getInt(cursor.getColumnIndex("height"));
                imageProject.setElapsedTime(cursor.getLong(cursor.getColumnIndex("costMillis")));
                imageProject.setDestPath(cursor.getString(cursor.getColumnIndex("effectPhotoSavePath")));
                imageProject.setVersion(cursor.getString(cursor.getColumnIndex("projectVersionCode")));
                imageProject.setEffectAlias(cursor.getString(cursor.getColumnIndex("eftAlias")));
                imageProject.setEffectAppendix(cursor.getString(cursor.getColumnIndex("eftAppendix")));
                // set 原始路径
                imageProject.setSourcePath(SandBoxModel
                        .getSandBoxPath(SandBoxConstants.SandBoxPictureType.photo_org,
                                imageProject.getDateTaken()));
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return imageProject;
        }
    }

    /**
     * The project saved at destPath (the newest when several are), or null when none is.
     */
    public PhotoProcesserItem selectPhotoProject(String destPath) {
        // Finds the newest taken time stored for the path, then loads that row.
        // getTakenTimeFromPath returns 0 for no match or a query error, and this maps 0 to null.
        long time = getTakenTimeFromPath(destPath);
        // A row whose tokenMillis really is 0 is treated as absent as well.
        return time == 0 ? null : getPhotoProjectForTime(time);
    }

    /**
     * Pass-through update under the instance lock; returns the count of changed rows and lets
     * exceptions propagate.
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        synchronized (SandBoxSql.this) {
            return mWriteSQLData.update(
                    table,
                    values,
                    whereClause, whereArgs);
        }
    }

    /**
     * 查询表中能够重新生成的照片
     *
     * @return 相关信息
     */
    public List<PhotoProcesserItem> getUnFinishItems() {
        // Returns one item for every photoproject row whose state is "editing" or "waiting", in
        // the order the query returns them, or an empty list when there are none. Query errors are
        // not caught, but the cursor is still closed by finally.
        synchronized (SandBoxSql.this) {
            Cursor cursor = null;
            List<PhotoProcesserItem> sandBoxImageList = new ArrayList<PhotoProcesserItem>();
            try {
                // The reads below take the first fourteen columns by position, so this order must
                // stay in step with those getInt and getString indexes; only pictureType,
                // eftAlias, eftAppendix and jsonExpand are read by name.
                String[] columnsName = new String[]{
                        SQL_CAMERA_MODEL,
                        "tokenMillis",
                        "lat",
                        "lon",
                        SQL_EFFECT_PARAM,
                        "failCount",
                        SQL_EXIF_PARAM,
                        "projectState",
                        "direct",
                        "width",
                        "height",
                        "costMillis",
                        "effectPhotoSavePath",
                        "projectVersionCode",
                        "eftAlias",
                        "eftAppendix",
                        "pictureType",
                        "jsonExpand",
                };
                // Both states are bound as separate arguments; rows in any other state, or with a
                // null state, are skipped.
                cursor = mReadSQLData.query("photoproject", columnsName,
                        "projectState=? or projectState=?", new String[]{"editing",
                                "waiting"}, null, null, null);
                while (cursor.moveToNext()) {
                    PhotoProcesserItem imageProject = new PhotoProcesserItem();
                    // Position 0 is cameraModeIndex, 1 tokenMillis, 2 and 3 lat and lon; position
                    // 4, eftParam, is fetched but never read.
                    imageProject.setCameraModeIndex(cursor.getInt(0));
                    imageProject.setPhotoType(cursor.getInt(cursor.getColumnIndex("pictureType")));
                    imageProject.setDateTaken(cursor.getLong(1));
                    PGLocation location;
                    location = new PGLocation("gps");
                    location.setLatitude(cursor.getDouble(2));
                    location.setLongitude(cursor.getDouble(3));
                    imageProject.setLocation(location);
                    // Positions 5 to 13 in order: failCount, exif, projectState, direct, width,
                    // height, costMillis, effectPhotoSavePath, projectVersionCode.
                    imageProject.setTryCount(cursor.getInt(5));
                    imageProject.setExif(cursor.getString(6));
                    imageProject.setProjectState(cursor.getString(7));
                    imageProject.setOrientation(cursor.getInt(8));
                    imageProject.width = cursor.getInt(9);
                    imageProject.height = cursor.getInt(10);
                    imageProject.setElapsedTime(cursor.getLong(11));
                    imageProject.setDestPath(cursor.getString(12));
                    imageProject.setVersion(cursor.getString(13));
                    imageProject.setEffectAlias(cursor.getString(cursor.getColumnIndex("eftAlias")));
                    imageProject.setEffectAppendix(cursor.getString(cursor.getColumnIndex("eftAppendix")));
                    imageProject.setJSONExpand(cursor.getString(cursor.getColumnIndex("jsonExpand")));
                    // set 原始路径
                    imageProject.setSourcePath(SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.photo_org,
                            imageProject.getDateTaken()));
                    // For every picture type except 2, isTimeWatermark starts as false and is then
                    // taken from jsonExpand. For type 2 this block does not touch it, so it keeps
                    // the value PhotoProcesserItem gives it.
                    if (imageProject.getPhotoType() != 2) {
                        imageProject.isTimeWatermark = false;
                        String jsonExpand = imageProject.getJSONExpand();
                        if (jsonExpand != null && (!"".equals(jsonExpand))) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonExpand);
                                // getBoolean throws when the key is missing or not a boolean, and
                                // the catch leaves the flag false; e.g. {"time_water":true} gives
                                // true, while {} or unparsable text gives false.
                                boolean isTimeWaterMark = jsonObject.getBoolean("time_water");
                                imageProject.isTimeWatermark = isTimeWaterMark;
                            } catch (Exception e) {
                                // 解析失败时保持 isTimeWatermark 为 false
                            }
                        }
                    }
                    sandBoxImageList.add(imageProject);
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            return sandBoxImageList;
        }

    }

    /**
     * @return if return exists return true
     */
    public boolean hasPictureInserted(String destPath) {
        // Not synchronized. Reports whether at least one photoproject row has exactly this save
        // path, case-sensitive and without trimming; a query error returns false.
        Cursor cursor = null;
        int count = 0;

        try {
            // "limit 0,1" caps the result at one row, so count is 0 or 1; "==" is an equality test
            // in SQLite just like "=".
            cursor = mReadSQLData
                    .rawQuery(
                            "select effectPhotoSavePath from photoproject where effectPhotoSavePath == ? limit 0,1",
                            new String[]{destPath});
            GLogger.d(TAG, "hasPictureInserted count:" + cursor.getCount());
            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count > 0;
    }


    /**
     * Removes every photoproject row whose tokenMillis equals the item's taken time and returns
     * the number removed; a null item throws.
     */
    public int delete(PhotoProcesserItem imageProject) {
        synchronized (SandBoxSql.this) {
            if (imageProject == null) {
                throw new RuntimeException("Camera360 SandBox delete database with null project");
            } else {
                String[] whereArgs = new String[1];
                whereArgs[0] = String.valueOf(imageProject.getDateTaken());
                return mWriteSQLData
                        .delete("photoproject",
                                "tokenMillis=?", whereArgs);
            }
        }
    }

    /**
     * Same delete keyed by a raw taken time, but exceptions are caught and logged, so 0 is
     * returned both when nothing matched and when the delete failed.
     */
    public int delete(long tokenMillis) {
        synchronized (this) {
            int ret = 0;
            try {
                String[] whereArgs = new String[1];
                whereArgs[0] = String.valueOf(tokenMillis);
                ret = mWriteSQLData.delete("photoproject",
                        "tokenMillis=?", whereArgs);
                GLogger.e(TAG, "delete ret = " + ret);
            } catch (Exception e) {
                e.printStackTrace();
                GLogger.e(TAG, e);
            }
            return ret;
        }
    }

    /**
     * 获取所有照片所在的文件夹路径
     */
    public void getCamera360RootPath(Set<String> directoryList) {
        // Adds to the caller's set the folder of every stored save path; the set is filled in
        // place and nothing is returned. Duplicates collapse only if the set itself removes them,
        // as a HashSet does.
        synchronized (this) {
            Cursor cursor = null;
            try {
                cursor = mReadSQLData.rawQuery("select effectPhotoSavePath path from photoproject", null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("path");
                    String path;
                    while (true) {
                        path = cursor.getString(index);
                        if (path != null) {
                            // Everything before the last "/" is kept, e.g.
                            // "/sdcard/DCIM/Camera/a.jpg" adds "/sdcard/DCIM/Camera". A non-null
                            // path with no "/" makes substring throw, and the catch below then
                            // ends the scan without the remaining rows.
                            int idxLastSeparator = path.lastIndexOf("/");
                            directoryList.add(path.substring(0, idxLastSeparator));
                        }
                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }

                }
            } catch (SQLiteException s) {
                s.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * 获取地理位置信息
     */
    public Location getLocationFromPath(String destPath) {
        // Returns the stored coordinates for the path, taking the newest row when several match.
        // With no match or an error, the fresh Location keeps its default latitude and longitude
        // of 0.
        synchronized (this) {
            Cursor cursor = null;
            Location location = new Location("");
            try {
                // Ordering by tokenMillis DESC makes the first row the most recent capture saved
                // at this path.
                cursor = mReadSQLData.rawQuery("select lat,lon from photoproject where effectPhotoSavePath=? " +
                        "order by tokenMillis DESC;", new String[]{destPath});
                if (cursor != null && cursor.moveToNext()) {
                    location.setLatitude(cursor.getDouble(cursor.getColumnIndex("lat")));
                    location.setLongitude(cursor.getDouble(cursor.getColumnIndex("lon")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return location;
        }
    }

    /**
     * 根据destPath获取拍摄时间
     */
    public long getTakenTimeFromPath(String destPath) {
        // Returns the newest tokenMillis among rows with exactly this save path, or 0 when none
        // match or the query throws. The match is case-sensitive and untrimmed, unlike
        // getOrgPictureByFileNameForCamera360DataBase.
        synchronized (this) {
            Cursor cursor = null;
            long time = 0;
            try {
                cursor = mReadSQLData.rawQuery("select tokenMillis from photoproject where effectPhotoSavePath=? " +
                        "order by tokenMillis DESC;", new String[]{destPath});
                if (cursor != null && cursor.moveToNext()) {
                    time = cursor.getLong(cursor.getColumnIndex("tokenMillis"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return time;
        }
    }


    /**
     * Returns a VideoInfo filled from the videoInfo row with this taken time. With no match or an
     * error it returns the freshly built object with nothing set, never null.
     */
    public VideoInfo getVideoInfo(long tokenMillis) {
        synchronized (this) {
            Cursor cursor = null;
            VideoInfo video = new VideoInfo();
            try {
                String[] args = new String[1];
                args[0] = String.valueOf(tokenMillis);
                cursor = mReadSQLData.rawQuery(
                        "select videofilepath,width,height,videolength from videoInfo where "
                                + CAMERA360_TOKENMILLIS + "=?", args);
                // Each row overwrites the same fields, so when several rows share the time, the
                // last one the cursor returns wins.
                while (cursor.moveToNext()) {
                    video.setVideoFilePath(cursor
                            .getString(cursor
                                    .getColumnIndex("videofilepath")));
                    // Width and height are read as strings and passed to the string setters,
                    // although insertVideo stored them from getVideoWidth and getVideoHeight.
                    video.setVideoWidth(cursor.getString(cursor
                            .getColumnIndex("width")));
                    video.setVideoHeight(cursor.getString(cursor
                            .getColumnIndex("height")));
                    video.setVideoLength(cursor.getLong(cursor
                            .getColumnIndex("videolength")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return video;
        }
    }

    /**
     * Returns the file path of the video taken at this time: null when no row matches or the query
     * throws, and the last row's path when several match.
     */
    public String getVideoPath(long tokenMillis) {
        synchronized (this) {
            Cursor cursor = null;
            String path = null;
            try {
                String[] args = new String[1];
                args[0] = String.valueOf(tokenMillis);
                cursor = mReadSQLData.rawQuery(
                        "select videofilepath from videoInfo where "
                                + CAMERA360_TOKENMILLIS + "=?", args);
                while (cursor.moveToNext()) {
                    path = cursor.getString(cursor.getColumnIndex("videofilepath"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return path;
        }
    }

    /**
     * Runs the caller's builder against the read handle without the instance lock. The returned
     * cursor is not closed here, so the caller must close it.
     */
    public Cursor query(SQLiteQueryBuilder qb, String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder) {
        return qb.query(mReadSQLData,
                projection, selection,
                selectionArgs, groupBy,
                having, sortOrder);
    }

    /**
     * 获取图片上一次被拍摄的时间
     */
    public long getLastPhotoTakenTime() {
        // Not synchronized. The query sorts descending with a one-row limit, so the loop reads at
        // most one value, the largest tokenMillis; an empty table or an error gives 0.
        Cursor c = null;
        long lastTime = 0;
        try {
            c = mReadSQLData.rawQuery(
                    "select tokenMillis from photoproject order by tokenMillis desc limit 0,1", null
            );
            int idx = c.getColumnIndex("tokenMillis");
            while (c.moveToNext()) {
                lastTime = c.getLong(idx);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return lastTime;
    }

    /**
     * 获取 cameraModeIndex 为 15 的所有照片路径
     */
    public ArrayList<String> getAllIdPhotoPath() {
        // Collects the save paths of rows with cameraModeIndex 15, newest first; a path stored as
        // null is added as null. On error it returns whatever was collected before the failure.
        synchronized (this) {
            Cursor cursor = null;
            ArrayList<String> arrayList = new ArrayList<String>();
            try {
                // The 15 is bound as the string "15", which SQLite compares against the integer
                // column.
                cursor = mReadSQLData.rawQuery("select effectPhotoSavePath from photoproject where cameraModeIndex=? " +
                        "order by tokenMillis DESC;", new String[]{String.valueOf(15)});
                int cursorIndex = cursor.getColumnIndex("effectPhotoSavePath");
                while (cursor.moveToNext()) {
                    arrayList.add(cursor.getString(cursorIndex));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return arrayList;
        }
    }

    /**
     * 根据拍摄路径获取拍摄信息
     *
     * @return CAMERA_MODEL EFFECT_TYPE EXIF
     */
    public Map<String, String> getPictureInformationByPath(String destPath) {
        // Looks up one row by save path, ignoring case and surrounding spaces, and returns its
        // mode label, eftParam and exif under CAMERA_MODEL, EFFECT_TYPE and EXIF. It returns null
        // when nothing matches or on any error, including a null destPath failing at trim.
        synchronized (this) {
            Cursor cursor = null;
            Map<String, String> map = null;
            try {
                // Trimming before binding lets " /a/B.jpg " match a stored "/a/b.jpg" together
                // with COLLATE NOCASE.
                destPath = destPath.trim();
                cursor = mReadSQLData
                        .rawQuery(
                                "select " +
                                        "`" + SQL_CAMERA_MODEL + "`," +
                                        "`" + SQL_EFFECT_PARAM + "`," +
                                        "`" + SQL_EXIF_PARAM + "`" +
                                        " from `photoproject`" +
                                        " where " +
                                        "`effectPhotoSavePath`" +
                                        " = ? COLLATE NOCASE",
                                new String[]{destPath});
                if (cursor != null && cursor.moveToFirst()) {
                    map = new HashMap<String, String>();
                    // The stored index goes through getCameraModelIndex, so a stored 1 becomes
                    // "scene" and a stored 15 becomes "unknow". EFFECT_TYPE is the raw eftParam,
                    // which insert and update write as "none" and rows from insertVideoFirstFrame
                    // leave unset.
                    map.put(CAMERA_MODEL, getCameraModelIndex(cursor.getInt(cursor.getColumnIndex(SQL_CAMERA_MODEL))));
                    map.put(EFFECT_TYPE, cursor.getString(cursor.getColumnIndex(SQL_EFFECT_PARAM)));
                    map.put(EXIF, cursor.getString(cursor.getColumnIndex(SQL_EXIF_PARAM)));
                }
            } catch (SQLiteException s) {
                s.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return map;
        }
    }

    /**
     * 根据照片路径获取数据库记录的拍摄时间
     *
     * @return tokenMillis
     */
    public long getOrgPictureByFileNameForCamera360DataBase(String destPath) {
        // Returns the tokenMillis of a row whose save path matches after trimming and ignoring
        // case, or 0 when none match, destPath is null, or the query fails.
        synchronized (this) {
            Cursor cursor = null;
            long id = 0;
            try {
                destPath = destPath.trim();
                cursor = mReadSQLData
                        .rawQuery(
                                "select `tokenMillis` from `photoproject` where `effectPhotoSavePath` = ? COLLATE NOCASE",
                                new String[]{destPath});
                // No ORDER BY is given, so when several rows match, the first row SQLite returns
                // is used, which is not necessarily the newest as in getTakenTimeFromPath.
                if (cursor != null && cursor.moveToFirst()) {
                    id = cursor.getLong(cursor
                            .getColumnIndex("tokenMillis"));
                }
            } catch (SQLiteException s) {
                s.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return id;
        }

    }

}
