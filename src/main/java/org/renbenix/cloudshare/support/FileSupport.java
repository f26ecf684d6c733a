/*
 * Gives the cloud-upload code one static entry point to a native library and to the CloudUploadSql
 * and SandBoxSql singletons. The static block loads the native library when the class is
 * initialized, before any native method can run, and image scaling is serialized through a
 * class-level lock. Each database wrapper catches every Exception, prints its stack trace and
 * returns a fallback instead of throwing: 0 for counts and times, false for the bulk delete, null
 * for maps, sets and upload structs, and a fresh empty list for the error log.
 * getOrgPictureByTokenmillis works on the file system alone.
 */
package org.renbenix.cloudshare.support;

import com.renbenix.camera360.cloud.struct.DayInformation;
import com.renbenix.camera360.cloud.struct.UploadStruct;
import com.renbenix.camera360.cloud.upload.model.CloudUploadSql;
import com.renbenix.camera360.save.sandbox.SandBoxSql;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileSupport
{
    /**
     * File name looked for inside each per-token sandbox folder by getOrgPictureByTokenmillis.
     */
    public final static String CAMERA360_ORGPIC_NAME = "photo_org.jpg";

    public final static String CAMERA_MODEL = "cameramodel";
    /**
     * Keys of the map returned by getOrgPictureByTokenmillis: this one holds the absolute picture
     * path, the next one the first ten characters of the token.
     */
    public final static String CAMERA360_VALUE_1 = "org_pic_path";
    public final static String CAMERA360_VALUE_2 = "org_pic_tokenmillis";
    public final static String EXIF = "exif";

    public final static String EFFECT_TYPE = "effect";
    public final static String EFFECT_SCENE = "scene";
    public final static String EFFECT_NORMAL = "normal";
    public final static String EFFECT_UNKNOW = "unknow";

    /**
     * Runs once, when the class is first initialized. If the library cannot be loaded,
     * System.loadLibrary throws UnsatisfiedLinkError and none of the native methods below can be
     * used.
     */
    static
    {
        System.loadLibrary("cloudshare");
    }

    /**
     * Wraps the private native zoomPicture in a lock on FileSupport.class, so only one scale runs
     * at a time through this entry point. The boolean comes straight from the native call.
     */
    public static boolean zoominPicture(String inputPath, int outWidth, int outHeight, String outPath, int quality)
    {
        synchronized (FileSupport.class)
        {
            return zoomPicture(inputPath, outWidth, outHeight, outPath, quality);
        }
    }

    public static native void getFileMD5(String filePath, int[] md5Hash);

    private static native boolean zoomPicture(String inputPath, int outWidth, int outHeight, String outPath, int quality);

    public static native void testFunction();

    public static native void scanSdcard(String rootPath, String funccallback);
    
    /**
     * Plain static Java method that hands each (path, size, tokenid) to DataSupport.localFunction
     * without checking the values.
     */
    public static void scanFunction(String path, long size, int tokenid)
    {
    	DataSupport.localFunction(path, size, tokenid);
    }

    public static native void scanCameraSdcard(String funccallback);

    public static native void initScanSdcard(String path);

    public static native void stopScanSdcard();

    /**
     * SandBoxSql fills the caller's set. An exception is printed and swallowed, so the caller
     * cannot tell a failure from a search that found nothing.
     */
    public static void getCamera360RootPath(Set<String> searchPath)
    {
        try
        {
            SandBoxSql.getInstance().getCamera360RootPath(searchPath);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public static void deleteAllErrorLog() 
    {
    	try
    	{
    		CloudUploadSql.getInstance().deleteAllErrorLog();
    	}catch (Exception e) 
    	{
			e.printStackTrace();
		}
    }
    
    /**
     * Returns 0 on any exception, the same value as an empty error log.
     */
    public static int getErrorLogCount()
    {
    	try
    	{
    		return CloudUploadSql.getInstance().getErrorLogCount();
    	}catch (Exception e) 
    	{
			e.printStackTrace();
		}
    	return 0;
    }

    public static void deleteNeedUpload(String filePath)
    {
        try
        {
            CloudUploadSql.getInstance().deleteNeedUpload(filePath);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void deleteNeedUpload(String filePath, long tokenMillis)
    {
        try
        {
            CloudUploadSql.getInstance().deleteNeedUpload(filePath, tokenMillis);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * False here means either that the SQL layer returned false or that it threw.
     */
    public static boolean deleteNeedUploadForCrc32s(String likeString, String date) 
    {
    	try
    	{
    		return CloudUploadSql.getInstance().deleteNeedUploadForCrc32s(likeString, date);
    	}catch (Exception e) 
    	{
			e.printStackTrace();
		}
    	return false;
    }

    /**
     * Looks for <sandbox>/<tokenMillis>/photo_org.jpg and returns null unless the folder is a
     * directory and the file exists. Example: tokenMillis 1234567890123 gives the folder
     * .../1234567890123 and the stored token "1234567890", the first ten characters of the decimal
     * string. A token with fewer than ten digits makes substring throw
     * StringIndexOutOfBoundsException, and this method does not catch it.
     */
    public static Map<String, String> getOrgPictureByTokenmillis(long tokenMillis)
    {
        final String MILLS = String.valueOf(tokenMillis);
        final String tokenFolderPath = Config.CAMERA360_SANDBOX_PATH + "/" + MILLS;

        Map<String, String> filePath = null;

        File tokenFolder = new File(tokenFolderPath);
        if (tokenFolder.isDirectory())
        {
            File orgPic = new File(tokenFolderPath + "/" + CAMERA360_ORGPIC_NAME);
            if (orgPic.exists())
            {
                filePath = new HashMap<String, String>();
                filePath.put(CAMERA360_VALUE_1, orgPic.getAbsolutePath());
                filePath.put(CAMERA360_VALUE_2, MILLS.substring(0, 10));
            }
        }

        return filePath;
    }

    public static long getOrgPictureByFileNameForCamera360DataBase(String filePath)
    {
        try
        {
            return SandBoxSql.getInstance().getOrgPictureByFileNameForCamera360DataBase(filePath);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }
    
    /**
     * The empty list built here is returned only when the query throws. A normal result comes
     * straight from CloudUploadSql.
     */
    public static List<Map<String, String>> selectErrorLog() 
    {
    	List<Map<String, String>> rs = new ArrayList<Map<String, String>>();
    	try
    	{
    		return CloudUploadSql.getInstance().selectErrorLog();
    	}catch (Exception e)
    	{
			e.printStackTrace();
		}
    	return rs;
    }

    public static Map<String, String> getPictureInformationByPath(String filePath)
    {
        try
        {
            return SandBoxSql.getInstance().getPictureInformationByPath(filePath);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null rather than an empty map when the query throws, so callers have to check for
     * null.
     */
    public static HashMap<String, DayInformation> getNeedUploadCountByDate(String date)
    {
        try
        {
            return CloudUploadSql.getInstance().getNeedUploadCountByDate(date);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public static int getNeedUploadCount(String date)
    {
        try
        {
            return CloudUploadSql.getInstance().getNeedUploadCount(date);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    public static long getUploadedFileLastMoifiedTime(String crc32)
    {
        try
        {
            return CloudUploadSql.getInstance().getUploadedFileLastMoifiedTime(crc32);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    public static UploadStruct getNeedUpload(String date)
    {
        try
        {
            return CloudUploadSql.getInstance().getNeedUpload(date);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public static void insertErrorLog(String path, String date, long mills, String requestPath,
            String response)
    {
        try
        {
        	CloudUploadSql.getInstance().insertErrorLog(path, date, mills, requestPath, response);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void insertExistsExclude(long timeToken)
    {
        try
        {
            CloudUploadSql.getInstance().insertExistsExclude(timeToken);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * All eight arguments go to CloudUploadSql unchanged and in the same order. A failure is
     * printed and not rethrown, so the caller gets no signal that the row was not inserted.
     */
    public static void insertNeedUpload(String path, String crc32, String fileName, long mills,
            long fileSize, String date, String userId, String server_date)
    {
        try
        {
        	CloudUploadSql.getInstance().insertNeedUpload(path, crc32, fileName, mills, fileSize, date, userId, server_date);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void insertUploadedFileCRC32(String fileCrc32, long fileLastMoifiedTime, String filePath,
            long mills)
    {
        try
        {
            CloudUploadSql.getInstance().insertUploadedFileCRC32(fileCrc32, fileLastMoifiedTime, filePath, mills);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Gives null rather than an empty set on failure, and loadUploadedFileCRC32 below behaves the
     * same way.
     */
    public static HashSet<Long> loadExistsExclude()
    {
        try
        {
            return CloudUploadSql.getInstance().loadExistsExclude();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public static HashSet<Long> loadUploadedFileCRC32(String date)
    {
        try
        {
            return CloudUploadSql.getInstance().loadUploadedFileCRC32(date);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public static void resetNeedUploadStatus(String date)
    {
        try
        {
            CloudUploadSql.getInstance().resetNeedUploadStatus(date);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
