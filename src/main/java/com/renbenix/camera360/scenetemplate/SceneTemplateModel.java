/*
 * Keeps the scene template list in a SQLite table inside the template folder and merges it with
 * templates found on disk and those listed by the network. updateSceneTemplate is the main path:
 * it installs and migrates files, gathers the local, remote and stored lists, lets
 * processNetworkList merge them while fetching missing covers, rewrites the whole table and
 * reports a state to the single registered listener. The other public methods read or change
 * single rows. All database access goes through dbLock, and the class is a lazily created
 * singleton.
 */
package com.renbenix.camera360.scenetemplate;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.DeviceInfo;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SceneTemplateModel {
	public static final int EVENT_REFRESH_LOC 	= 1 << 0; // 按本地模板刷新		
	private static final int SCAN_LOCAL			= 1 << 0;
	private static final int SCAN_NETWORK 		= 1 << 1;	
	/**
	 * EVENT_REFRESH_LOC is 1 and scans only local files; EVENT_REFRESH_ALL is 1|2 = 3 and also
	 * reads the network list.
	 */
	public static final int EVENT_REFRESH_ALL 	= SCAN_LOCAL | SCAN_NETWORK; // 从网络更新刷新	
	
	public static final int SYNC_ERROR = 11; // 同步错误
	public static final int SYNC_FINISH = 12; // 同步完毕
	public static final int SYNC_NEED_REFRESH = 13;	

	/**
	 * volatile so the double-checked locking in getInstance publishes a fully built object.
	 */
	private static volatile SceneTemplateModel instance = null;
	private static final String TAG = "SceneTemplateModel";
	/**
	 * Read and set under this object's monitor; since that monitor is reentrant, the flag is what
	 * stops a nested update on the same thread, such as one started from the listener.
	 */
	private boolean isRunning = false;		
	private HttpDownloader downloader = null;
	private SQLiteDatabase db = null;
	private OnSceneTemplateLoadListener listener = null;	
	private final byte[] dbLock = new byte[0];
	
	public interface OnSceneTemplateLoadListener {
		void syncFinished(int state);
	}
	
	/**
	 * If the constructor throws, null is returned and the next call tries again.
	 */
	public static SceneTemplateModel getInstance() {
		if (instance == null) {
			synchronized (SceneTemplateModel.class) {
				if (instance == null) {
					try {
						instance = new SceneTemplateModel();
					} catch (Exception e) {
						instance = null;
					}
				}
			}
		}
		return instance;
	}
	
	public void cancalDownload() {
		if (downloader != null) {
			downloader.cancelDownload();
		}
	}
	
	private SceneTemplateModel()
	{
		downloader = null;
		// Without an SD card db stays null; loadAllDBTemplate then returns an empty list and
		// updateSceneTemplate tries to open it again.
		if (DeviceInfo.hasSDCard()) {
			openDatabase();
		}
	}
	
	private void openDatabase() {
		File folder = new File(SceneTemplateUtil.LOCAL_TEMPLATE_PATH);
		FileUtils.checkFolder(folder);
		SceneDatabaseHelper helper = new SceneDatabaseHelper(PgCameraApplication.getAppContext(),
				SceneTemplateUtil.LOCAL_TEMPLATE_PATH + File.separator + "template.db", null, 1);
		db = helper.getWritableDatabase();
		if (downloader == null) {
			downloader = new HttpDownloader();
		}
	}
	
	/**
	 * Lengths, used count and added date are always copied; each path is copied only if its file
	 * exists, otherwise dst keeps its own.
	 */
	private void copyTemplateData(SceneTemplate src, SceneTemplate dst) {
		dst.setSceneJpgFileLength(src.getSceneJpgFileLength());
		dst.setScenePngFileLength(src.getScenePngFileLength());
		dst.setSceneXmlFileLength(src.getSceneXmlFileLength());
		
		String jpg = src.getSceneJpgFile();
		if (jpg != null && (new File(jpg)).exists()) {
			dst.setSceneJpgFile(jpg);
		}
		
		String png = src.getScenePngFile();
		if (png != null && (new File(png)).exists()) {
			dst.setScenePngFile(png);
		}
		
		String xml = src.getSceneXmlFile();
		if (xml != null && (new File(xml)).exists()) {
			dst.setSceneXmlFile(xml);
		}
		
		dst.setSceneUsedCount(src.getSceneUsedCount());
		dst.setAddedDate(src.getAddedDate());
	}
	
	/**
	 * Only the query runs under dbLock; the rows are read after the lock is released.
	 */
	private List<SceneTemplate> loadAllDBTemplate() {
		List<SceneTemplate> templateList = new ArrayList<SceneTemplate>();
		if (db == null) {
			return templateList;
		}
		Cursor cur;
		synchronized (dbLock) {
			cur = db.rawQuery("SELECT * FROM SCENE_TEMPLATE",
					null);
		}

		while (cur.moveToNext()) {
			SceneTemplate template = createTemplateFromCursor(cur);
			templateList.add(template);
		}
		cur.close();
		return templateList;
	}
	
	/**
	 * Relies on the column order of SELECT *: index 0 is the row id, 1 the key, 20 the added time
	 * in milliseconds and 21 a flag where any nonzero value means new.
	 */
	private SceneTemplate createTemplateFromCursor(Cursor cur) {
		long id = cur.getLong(0);
		String key = cur.getString(1);
		String column2 = cur.getString(2);
		String column3 = cur.getString(3);
		String column4 = cur.getString(4);
		String column5 = cur.getString(5);
		String column6 = cur.getString(6);
		String column7 = cur.getString(7);
		String column8 = cur.getString(8);
		String column9 = cur.getString(9);
		String column10 = cur.getString(10);
		long column11 = cur.getLong(11);
		String column12 = cur.getString(12);
		long column13 = cur.getLong(13);
		String column14 = cur.getString(14);
		long column15 = cur.getLong(15);
		int sceneUsedCount = cur.getInt(16);
		int locationType = cur.getInt(17);
		String scenePngFile = cur.getString(18);
		String sceneJpgFile = cur.getString(19);
		Date addDate = new Date(cur.getLong(20));
		Boolean isNew = cur.getShort(21) != 0;		
		
		SceneTemplate template = new SceneTemplate(id, key, column2, column3, column4, column5, column6,
				column7, column8, column9, column10, column11, column12, column13, column14, column15,
				sceneUsedCount, locationType, scenePngFile,
				sceneJpgFile, addDate, isNew);
		return template;
	}
	
	/**
	 * src is the remote (or stored) list, loc the files on disk, dst the stored rows; on return
	 * dst holds src followed by the local-only templates. Matching uses SceneTemplate.equals
	 * through contains and indexOf. Returns true when the order, the isNew flag or the entry count
	 * differs from what was stored.
	 */
	private boolean processNetworkList(List<SceneTemplate> src, List<SceneTemplate> loc,
			List<SceneTemplate> dst, boolean bForceCheckCover) {
		boolean bChanged = false;
		
		for (SceneTemplate template : src) {
			if (loc.contains(template)) {
				int index = loc.indexOf(template);
				SceneTemplate newTemplate = loc.get(index);
				// Local data wins over the remote entry; removing it from loc keeps it from being
				// appended a second time below.
				copyTemplateData(newTemplate, template);
				template.setLocationType(3);
				loc.remove(template);
			} else if (dst.contains(template)) {
				int i1 = src.indexOf(template);
				int i2 = dst.indexOf(template);
				if (i1 != i2) {
					bChanged = true;
				}
				SceneTemplate dbTemplate = dst.get(i2);
				copyTemplateData(dbTemplate, template);
				// copyTemplateData does not touch isNew, so this compares the remote flag with the
				// stored one.
				if (!template.getIsNew().equals(dbTemplate.getIsNew())) {
					bChanged = true;
				}
			}
		}
		
		// For example 5 remote plus 1 local-only against 5 stored rows gives 6 != 5, so a change
		// is reported.
		int s1 = src.size() + loc.size();
		int s2 = dst.size();
		if (s1 != s2) {
			bChanged = true;
		}
		
		dst.clear();
		dst.addAll(src);
		dst.addAll(loc);
				
		for (SceneTemplate template : dst) {
			if (!isInTemplateFolder(template.getKey() + ".jpg")) {
				continue;
			}
			String jpgPath = SceneTemplateUtil.LOCAL_TEMPLATE_PATH
					+ File.separator + template.getKey() + ".jpg";
			// With bForceCheckCover set, an open template whose cover is missing or the wrong size
			// is downloaded again; a result of 0 still records the path with length 0.
			if (bForceCheckCover && "No".equals(template.getClosed())) {
				template.setSceneJpgFile(jpgPath); 
				if (SceneTemplateInstall.isJpgFileLost(template)) {
					long jpgLen = downloadCover(template);
					if (jpgLen != -1) {
						template.setSceneJpgFile(jpgPath);
						template.setSceneJpgFileLength(jpgLen);
					}
				}
			} else {				
				File f = new File(jpgPath);
				if (f.exists()) {
					template.setSceneJpgFile(jpgPath);
				}
			}
		}
		
		return bChanged;
	}
	
	/**
	 * Fetches the png and then the xml, both named by the key; returns null if the key would leave
	 * the template folder or either download returns -1, otherwise updates the row with this key
	 * and returns tpl.
	 */
	public SceneTemplate downloadTempate(SceneTemplate tpl) {
		if (!isInTemplateFolder(tpl.getKey() + ".png")) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		
		long pngLen = downloader.downFile(
				getUrlFromJpgUrl(tpl.getDetailLogo(), ".png"),
				SceneTemplateUtil.LOCAL_TEMPLATE_PATH,
				sb.append(tpl.getKey()).append(".png").toString());
		
		if (pngLen == -1) {
			UmengStatistics.Scene.sceneDownloadFail(tpl.getChildId());
			return null;
		} else if (pngLen != 2) {
			tpl.setScenePngFileLength(pngLen);
		}
		
		sb.setLength(0);
		long xmlLen = downloader.downFile(
				getUrlFromJpgUrl(tpl.getDetailLogo(), ".xml"),
				SceneTemplateUtil.LOCAL_TEMPLATE_PATH,
				sb.append(tpl.getKey()).append(".xml").toString());
		
		if (xmlLen == -1) {
			UmengStatistics.Scene.sceneDownloadFail(tpl.getChildId());
			return null;
		} else if (xmlLen != 2) {
			tpl.setSceneXmlFileLength(xmlLen);
		}
		
		tpl.setLocationType(3);
		tpl.setScenePngFile(SceneTemplateUtil.LOCAL_TEMPLATE_PATH + File.separator
				+ tpl.getKey() + ".png");
		tpl.setSceneXmlFile(SceneTemplateUtil.LOCAL_TEMPLATE_PATH + File.separator
				+ tpl.getKey() + ".xml");
		tpl.setAddedDate(new Date());
			
		synchronized (dbLock) {
			db.update("SCENE_TEMPLATE",
					SceneTemplateUtil.getContentValues(tpl),
					"KEY = ?",
					new String[] { tpl.getKey() });
		}
		
		UmengStatistics.Scene.sceneDownloadSuccess(tpl.getChildId());
		return tpl;
	}
	
	/**
	 * Replaces the last ".jpg" with suffix: "a/b.jpg" with ".png" gives "a/b.png"; without ".jpg"
	 * an empty string is returned.
	 */
	private String getUrlFromJpgUrl(String tpl, String suffix) {
		String str;
		int idx = tpl.lastIndexOf(".jpg");
		if (idx == -1) {
			str = "";
		} else {
			str = tpl.substring(0, idx) + suffix;
		}
		return str;
	}
	
	/**
	 * Compares canonical paths, so a key such as "../x" resolves outside the folder and gives
	 * false; an IOException also gives false.
	 */
	private static boolean isInTemplateFolder(String fileName) {
		try {
			File base = new File(SceneTemplateUtil.LOCAL_TEMPLATE_PATH).getCanonicalFile();
			File target = new File(base, fileName).getCanonicalFile();
			return base.equals(target.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Returns -1 when the key leaves the folder or the download fails, 0 when the old cover cannot
	 * be deleted or replaced, otherwise the downloaded length after saving path and length in the
	 * row.
	 */
	public long downloadCover(SceneTemplate tpl) {			
		if (!isInTemplateFolder(tpl.getKey() + ".jpg")) {
			return -1;
		}
		String jpgFile = SceneTemplateUtil.LOCAL_TEMPLATE_PATH + File.separator
				+ tpl.getKey() + ".jpg";
		
		// 先下载
		HttpDownloader downloader = new HttpDownloader();
		// Downloading to a .bak name keeps the current cover until the new file has fully arrived.
		long len = downloader.downFile(tpl.getDetailLogo(),
				SceneTemplateUtil.LOCAL_TEMPLATE_PATH,
				tpl.getKey() + ".jpg" + ".bak");
		if (len == -1) {
			return -1;
		}
		// 删除原有文件
		File oldFile = new File(jpgFile);
		if (oldFile.exists()) {
			if (!oldFile.delete()) {
				return 0;
			}
		}
		
		// 重命名
		File newFile = new File(jpgFile + ".bak");
		if (!newFile.renameTo(oldFile)) {
			len = 0;
		}
		
		if (len > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append(SceneTemplateUtil.LOCAL_TEMPLATE_PATH);
			sb.append(File.separator);
			sb.append(tpl.getKey());
			sb.append(".jpg");
			tpl.setSceneJpgFile(sb.toString()); // 设置文件cover路径
			tpl.setSceneJpgFileLength(len);
			
			synchronized(dbLock) {
				db.execSQL("UPDATE SCENE_TEMPLATE SET SCENE_JPG_FILE=?, SCENE_JPG_FILE_LENGTH=? WHERE KEY=?",
						new Object[] { sb.toString(), len, tpl.getKey() });
			}	
		}
		return len;
	}
	
	/**
	 * 更新模板集合
	 * 合并本地、网络（失败时使用数据库）与数据库中的模板，并写回数据库
	 */
	public  boolean updateSceneTemplate(int eventType, boolean bForceCheckCover) {	
			synchronized (this) {
				if (isRunning || !DeviceInfo.hasSDCard()) {
					return false;
				}
				isRunning = true;
				try {
				if (db == null) {
					openDatabase();
				}
				
				GLogger.i(TAG,"Scene template update start, Update type : " + eventType);
				int eventState = SYNC_FINISH;
				long time = System.currentTimeMillis();
				SceneTemplateInstall.installDefSceneTemplate(); // 安装默认模板（已有则无）
				SceneTemplateInstall.migrateOldTemplate();;
				
				/* 1. 本地加载 */
				List<SceneTemplate> locTemplates = null;
				if ((eventType & SCAN_LOCAL) != 0) {
					locTemplates = new SceneLocalParser().parse();
					GLogger.i(TAG,"2. Local scene template : " + locTemplates.size());
				}
				
				/* 2. 网络加载 */
				List<SceneTemplate> remoteTemplates = null;
				if ((eventType & SCAN_NETWORK) != 0) {
					try {
						remoteTemplates = new SceneXmlParser().parse();
						GLogger.i(TAG,"3. Network scene template : " + remoteTemplates.size());
					} catch (Exception e) {
						GLogger.w(TAG, e);
						remoteTemplates = null;
						eventState = SYNC_ERROR;
					}
				}
				
				/* 3. 加载网络失败时，直接展示数据库里的信息 */
				if (remoteTemplates == null) {
					// If the network was not scanned or failed, the stored rows stand in for the
					// remote list, so the merge keeps the stored order.
					remoteTemplates = loadAllDBTemplate();
				}
				
				/* 4. 加载数据库信息 */
				List<SceneTemplate> dbTemplates = loadAllDBTemplate();
				
				// dbTemplates is a separate copy because processNetworkList compares it with the
				// remote list and then overwrites it with the merged result.
				boolean bNew = processNetworkList(remoteTemplates, locTemplates, dbTemplates, bForceCheckCover);
				if (bNew) {
					// A detected change overrides SYNC_ERROR, so the listener can get
					// SYNC_NEED_REFRESH after a failed network read.
					eventState = SYNC_NEED_REFRESH;
				}
								
				synchronized (dbLock) {
					// Emptying and refilling the table within one dbLock hold keeps other methods
					// of this class from seeing it half written.
					db.execSQL("DELETE FROM `SCENE_TEMPLATE`");
					for (SceneTemplate template : dbTemplates) {
						ContentValues values = SceneTemplateUtil.getContentValues(template);
						db.insert("SCENE_TEMPLATE", null, values);
					}
				}
				
				GLogger.i(TAG,"Scene Template sync used : " + (System.currentTimeMillis() - time) + "ms");
				
				// No listener is registered when the update comes from a push.
				if (listener != null) {
					listener.syncFinished(eventState);
				}
				GLogger.i(TAG,"Update scene template end, state : " + eventState);
				// Only SYNC_NEED_REFRESH gives true; SYNC_ERROR and SYNC_FINISH both give false.
				return eventState == SYNC_NEED_REFRESH;
				} finally {
					isRunning = false;
				}
			}			
	}
	
	/**
	 * 获取未关闭的模板集合（locationType 为 2 的排在后面）
	 */
	public List<SceneTemplate> getTemplateList() {
		// Any failure while reading the database yields an empty list.
		List<SceneTemplate> templates = new ArrayList<SceneTemplate>();
		List<SceneTemplate> locationTemplates = null;		
		try {
			// 从数据库里加载
			locationTemplates = loadAllDBTemplate();
		} catch (Exception e) {
			e.printStackTrace();
			GLogger.e(TAG, e);
			return new ArrayList<SceneTemplate>();
		}
		
		for (SceneTemplate template : locationTemplates) {						
			if ("No".equals(template.getClosed()))
				templates.add(template);
		}
		
		// Collections.sort is stable, so entries keep their stored order except that locationType
		// 2 moves to the end.
		Collections.sort(templates, new Comparator<SceneTemplate>() {
			@Override
			public int compare(SceneTemplate st_1, SceneTemplate st_2) {
				boolean last_1 = st_1.getLocationType() == 2;
				boolean last_2 = st_2.getLocationType() == 2;
				if (last_1 == last_2) {
					return 0;
				}
				return last_1 ? 1 : -1;
			}
		});
		
		return templates;
	}
	
	public void deleteSceneTemplate(SceneTemplate template) {
		// 删除文件
		// Deleted now: an app's process does not exit on Android, and files left behind come back
		// as a local template on the next sync.
		File scene_jpg_file = new File(template.getSceneJpgFile());
		scene_jpg_file.delete();
		File scene_png_file = new File(template.getScenePngFile());
		scene_png_file.delete();
		File scene_xml_file = new File(template.getSceneXmlFile());
		scene_xml_file.delete();						
		// 删除数据库记录
		synchronized (dbLock) {
			db.delete("SCENE_TEMPLATE", "KEY=?",
					new String[] { template.getKey() });
		}
	}
	
	/**
	 * 注册场景同步监听器
	 */
	public void registerSceneSyncListener(OnSceneTemplateLoadListener sceneSyncListener) {
		// Only one listener is kept; a later call replaces it and null removes it. It runs on the
		// thread executing updateSceneTemplate.
		listener = sceneSyncListener;
	}
}
