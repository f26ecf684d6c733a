/*
 * Builds file path strings for the camera's sandbox storage and for copies of original photos, and
 * holds shared integer codes for camera, puzzle and effect modes. Sandbox paths are SAND_BOX_ROOT,
 * then the numeric id as a directory, then a fixed file name. Original-photo paths reuse the
 * directory of the destination file and take their name from a timestamp. Every method is static,
 * and nothing is kept between calls.
 */
package com.renbenix.camera360.gallery.temps;

import com.renbenix.camera360.save.processer.PhotoProcesserItem;
import com.renbenix.lib.util.FileTool;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 沙盒文件路径
 */

public class SandBox {
	public static final String TAG = SandBox.class.getName();

	/**
	 * The trailing slash lets the path builders below append the id straight after the root.
	 */
	public static final String SAND_BOX_ROOT= FileTool.SAND_BOX+"/";
	public static final String SUFFIX_JPG=".jpg";

	@Deprecated
    public static final int SHOOT_MODE_PANORAMA = -20;
    public static final int SHOOT_MODE_SYSTEM = -111;
    @Deprecated
    public static final int SHOOT_MODE_BRUST = -11;

    public static final int emCamModeEffect = 0;
    public static final int emCamModeScene = 1;
    public static final int emCamModeFunny = 2;
    public static final int emCamModeGhost = 3;
    public static final int emCamModeColorShift = 4;
    public static final int emCamModeTiltShift = 5;
    public static final int emCamModeSelfShoot = 6;
    public static final int emCamModeZeroShoot = 7;
    public static final int emCamModeMultiGrid = 8;
    public static final int emCamModeSnapSwitch = 9;

    public static final int emCamModeQR = 12;
    public static final int emCamModeCaptureInVideo = 13;


	/**
	 * Burst and panorama reuse the deprecated shoot-mode codes instead of new numbers, so the old
	 * and new names compare equal.
	 */
	public static final int emCamModeBurst = SHOOT_MODE_BRUST;
	public static final int emCamModelIdPhoto = 15;
	public static final int emCamModelSony = 16;
	public static final int emCamModeVideoPreview = 14;
	public static final int emCamModePanorama = SHOOT_MODE_PANORAMA;

    /*-----Puzzle mode-------------------------------------------------------------------------------------------------------*/
    public static final int emPuzzleTempalte = 0x29;
    public static final int emPuzzleVertical = 0x2a;
    public static final int emPuzzleLandscape = 0x2b;
    public static final int emPuzzleFree = 0x2c;

    public static final int emC360AddEffect = 0x15;
    public static final int emSystemAddEffect = 0x16;
    public static final int emSystemChangeEffect = 0x17;
    public static final int emSystemEdit = 0x18;

	/**
	 * getSandBoxPath turns each constant's lowercased name into a file name, so renaming a
	 * constant changes which file is used.
	 */
	public enum ProjectFileType {
		share,
		share_org,
		thumb,
		photo,
		photo_org
	};

    private static String formatDate(long dataTaken){
		String fileName = null;
		// A new formatter is made on each call, so no instance is shared between threads.
		// Locale.ENGLISH keeps digits and separators the same in every device language, and the
		// time is shown in the default time zone.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss-SSS",Locale.ENGLISH);
		Date dateTemp = new Date();
		dateTemp.setTime(dataTaken);
		fileName = simpleDateFormat.format(dateTemp);
		return fileName;
	}

	/**
	 * 获取原图路径
	 */
	public static String getOrgPhotoPath(long timeMillis, String destPath){
		// Any exception, such as one caused by a null destPath, is printed and becomes a null
		// return, so callers must check for null.
		try {
			String dateString = formatDate(timeMillis);
	        File destFile = new File(destPath);
	        // The file goes in the same directory as destPath and is named C360_, then the
	        // timestamp, then _org.jpg.
	        String finalFileName = destFile.getParent()+File.separator+"C360_"+dateString+"_org"+SUFFIX_JPG;
	        return doPathFilte(finalFileName);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private static String doPathFilte(String path){
		// replaceAll reads its first argument as a regex, here a single literal space. Every space
		// in the whole path, including the directory part, becomes a hyphen, and so does the space
		// the date pattern puts between the date and the time.
		return path.replaceAll(" ", "-");
	}
	
	
    public static String getMp3Path(long fod_id){
    	StringBuffer sb=new StringBuffer();
    	sb.append(SAND_BOX_ROOT);
    	sb.append(String.valueOf(fod_id));
    	sb.append("/sound.mp3");
    	return sb.toString();
    }

    public static String getPcmPath(long fod_id){
    	StringBuffer sb=new StringBuffer();
    	sb.append(SAND_BOX_ROOT);
    	sb.append(String.valueOf(fod_id));
    	sb.append("/sound.pcm");
    	return sb.toString();
    }
    public static String getSandBoxDir(long fod_id){
    	StringBuffer sb=new StringBuffer();
    	sb.append(SAND_BOX_ROOT);
    	sb.append(String.valueOf(fod_id));
    	sb.append("/");
    	return sb.toString();
    }
    
    /**
     * For type thumb and id 42 this gives SAND_BOX_ROOT + "42/thumb.jpg". The extension is written
     * out literally and has the same value as SUFFIX_JPG.
     */
    public static String getSandBoxPath(ProjectFileType type , long fod_id){
    	StringBuffer sb=new StringBuffer();
    	sb.append(SAND_BOX_ROOT);
    	sb.append(String.valueOf(fod_id));
    	sb.append("/");
    	sb.append(type.toString().toLowerCase(Locale.ENGLISH));
    	sb.append(".jpg");
    	return sb.toString();
    }
    
    public static String getOrgPhotoPath(PhotoProcesserItem item){
    	return getOrgPhotoPath(item.getDateTaken(),item.getDestPath());
    }

}
