/*
 * Collects the query fields for a version-check request to UPDATE_URL: app version code, locale,
 * device build, a device ID, build channel, a cloud user ID and a file checksum. getUpdateParam
 * reads them all in one pass and returns a new map of eight entries. It can also write through the
 * given PushPreference, because PushUtils.getIMEI may create and store a fallback ID.
 */
package com.renbenix.camera360.push.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.renbenix.lib.util.MD5;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.renbenix.cloudshare.support.HelperConsole;

import mineRio.Android.Camera360.R;

public final class PushParam{

    /**
     * Sent as the packagename field whatever the app's real Android package name is.
     */
    public static final String PACK_NAME = "Camera360";

    /**
     * 请求地址
     */
    public static final String UPDATE_URL = "http://update.photoapp.example/VersionCheck/VersionCheck.aspx";


    private PushParam(){
    }


    /**
     * 取得更新请求参数
     * 
     * @param context
     * @throws PackageManager.NameNotFoundException
     */
    public static Map<String,String> getUpdateParam(Context context, PushPreference sp)
        throws PackageManager.NameNotFoundException{
        // getPackageInfo throws NameNotFoundException out of this method if the app's own package
        // cannot be resolved.
        PackageInfo packageInfo =
            context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        int version = packageInfo.versionCode;
        // Joins the default locale's language and country, e.g. "en" and "US" give "en-US"; an
        // empty country still leaves the trailing dash.
        String language =
            Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        String phoneInfo = Build.DEVICE + "_" + Build.VERSION.RELEASE;
        String imei = PushUtils.getIMEI(context,sp);
        String channel = context.getResources().getString(R.string.channel);

        // sourceDir is the installed package file, and the value MD5.getFileMD5 returns for it
        // goes out as apk_md5.
        File file = new File(context.getApplicationInfo().sourceDir);
        String apk_md5 = MD5.getFileMD5(file);
        Map<String,String> params = new HashMap<String,String>();
        params.put("cuid",HelperConsole.getCloudUserId(context));
        params.put("packagename",PushParam.PACK_NAME);
        params.put("VersionId",String.valueOf(version));
        params.put("LanguageSimple",language);
        params.put("channelSimple",channel);
        params.put("IMEI",imei);
        params.put("rom",phoneInfo);
        params.put("apk_md5",apk_md5);
        return params;
    }


}
