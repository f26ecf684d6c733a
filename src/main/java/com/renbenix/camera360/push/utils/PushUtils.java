/*
 * Static helpers for the push feature with no state of their own. They format dates, pick download
 * and cache folders on external storage, build an install intent, join parameters onto a URL and
 * test for blank strings. getIMEI falls back to a random ID kept in PushPreference, and
 * getPushCachePath builds on getExternalCacheDir.
 */
package com.renbenix.camera360.push.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.renbenix.lib.util.DeviceInfo;
import com.renbenix.lib.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class PushUtils{


    /**
     * 传入一个long，自定义输出格式
     * 
     * @param dateFormat
     * @return formatted date
     */
    public static String getDate(long dateTime, String dateFormat){
        // Locale.ENGLISH keeps month and day names in English whatever the device locale is; a new
        // formatter is made on each call.
        SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        return format.format(new Date(dateTime));
    }


    public static String getDownLoadPath(Context context){
        // Returns the public Downloads folder only when DeviceInfo reports both an SD card and
        // enough memory, creating the folder if it is missing; otherwise, or if creation fails,
        // null.
        if(DeviceInfo.hasSDCard(context) && DeviceInfo.isMemoryEnough(context)){
            File sdcardDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if(sdcardDir != null){
                if(sdcardDir.exists() || sdcardDir.mkdirs()) return sdcardDir.getAbsolutePath();
            }
        }
        return null;
    }


    @TargetApi(Build.VERSION_CODES.FROYO)
    public static File getExternalCacheDir(Context context){
        File f = null;
        if(!DeviceInfo.hasSDCard(context)) return f;
        // From API 8 the platform's own app cache folder is used; older versions get the same
        // layout built by hand under the storage root, and that folder is not created here.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
            f = context.getExternalCacheDir();
        }else{
            String dir = "/Android/data/" + context.getPackageName() + "/cache/";
            File sdcardDir = Environment.getExternalStorageDirectory();
            if(sdcardDir == null) return f;
            f = new File(sdcardDir.getAbsolutePath() + dir);
        }
        return f;
    }


    /**
     * 为空处理存在的情况，取得用户的IMEI号，如果取不到则随机产生一个。
     * 
     * @param context
     * @param sp
     * @return
     */
    public static String getIMEI(Context context, PushPreference sp){
        String imei =
            ( (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE) )
                .getDeviceId();
        // A null ID, or one of five characters or fewer, counts as unusable, so the stored ID is
        // tried next.
        if(imei == null || imei.length() <= 5){
            imei = sp.getString(PushPreference.IMEI, "");
            // A new ID is made and committed only when nothing usable is stored, so later calls
            // return the same one; its 7-letter "UNKNOWN" prefix always passes the length check
            // next time.
            if(PushUtils.isNull(imei) || imei.length() <= 5){
                StringBuffer sb = new StringBuffer();
                sb.append("UNKNOWN");
                sb.append(Util.getRandomString());
                imei = sb.toString();
                sp.putString(PushPreference.IMEI, imei);
                sp.commit();
            }
        }
        return imei;
    }


    public static Intent getInstallIntent(String filePath){
        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        return intent;
    }


    /**
     * getPushCachePath
     * <pre>
     *     externalCacheDir/push/photo_link
     * </pre>
     *
     * @param context
     * @param photoLink
     * @return
     */
    public static String getPushCachePath(Context context, String photoLink){
        File photoPath = getExternalCacheDir(context);
        if(photoPath == null) return null;
        StringBuilder sb = new StringBuilder();
        sb.append(photoPath.getAbsolutePath()).append(File.separator).append("push")
            .append(File.separator).append(photoLink);
        String path = sb.toString();
        // 如果不存在则重新建立
        if(FileUtils.folderCheck(path)){
            return path;
        }else{
            return null;
        }
    }


    /**
     * 转换url
     * 
     * @param url
     * @param params
     * @return Final String url
     */
    public static final String getPushUrl(String url, Map<String,String> params){
        // A null or empty map returns the URL unchanged, with no '?' added.
        if(params == null || params.size() == 0){ return url; }
        StringBuilder sb = new StringBuilder(url);
        sb.append('?');
        // Keys and values go in as they are, e.g. {a=1, b=2} gives url?a=1&b=2, in the map's
        // iteration order.
        Iterator<Map.Entry<String,String>> it = params.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<String,String> entry = it.next();
            sb.append(entry.getKey());
            sb.append('=');
            sb.append(entry.getValue());
            sb.append('&');
        }
        // Drops the '&' left after the last entry; the map is non-empty here, so there is always
        // one.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }


    /**
     * 为空判断
     * 
     * @param str
     * @return
     */
    public static boolean isNull(String str){
        // Whitespace-only strings count as empty too, so "  " returns true.
        if(str == null || "".equals(str.trim())){
            return true;
        }else{
            return false;
        }

    }


}
