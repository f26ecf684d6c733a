/*
 * Holds shared scene-template constants (location type codes, database name, storage folders and
 * the server query format) and two helpers. getContentValues turns a SceneTemplate into database
 * column values. isCompleteSceneTemplate checks that a template's jpg, png and xml files are on
 * disk. Both storage paths are computed once when the class loads.
 */
package com.renbenix.camera360.scenetemplate;

import android.content.ContentValues;
import android.os.Environment;

import java.io.File;
import java.util.Date;

public class SceneTemplateUtil {
	/**
	 * Location type codes. The popup's onItemClick switches on them, and isCompleteSceneTemplate
	 * checks file lengths only for SCENE_TYPE_LOCAL_DOWNLOADED.
	 */
	public final static int SCENE_TYPE_LOCAL_SETUP 								= 0X02;
	public final static int SCENE_TYPE_LOCAL_DOWNLOADED 						= 0X03;
	public final static int SCENE_TYPE_CACHE 						= 0X04;
	public final static int SCENE_TYPE_NET 											= 0X05;
	
	public final static String DATABASE_NAME 									=    "template.db";
	
	public final static String LOCAL_TEMPLATE_PATH;
	
	public static final String OLD_LOCAL_TEMPLATE_PATH;
	static {
		// Built from the external storage directory when the class loads, so a later change to
		// that directory is not picked up.
		OLD_LOCAL_TEMPLATE_PATH = Environment.getExternalStorageDirectory() + "/Camera360/Template";

		LOCAL_TEMPLATE_PATH = Environment.getExternalStorageDirectory() + "/Camera360/scene";
	}
	
	public final static String NO_MEDIA											= ".nomedia";
	
	
	/**
	 * Format string with seven %s placeholders, filled in this order: version, language, pack,
	 * imei, net, cuid, last.
	 */
	public static final String TEMPLATE_URL = "http://scene.photo-app.example/Interface/ChildTemplate.aspx?" + 
	  																"version=%s&"
                                            + "language=%s&"
                                            + "pack=%s&"
                                            + "imei=%s&"
                                            + "net=%s&"
                                            + "cuid=%s&"
                                            + "last=%s";
	
	/**
	 * Only fields that have a value are put. Null strings, zero lengths, a zero used count and a
	 * zero location type are all left out, so the result holds only the columns this item sets.
	 */
	protected static ContentValues getContentValues(SceneTemplate item) {
		ContentValues values = new ContentValues();
		
		String key = item.getKey();
		if (key != null) {
		    values.put("KEY", key);
		}
		
		String templateId = item.getChildId();
		if (templateId != null) {
		    values.put("CHILD_ID", templateId);
		}
		
		String parentTemplateId = item.getTemplateId();
		if (parentTemplateId != null) {
		    values.put("TEMPLATE_ID", parentTemplateId);
		}
		
		String title = item.getTitle();
		if (title != null) {
		    values.put("TITLE", title);
		}
		
		String detailLogo = item.getDetailLogo();
		if (detailLogo != null) {
		    values.put("DETAIL_LOGO", detailLogo);
		}
		
		String downloadCount = item.getDownloadCount();
		if (downloadCount != null) {
		    values.put("DOWNLOAD_COUNT", downloadCount);
		}
		
		String needPay = item.getNeedPay();
		if (needPay != null) {
		    values.put("NEED_PAY", needPay);
		}
		
		String isHot = item.getIsHot();
		if (isHot != null) {
		    values.put("IS_HOT", isHot);
		}
		
		String downloaded = item.getDownloaded();
        if (downloaded != null) {
            values.put("DOWNLOADED", downloaded);
        }
        
        String sceneXmlFile = item.getSceneXmlFile();
        if (sceneXmlFile != null) {
            values.put("SCENE_XML_FILE", sceneXmlFile);
        }
        
        // A length of 0 is treated the same as an unset length and not written.
        long sceneXmlFileLenth = item.getSceneXmlFileLength();
        if (0 != sceneXmlFileLenth) {
            values.put("SCENE_XML_FILE_LENGTH", sceneXmlFileLenth);
        }
        
        String sceneJpgFile = item.getSceneJpgFile();
        if (sceneJpgFile != null) {
            values.put("SCENE_JPG_FILE", sceneJpgFile);
        }
        
        long sceneJpgFileLenth = item.getSceneJpgFileLength();
        if (0 != sceneJpgFileLenth) {
            values.put("SCENE_JPG_FILE_LENGTH", sceneJpgFileLenth);
        }
        
        String scenePngFile = item.getScenePngFile();
        if (scenePngFile != null) {
            values.put("SCENE_PNG_FILE", scenePngFile);
        }
        
        long scenePngFileLenth = item.getScenePngFileLength();
        if (0 != scenePngFileLenth) {
            values.put("SCENE_PNG_FILE_LENGTH", scenePngFileLenth);
        }
        
        int sceneUsedCount = item.getSceneUsedCount();
        if (sceneUsedCount != 0) {
            values.put("SCENE_USED_COUNT", sceneUsedCount);
        }
        
        if (item.getLocationType() != 0) {
            values.put("LOCATION_TYPE", item.getLocationType());
        }
		
        if (item.getIsNew() != null) {
            values.put("IS_NEW", item.getIsNew());
        }
        
        if (item.getClosed() != null) {
            values.put("CLOSED", item.getClosed());
        }
        
        Date date = item.getAddedDate();
        if (date != null) {
            // Stored as milliseconds since the epoch.
            values.put("ADDED_DATE", date.getTime());
        }
        
        Boolean valid = item.getValid();
        if (valid != null) {
            // A true flag is stored as 11 and a false flag as 1; a null flag writes no column.
            values.put("VALID", valid ? 11 : 1);
        }
		return values;
	}
	
    /**
     * 1.check it is null 
     * 2.check file is exits   and compare file length? if not the same,return false;
     * 3.check png file is exits  and compare file length? if not the same,return false;
     * 4.check xml file is exits  and compare file length? if not the same,return false;
     *  
     */
    public static boolean isCompleteSceneTemplate(SceneTemplate item) {
        // A null item or a missing jpg path gives false before any file is checked.
        if (item == null || item.getSceneJpgFile() == null)
            return false;
        File jpg = new File(item.getSceneJpgFile());
        if (jpg.exists()) {
            // For downloaded templates, a size mismatch deletes the file and returns false, so the
            // popup downloads it again. Example: a jpg of 1000 bytes with a recorded length of
            // 1200 is deleted.
            if (item.getLocationType() == SCENE_TYPE_LOCAL_DOWNLOADED && jpg.length() != item.getSceneJpgFileLength()){
                jpg.delete();
                return false;
            }
            // The png and xml are looked up in the jpg's folder under the template key, not
            // through getScenePngFile or getSceneXmlFile. For key a1 that is <dir>/a1.png and
            // <dir>/a1.xml.
            File png = new File(jpg.getParent() + File.separator + item.getKey() + ".png");
            if (png.exists()) {
                if (item.getLocationType() == SCENE_TYPE_LOCAL_DOWNLOADED && png.length() != item.getScenePngFileLength()){
                    png.delete();
                    return false;
                }
                File xml = new File(jpg.getParent() + File.separator + item.getKey() + ".xml");
                if (xml.exists()) {
                    if (item.getLocationType() == SCENE_TYPE_LOCAL_DOWNLOADED && xml.length() != item.getSceneXmlFileLength()){
                        xml.delete();
                        return false;
                    }
                    // Reached only when all three files exist and, for downloaded templates, all
                    // three lengths match.
                    return true;
                }
            }
        }
        return false;
    }
}
