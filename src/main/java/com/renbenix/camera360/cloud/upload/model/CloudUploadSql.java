/*
 * Keeps a local SQLite record of per-user photo upload work: a queue of photos waiting to upload,
 * a log of uploaded checksums, the days marked complete, excluded checksums and an error log.
 * Every caller gets one shared instance from getInstance(), which creates the database directory
 * and opens the database on first use. The queue runs in three steps: insertNeedUpload adds a
 * photo with status 0, getNeedUpload claims the oldest pending row by setting status 1, and
 * deleteNeedUpload or resetNeedUploadStatus then removes the row or puts it back. Each instance
 * method locks on the object, and most of them log and swallow database errors, returning null, 0,
 * false or an empty result.
 */
package com.renbenix.camera360.cloud.upload.model;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.renbenix.camera360.cloud.struct.DayInformation;
import com.renbenix.camera360.cloud.struct.UploadStruct;
import com.renbenix.Camera360Lib.log.GLogger;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.renbenix.cloudshare.support.Config;
import org.renbenix.cloudshare.support.HelperConsole;

/**
 * Rows are keyed by user id and file checksum (crc32) in most tables. The exclude table and the
 * error log are shared by all users.
 */
public class CloudUploadSql {

    private static final String TAG = "CloudUploadSql";

    /**
     * The database file lives under Config.FILE_SUPPORT_PATH, which createDir() must create before
     * the helper opens the file.
     */
    private static final String DATABASE_PATH = Config.FILE_SUPPORT_PATH
            + "/css_recorder.db";

    /**
     * The helper that opens the database file. It is built once in the constructor and kept for
     * the life of the singleton.
     */
    private SQLiteOpenHelper mSQLOpenHelper;

    /**
     * Handle used for inserts, deletes and most updates.
     */
    private SQLiteDatabase mWriteSQLData;

    /**
     * Handle used for queries. getNeedUpload also runs its status update through this handle.
     */
    private SQLiteDatabase mReadSQLData;

    /**
     * The lazily built singleton. It stays null if construction throws, so a later getInstance()
     * call tries again.
     */
    private static CloudUploadSql cloudUploadSql;

    /**
     * Runs once per process, from getInstance(). The directory must exist before the helper opens
     * DATABASE_PATH, which is why createDir() comes first.
     */
    private CloudUploadSql() {
        createDir();
        mSQLOpenHelper = new CloudUploadSqliteHelper(DATABASE_PATH,
                null);
        mWriteSQLData = mSQLOpenHelper.getWritableDatabase();
        mReadSQLData = mSQLOpenHelper.getReadableDatabase();
    }

    /**
     * mkdirs() creates missing parent directories too. Its failure is only logged, so the
     * constructor still goes on and the open step decides the outcome.
     */
    private void createDir() {
        File dir = new File(Config.FILE_SUPPORT_PATH);
        if (!dir.exists()) {
            boolean succ = dir.mkdirs();
            if (!succ) {
                GLogger.i(TAG, "创建上传照片文件夹的数据库目录失败");
            }
        }
    }

    /**
     * Locks on the class rather than an instance, because there is no instance yet. Any
     * construction failure is wrapped in a plain Exception, and the field stays null.
     */
    public static CloudUploadSql getInstance() throws Exception {
        synchronized (CloudUploadSql.class) {
            if (cloudUploadSql == null) {
                try {
                    cloudUploadSql = new CloudUploadSql();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception("无法打开上传照片的数据库");
                }
            }
            return cloudUploadSql;
        }
    }
    
    /**
     * Returns a photo time in seconds since the epoch, read from the file name. It takes the part
     * after the last "/", and from that the text between the first "_" and the last "." is parsed
     * as yyyy-MM-dd-HH-mm-ss-SSS. If that text does not parse, it uses the file's last-modified
     * time instead. Example: "dir/C360.jpg" has no "_", so indexOf gives -1, parsing starts at 0,
     * and "C360" fails to parse. The result is then lastModified()/1000, which is 0 for a missing
     * file.
     */
    @SuppressLint("SimpleDateFormat")
    private long getPhotoTime(String photoName) {
    	long photoTime;
    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.ENGLISH);
    	String name = photoName.substring(photoName.lastIndexOf("/") + 1);
    	int dot = name.lastIndexOf(".");
    	// With no "." the text runs to the end of the name. SimpleDateFormat.parse(String) accepts
    	// a leading match and ignores any text after it.
    	String str = name.substring(name.indexOf("_") + 1, dot < 0 ? name.length() : dot);
    	Date d;
    	try {
			d = df.parse(str);
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			// The result is divided by 1000, so seconds are stored, not milliseconds.
			photoTime = cal.getTimeInMillis() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
			photoTime = new File(photoName).lastModified() / 1000;
		}
    	return photoTime;
    }
    
    /**
     * Only photos whose base name starts with "c360" (any case) are queued. Names ending in
     * "org.jpg" are rejected. Examples: "a/C360_x.jpg" gives true, "a/C360_x_org.jpg" gives false,
     * "a/IMG_1.jpg" gives false.
     */
    @SuppressLint("DefaultLocale")
	private boolean isNeedUpload(String photoName) {
    	if (photoName == null) {
    		return false;
    	}
    	// lastIndexOf returns -1 when there is no "/", so adding 1 makes the whole string the base
    	// name.
    	String picName = photoName.substring(photoName.lastIndexOf("/") + 1);
    	if (picName.toLowerCase(Locale.ENGLISH).startsWith("c360")) {
    		if (picName.toLowerCase(Locale.ENGLISH).endsWith("org.jpg")) {
    			return false;
    		}
    		return true;
    	}
    	return false;
    }

    /**
     * Adds a photo to the upload queue with status 0. The photo must pass isNeedUpload(), and its
     * crc32 must be nonzero. The stored time_token comes from the file name through
     * getPhotoTime(), and fileLastModified is in milliseconds and sets the queue order.
     */
    public void insertNeedUpload(final String userId, final String path,
            final String picType, final long tokenMillis, final long crc32,
            final String model, final String effect, final String date) {
    	synchronized (this) {
            if (!isNeedUpload(path)) {
            	return;
            }
            long dataToken = getPhotoTime(path);
            long fileLastModified = new File(path).lastModified();
            // When crc32 is 0, nothing at all is inserted.
            if (crc32 != 0) {
            	// 为了防止客户端多次插入同一个文件到数据库中
                Cursor resultSet = null;
                try {
                    resultSet = mReadSQLData
                            .rawQuery(
                                    "select crc32 from `need_upload_table` where `user_id` = ? and `crc32` = ?",
                                    new String[] {userId, String.valueOf(crc32)});
                    // If any row already has this user and crc32, the method returns without
                    // inserting, and the finally block still closes the cursor. If this lookup
                    // throws, the error is only printed and the insert below still runs.
                    if (resultSet.getCount() > 0) {
                        return;
                    }
                } catch (SQLiteException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (resultSet != null) {
                        resultSet.close();
                    }
                }
                try {
					// The literal 0 in the values list makes the new row pending, which
					// getNeedUpload, getNeedUploadI and getNeedUploadCount rely on.
					mWriteSQLData
					.execSQL(
							"insert into `need_upload_table`(`user_id`,`path`,`type`,`time_token`,`crc32`,`model`,`effect`,`date`,`status`,`fileLastModified`)values(?,?,?,?,?,?,?,?,0,?)",
							new Object[] {userId, path, picType, dataToken, crc32,
									model, effect, date, fileLastModified});
				} catch (SQLiteException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        }
    }
    
    /**
     * Counts the queued rows per date string for a user, of any status. Example: rows dated A, A
     * and B give {A: count 2, B: count 1}. It returns null, not an empty map, when the user has no
     * rows or the query fails.
     */
    public HashMap<String ,DayInformation> getNeedUploadCountByDate(String userId) {
    	synchronized (this) {
            Cursor resultSet = null;
            HashMap<String, DayInformation> map = null;
            try {
                resultSet = mReadSQLData.rawQuery(
                        "select `date`,count(`date`) as `count` from `need_upload_table` where `user_id` =  ? group by `date`",
                        new String[] {userId});
                // moveToFirst() is false on an empty result, so map stays null in that case.
                if (resultSet != null && resultSet.moveToFirst()) {
                	int dateIndex = resultSet.getColumnIndex("date");
                	int countIndex = resultSet.getColumnIndex("count");
                	map = new HashMap<String, DayInformation>();
                	do {
                		String date = resultSet.getString(dateIndex);
                		DayInformation dayInformation = new DayInformation();
                		int count = resultSet.getInt(countIndex);
                		dayInformation.setUploadNeedCount(count);
                		dayInformation.setDate(date);
                		map.put(date, dayInformation);
                	} while(resultSet.moveToNext());
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (resultSet != null && !resultSet.isClosed()) {
                    resultSet.close();
                }
            }
            return map;
        }
    }
    
    /**
     * Claims the pending row with the oldest fileLastModified and returns it, or null when there
     * is none. After the row is read, its checksum is recomputed from the file, and the update
     * writes the new value while setting status 1. The row then drops out of the pending queries
     * until resetNeedUploadStatus() runs. Only the first row of the query is read.
     */
    public UploadStruct getNeedUpload(String userId) {
        synchronized (this) {
            Cursor resultSet = null;
            UploadStruct uploadStruct = null;
            try {
                resultSet = mReadSQLData.rawQuery(
                        "select distinct * from `need_upload_table` where `user_id` =  ? and `status` = 0 order by `fileLastModified` asc",
                        new String[] {userId});
                if (resultSet != null && resultSet.moveToFirst()) {
                    int pathIndex = resultSet.getColumnIndex("path");
                    int picTypeIndex = resultSet.getColumnIndex("type");
                    int timeTokenIndex = resultSet.getColumnIndex("time_token");
                    int crc32Index = resultSet.getColumnIndex("crc32");
                    int modelIndex = resultSet.getColumnIndex("model");
                    int effectIndex = resultSet.getColumnIndex("effect");
                    int dateIndex = resultSet.getColumnIndex("date");
                    int fileLastModifiedIndex = resultSet.getColumnIndex("fileLastModified");
                    uploadStruct = new UploadStruct(resultSet.getString(pathIndex));
                    uploadStruct.setTokenMillis(resultSet.getLong(timeTokenIndex));
                    uploadStruct.setCRC32(resultSet.getLong(crc32Index));
                    uploadStruct.setType(resultSet.getString(picTypeIndex));
                    uploadStruct.setCameraModel(resultSet.getString(modelIndex));
                    uploadStruct.setEffectParam(resultSet.getString(effectIndex));
                    uploadStruct.setDate(resultSet.getString(dateIndex));
                    // The content id is the time token as a decimal string.
                    uploadStruct.setContentId(String.valueOf(uploadStruct.getTokenMillis()));
                    uploadStruct.setFileLastModified(resultSet.getLong(fileLastModifiedIndex));
                    // Recomputes the checksum from the file on disk through HelperConsole.
                    long crc32 = HelperConsole.getCRC32forFile(uploadStruct
                            .getFilePath());
                    // Rows are matched by the stored checksum, so every row of this user with that
                    // value is claimed. If the checksum or the update throws, the struct built
                    // above is still returned, and the row stays at status 0.
                    mReadSQLData
                            .execSQL(
                                    "update `need_upload_table` set `status` = 1, `crc32` = ? where `user_id` = ? and `crc32` = ?",
                                    new Object[] {crc32, userId, uploadStruct.getCRC32()});
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (resultSet != null && !resultSet.isClosed()) {
                    resultSet.close();
                }
            }
            return uploadStruct;
        }
    }
    
    /**
     * Works like getNeedUpload but only peeks at the oldest pending row. It limits the query to
     * one row and changes neither status nor checksum, so repeated calls return the same row until
     * it is claimed or deleted.
     */
    public UploadStruct getNeedUploadI(String userId) {
        synchronized (this) {
            Cursor resultSet = null;
            UploadStruct uploadStruct = null;
            try {
                resultSet = mReadSQLData.rawQuery(
                        "select distinct * from `need_upload_table` where `user_id` =  ? and `status` = 0 order by `fileLastModified` asc limit 0,1",
                        new String[] {userId});
                if (resultSet != null && resultSet.moveToFirst()) {
                    int pathIndex = resultSet.getColumnIndex("path");
                    int picTypeIndex = resultSet.getColumnIndex("type");
                    int timeTokenIndex = resultSet.getColumnIndex("time_token");
                    int crc32Index = resultSet.getColumnIndex("crc32");
                    int modelIndex = resultSet.getColumnIndex("model");
                    int effectIndex = resultSet.getColumnIndex("effect");
                    int dateIndex = resultSet.getColumnIndex("date");
                    int fileLastModifiedIndex = resultSet.getColumnIndex("fileLastModified");
                    uploadStruct = new UploadStruct(resultSet.getString(pathIndex));
                    uploadStruct.setTokenMillis(resultSet.getLong(timeTokenIndex));
                    uploadStruct.setCRC32(resultSet.getLong(crc32Index));
                    uploadStruct.setType(resultSet.getString(picTypeIndex));
                    uploadStruct.setCameraModel(resultSet.getString(modelIndex));
                    uploadStruct.setEffectParam(resultSet.getString(effectIndex));
                    uploadStruct.setDate(resultSet.getString(dateIndex));
                    uploadStruct.setContentId(String.valueOf(uploadStruct.getTokenMillis()));
                    uploadStruct.setFileLastModified(resultSet.getLong(fileLastModifiedIndex));
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (resultSet != null && !resultSet.isClosed()) {
                    resultSet.close();
                }
            }
            return uploadStruct;
        }
    }

    /**
     * Puts every row of the user back to pending (status 0), including rows claimed by
     * getNeedUpload and not yet deleted, so they will be handed out again.
     */
    public void resetNeedUploadStatus(String userId) {
        synchronized (this) {
            try {
                mWriteSQLData.execSQL(
                        "update `need_upload_table` set `status` = 0 where `user_id` = ?",
                        new Object[] {userId});
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes every queued row of the user with this checksum. Used after a claimed upload
     * finishes, where the checksum is the one getNeedUpload wrote back.
     */
    public void deleteNeedUpload(String userId, long crc32) {
        synchronized (this) {
            try {
                mWriteSQLData.execSQL(
                        "delete from `need_upload_table` where `user_id` = ? and `crc32` = ?",
                        new Object[] {userId, crc32});
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the user's whole queue, whatever the status.
     */
    public void deleteNeedUpload(String userId) {
        synchronized (this) {
            try {
                mWriteSQLData.execSQL(
                        "delete from `need_upload_table` where `user_id` = ? ",
                        new Object[] {userId});
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes by exact path string, so a path spelled differently from the one stored does not
     * match.
     */
    public void deleteNeedUploadWherePath(String userId, String path) {
        synchronized (this) {
            try {
                mWriteSQLData
                        .execSQL(
                                "delete from `need_upload_table` where `user_id` = ? and `path` = ?",
                                new Object[] {userId, path});
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts only pending rows (status 0), so claimed rows are not included. It returns 0 when
     * there are none or the query fails.
     */
    public int getNeedUploadCount(String userId) {
        synchronized (this) {
            Cursor resultSet = null;
            int count = 0;
            try {
                String sql = "select count(1) as `result` from `need_upload_table` where `user_id` = ? and `status` = 0";
                resultSet = mReadSQLData.rawQuery(sql, new String[] {userId});
                if (resultSet != null && resultSet.moveToFirst()
                        && resultSet.getInt(resultSet.getColumnIndex("result")) != 0) {
                    count = resultSet.getInt(resultSet.getColumnIndex("result"));
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (resultSet != null && !resultSet.isClosed()) {
                    resultSet.close();
                    resultSet = null;
                }
            }
            return count;
        }
    }

    /**
     * Records one finished upload with the server's id for it. This method does no duplicate check
     * of its own.
     */
    public void insertUploadedFileCRC32(String user_id, long crc32,
            String server_id, long fileLastModified) {
        synchronized (this) {
            try {
                mWriteSQLData
                        .execSQL(
                                "insert into `uploaded_recorder_table`(`user_id`,`crc32`,`server_id`,`fileLastModified`)values(?,?,?,?)",
                                new Object[] {user_id, crc32, server_id, fileLastModified});
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when the uploaded log has at least one row for this user and checksum. It
     * returns false when there is none and also when the query fails.
     */
    public boolean isExistsCRC32RecorderInDataBase(String userId, long crc32) {
        synchronized (this) {
            boolean skip = false;
            Cursor resultSet = null;
            try {
                resultSet = mReadSQLData
                        .rawQuery(
                                "select count(1) as `result` from `uploaded_recorder_table` where `user_id` = ? and `crc32` = ?",
                                new String[] {userId, String.valueOf(crc32)});
                if (resultSet != null && resultSet.moveToFirst()
                        && resultSet.getInt(resultSet.getColumnIndex("result")) != 0) {
                    skip = true;
                } else {
                    skip = false;
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (resultSet != null && !resultSet.isClosed()) {
                    resultSet.close();
                    resultSet = null;
                }
            }
            return skip;
        }

    }

    /**
     * Returns the largest fileLastModified in the user's uploaded log, in whatever unit callers
     * stored it. It returns 0 when the user has no uploads or the query fails.
     */
    public long getUploadedFileLastMoifiedTime(String userId) {
        synchronized (this) {
            long fileLastModified = 0;
            Cursor resultSet = null;
            try {
                resultSet = mReadSQLData.rawQuery(
                        "select `fileLastModified` from `uploaded_recorder_table`"
                                +
                                " where `user_id` = ? order by `fileLastModified` desc" +
                                " limit 0,1",
                        new String[] {userId});
                if (resultSet != null && resultSet.moveToFirst()) {
                    fileLastModified = resultSet.getLong(resultSet
                            .getColumnIndex("fileLastModified"));
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (resultSet != null && !resultSet.isClosed()) {
                    resultSet.close();
                    resultSet = null;
                }
            }
            return fileLastModified;
        }
    }

    /**
     * Returns all uploaded checksums of the user, of any status. The result is null, not an empty
     * set, when there are none, so callers must check for null.
     */
    public HashSet<Long> loadUploadedFileCRC32(String userId) {
        synchronized (this) {
            HashSet<Long> result = null;
            Cursor resultSet = null;
            try {
                resultSet = mReadSQLData.rawQuery(
                        "select " + " `crc32` from `uploaded_recorder_table`"
                                + " where `user_id` = ?",
                        new String[] {userId});
                if (resultSet != null && resultSet.moveToFirst()) {
                    result = new HashSet<Long>();
                    int index = resultSet.getColumnIndex("crc32");
                    do {
                        long uploadPicRecord = resultSet.getLong(index);
                        result.add(uploadPicRecord);
                    } while (resultSet.moveToNext());
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (resultSet != null && !resultSet.isClosed()) {
                    resultSet.close();
                    resultSet = null;
                }
            }
            return result;
        }
    }
    
    /**
     * Same as loadUploadedFileCRC32, but only for rows with status 0. A checksum passed to
     * setUploadedFileCRC32 gets status 1 and no longer appears here.
     */
    public HashSet<Long> loadUploadedFileCRC32NotDelete(String userId) {
        synchronized (this) {
            HashSet<Long> result = null;
            Cursor resultSet = null;
            try {
                resultSet = mReadSQLData.rawQuery(
                        "select " + " `crc32` from `uploaded_recorder_table`"
                                + " where `user_id` = ? and `status` = ?",
                        new String[] {userId, "0"});
                if (resultSet != null && resultSet.moveToFirst()) {
                    result = new HashSet<Long>();
                    int index = resultSet.getColumnIndex("crc32");
                    do {
                        long uploadPicRecord = resultSet.getLong(index);
                        result.add(uploadPicRecord);
                    } while (resultSet.moveToNext());
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (resultSet != null && !resultSet.isClosed()) {
                    resultSet.close();
                    resultSet = null;
                }
            }
            return result;
        }
    }

    /**
     * Marks the user's uploaded records with this checksum as status 1, which removes them from
     * loadUploadedFileCRC32NotDelete(). The checksum is bound as its decimal string.
     */
    public void setUploadedFileCRC32(String userId, long crc32) {
        synchronized (this) {
            try {
                mWriteSQLData
                        .execSQL(
                                "update `uploaded_recorder_table` set `status` = 1 where `user_id` = ? and `crc32` = ?",
                                new Object[] {userId, String.valueOf(crc32)});
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records a day as complete. The date must parse with yyyy-MM-dd, otherwise false is returned
     * and the database is not touched. Parsing needs only a matching prefix, so "abc" is rejected
     * but trailing text would be accepted. It also returns false when the insert fails.
     */
    @SuppressLint("SimpleDateFormat")
    public boolean insertDayComplete(String userId, String date) {
        synchronized (this) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            try {
				format.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
				return false;
			}
            boolean result = true;
            try {
                mWriteSQLData.execSQL(
                        "insert into `daycomplete_table`(`user_id`,`date`) values (?,?)",
                        new String[] {userId, date});
            } catch (SQLiteException e) {
                e.printStackTrace();
                result = false;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }
    }

    /**
     * Returns the distinct completed dates of the user except todayString. It returns null when
     * there are no such rows, but an empty list when rows exist and all of them fail to parse.
     */
    @SuppressLint("SimpleDateFormat")
    public List<String> loadDayComplete(String userId, String todayString) {
        synchronized (this) {
            List<String> result = null;
            Cursor resultSet = null;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            try {
                resultSet = mReadSQLData.rawQuery(
                        "select distinct `date` from `daycomplete_table`" +
                                " where `user_id` = ? and `date` != ?",
                        new String[] {userId, todayString});
                if (resultSet != null && resultSet.moveToFirst()) {
                    result = new ArrayList<String>();
                    int index = resultSet.getColumnIndex("date");
                    do {
                    	String date = resultSet.getString(index);
                    	try {
                    		format.parse(date);
                    		result.add(date);
						} catch (ParseException e) {
							e.printStackTrace();
							// Dates that no longer parse are deleted while the cursor is still
							// open. The nested call takes the same monitor again, which Java
							// allows because the lock is reentrant.
							deleteDayComplete(userId, date);
						}
                    } while (resultSet.moveToNext());
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (resultSet != null && !resultSet.isClosed()) {
                    resultSet.close();
                    resultSet = null;
                }
            }
            return result;
        }
    }

    /**
     * Deletes the user's marks for that exact date string. It returns false only when the
     * statement throws.
     */
    public boolean deleteDayComplete(String userId, String deleteDate) {
        synchronized (this) {
            boolean result = true;
            try {
                mWriteSQLData
                        .execSQL(
                                "delete from `daycomplete_table` where `user_id`=? and `date`=?",
                                new String[] {userId, deleteDate});
            } catch (SQLiteException e) {
                e.printStackTrace();
                result = false;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }
    }

    /**
     * Appends one error entry. Every value is bound as a string, including the numeric token.
     */
    public void insertErrorLog(String code, String message, long token,
                               String parameter, String url) {
        synchronized (this) {
            try {
                mWriteSQLData
                        .execSQL(
                                "insert into error_log_table(code,message,token,parameter,url)"
                                        +
                                        " values(?,?,?,?,?)",
                                new String[] {code, message, String.valueOf(token),
                                        parameter, url});
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * "count(*)  count" gives the result column the alias count, which getColumnIndex looks up.
     */
    public int getErrorLogCount() {
        synchronized (this) {
            int result = 0;
            Cursor resultSet = null;
            try {
                resultSet = mReadSQLData
                        .rawQuery(
                                "select count(*) " + " count from `error_log_table`",
                                null);
                if (resultSet.moveToFirst()) {
                    result = resultSet.getInt(resultSet
                            .getColumnIndex("count"));
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (resultSet != null) {
                    resultSet.close();
                }
            }
            return result;
        }
    }

    /**
     * Returns one map per distinct url, with keys code, message, token, parameter and url. For a
     * url with several rows, SQLite fills the other columns from one of that group's rows, so
     * duplicates collapse. The list is empty, never null, when the table is empty or the query
     * fails.
     */
    public List<Map<String, String>> selectErrorLog() {
        synchronized (this) {
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            Cursor resultSet = null;
            try {
                resultSet = mReadSQLData.rawQuery(
                        "select * from `error_log_table` group by url",
                        null);
                int index_code = resultSet.getColumnIndex("code");
                int index_message = resultSet.getColumnIndex("message");
                int index_token = resultSet.getColumnIndex("token");
                int index_parameter = resultSet
                        .getColumnIndex("parameter");
                int index_url = resultSet.getColumnIndex("url");
                // A new cursor sits before the first row, so moveToNext() visits every row,
                // starting with the first.
                while (resultSet.moveToNext()) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("code", resultSet.getString(index_code));
                    map.put("message", resultSet.getString(index_message));
                    map.put("token", resultSet.getString(index_token));
                    map.put("parameter", resultSet.getString(index_parameter));
                    map.put("url", resultSet.getString(index_url));
                    list.add(map);
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (resultSet != null && !resultSet.isClosed()) {
                    resultSet.close();
                }
            }
            return list;
        }
    }

    /**
     * Clears the whole error log for all users. The empty array binds no arguments.
     */
    public void deleteAllErrorLog() {
        synchronized (this) {
            try {
                mWriteSQLData.execSQL("delete from `error_log_table`",
                        new String[] {});
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a checksum to the exclude list shared by all users. This method does no duplicate
     * check, but loadExistsExclude uses distinct.
     */
    public void insertExistsExclude(long crc32) {
        synchronized (this) {
            try {
                mWriteSQLData.execSQL(
                        "insert into `exclude_picture_table`(`crc32`)values(?)",
                        new Object[] {crc32});
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the distinct excluded checksums, or null when there are none or the query fails.
     */
    public HashSet<Long> loadExistsExclude() {
        synchronized (this) {
            HashSet<Long> result = null;
            Cursor resultSet = null;
            try {
                resultSet = mReadSQLData.rawQuery(
                        "select distinct " +
                                "`crc32` from `exclude_picture_table`", null);
                if (resultSet != null && resultSet.moveToFirst()) {
                    result = new HashSet<Long>();
                    int index = resultSet.getColumnIndex("crc32");
                    do {
                        long uploadPicRecord = resultSet.getLong(index);
                        result.add(uploadPicRecord);
                    } while (resultSet.moveToNext());
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (resultSet != null && !resultSet.isClosed()) {
                    resultSet.close();
                    resultSet = null;
                }
            }
            return result;
        }
    }

    /**
     * Returns the time_token of every queued row of the user, of any status. For rows added by
     * insertNeedUpload these are seconds from getPhotoTime(). The list is empty, never null, on no
     * rows or failure.
     */
    public List<Long> getNeedUploadDate(String userId) {
        synchronized (this) {
            List<Long> result = new ArrayList<Long>();
            Cursor resultSet = null;
            try {
                resultSet = mReadSQLData.rawQuery(
                        "select time_token from `need_upload_table` where `user_id` = ?",
                        new String[] {userId});
                int index = resultSet.getColumnIndex("time_token");
                while (resultSet.moveToNext()) {
                    result.add(resultSet.getLong(index));
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (resultSet != null && !resultSet.isClosed()) {
                    resultSet.close();
                }
            }
            return result;
        }
    }
    
    /**
     * Deletes the user's queued rows whose checksum is in the list. crc32s is pasted into the
     * statement text, not bound, so it must be a comma-separated list of numbers: "12,34" becomes
     * in(12,34). It returns false only when the statement throws.
     */
    public boolean deleteNeedUploadForCrc32s(String userId, String crc32s) {
        synchronized (this) {
            boolean result = true;
            try {
                mWriteSQLData
                        .execSQL(
                                "delete from `need_upload_table` where `user_id` = ? and `crc32` in("+crc32s+")",
                                new Object[] {userId});
            } catch (SQLiteException e) {
                e.printStackTrace();
                result = false;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }
    }
    
}
