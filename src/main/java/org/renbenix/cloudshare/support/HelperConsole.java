/*
 * Collects static helpers for the cloud upload feature: upload-policy checks, preference switches,
 * device and user lookups, checksums and a DES-based string encryption. Four upload switches are
 * kept in two places, Config's static SET_* fields and SharedPreferencesSettings.
 * initCurrentStatus copies the stored values into Config, and each enable/disable method writes
 * the field first and then stores the same value. isCanUpload combines the login, auto-upload,
 * network and battery checks. encryptDESBase64 takes an 8-character key from md5, passes it to the
 * private DES class, then strips line breaks from the Base64 output and can URL-encode it.
 */
package org.renbenix.cloudshare.support;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.renbenix.camera360.cloud.CloudServiceManager;
import com.renbenix.camera360.login.model.User;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.network.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class HelperConsole
{

    /**
     * Keys used with SharedPreferencesSettings. The four PREFERENCE_* keys store the values
     * mirrored in Config.SET_AUTO_UPLOAD, SET_WIFI_INFORMATION, SET_MOBILE_INFORMATION and
     * SET_BATTY_INFORMATION.
     */
    public static final String PICTURE_COUNT = "picture_count";
    public static final String PREFERENCE_UPLOAD = "preference_upload";
    public static final String PREFERENCE_WIFI = "preference_wifi";
    public static final String PREFERENCE_MOBILE = "preference_mobile";
    public static final String PREFERENCE_POWER = "preference_power";

    private static final String ALBUM_COUNT = "album_count";
    private static final String LASTEST_UPLOAD_TIME = "lastest_upload_time";
    private static final String LAST_USER_NAME = "last_user_name";
    /**
     * Name of the MobclickAgent config parameter read by getUploadPicSize, not a local preference
     * key.
     */
    private static final String UPLOAD_PIC_SIZE = "upload_pic_size";

    private static final String USER_INFORMATION_USER_ID_STR = "user_id_str";

    private static final String USER_INFORMATION_TOKEN = "token";

    private static final String USER_INFORMATION_TYPE = "type";

    public static final String USER_INFORMATION_USER_NAME = "user_name";
    public static final String USER_INFORMATION_USER_ID = "camera_user_id";
    public static final String USER_INFORMATION_EXTRA_DATA = "user_extradata";
    public static final String USER_INFORMATION_USER_EXPIRE = "user_expire";
    public static final String USER_INFORMATION_LOCAL_KEY = "local_key";
    
    /**
     * Encrypts with DES in CBC mode with PKCS5 padding and Base64-encodes the cipher text. Any
     * exception, such as a key or IV shorter than 8 bytes, yields null. Padding always adds 1 to 8
     * bytes, so a 5-byte input becomes 8 bytes (12 Base64 characters) and a 16-byte input becomes
     * 24 bytes (32 characters).
     */
    private static class DES
    {
        public static String encryptDES(String encryptString, byte[] key, byte[] iv)
        {
            IvParameterSpec zeroIv = new IvParameterSpec(iv);
            SecretKeySpec keySpec = new SecretKeySpec(key, "DES");
            byte[] encryptedData;
            try
            {
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, zeroIv);
                // getBytes() with no charset uses the platform default encoding, unlike the UTF-8
                // that encryptDESBase64 uses for the key and IV.
                encryptedData = cipher.doFinal(encryptString.getBytes());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
            // Base64.DEFAULT inserts line breaks into the output, which is why encryptDESBase64
            // removes every newline afterwards.
            String dess = Base64.encodeToString(encryptedData, Base64.DEFAULT);

            return dess;
        }
            

    }
    
    /**
     * Prefers the logged-in user's id. It falls back to ToolUtil.getIMEI when there is no user
     * info or the id is the empty string.
     */
    public static String getCloudUserId(Context context)
    {
    	String userId = "";
    	User.Info info = User.create(context).getInfo();
    	if(info != null){
    		userId = info.userId;
    	}
    	if(userId.equals("")) 
    		userId = ToolUtil.getIMEI(context);
        return userId;
    }

    /**
     * Calls md5(key, password) and uses the first eight characters of the result as both the DES
     * key and the IV, each encoded as UTF-8. Returns null when md5 gives null or an empty string,
     * when encryption fails, or on an encoding error. Otherwise it returns the single-line Base64
     * text, URL-encoded when base641url is true.
     */
    public static String encryptDESBase64(String stringValue, String key, String password, boolean base641url)
    {
        try
        {
            String md5 = HelperConsole.md5(key, password);
            if (md5 != null && !md5.isEmpty())
            {
                String dess = DES.encryptDES(stringValue, md5.substring(0, 8).getBytes("UTF-8"), md5.substring(0, 8)
                        .getBytes("UTF-8"));
                if (dess == null)
                    return null;
                String result = dess.replace("\n", "");
                if (base641url)
                {
                    // The one-argument URLEncoder.encode uses the platform default encoding and
                    // turns the Base64 characters '+', '/' and '=' into percent escapes.
                    return URLEncoder.encode(result);
                }
                return result;
            }
            else
            {
                return null;
            }
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Digests password, then XORs each digest byte with a byte of randomCodeString, cycling
     * through it. Byte i uses key[i % key.length], so with a 3-byte key the digest bytes 0, 3 and
     * 6 all share key[0]. Each XORed byte is passed through String.format and appended. Returns
     * null when the algorithm or UTF-8 is unavailable. An empty randomCodeString makes the modulo
     * divide by zero and throw ArithmeticException, which is not caught.
     */
    public static String md5(String password, String randomCodeString)
    {
        StringBuffer stringBuffer = new StringBuffer();
        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            messageDigest.reset();
            byte[] messageDigestValue;
            messageDigestValue = messageDigest.digest(password.getBytes("UTF-8"));
            byte[] key = randomCodeString.getBytes("UTF-8");
            for (int i = 0; i < messageDigestValue.length; i++)
            {
                byte ad = (byte) (messageDigestValue[i] ^ key[i % key.length]);
                stringBuffer.append(String.format("", ad));
            }
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return null;
        }
        return stringBuffer.toString();
    }

    /**
     * Digests the password, formats the digest bytes into a string, then digests that string in
     * the same way and returns the second formatted result. Reusing one MessageDigest works
     * because digest() resets it.
     */
    public static String password_md5(String password)
    {
        try
        {
            MessageDigest messagedigest = MessageDigest.getInstance("");
            messagedigest.update(password.getBytes("UTF-8"));
            byte[] messagedigestValue = messagedigest.digest();
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < messagedigestValue.length; i++)
            {
                stringBuffer.append(String.format("", messagedigestValue[i]));
            }
            messagedigest.update(stringBuffer.toString().getBytes("UTF-8"));
            messagedigestValue = messagedigest.digest();
            stringBuffer = new StringBuffer();
            for (int i = 0; i < messagedigestValue.length; i++)
            {
                stringBuffer.append(String.format("", messagedigestValue[i]));
            }

            return stringBuffer.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Feeds the file through a CRC32 in 4096-byte chunks and returns its value. A nonexistent file
     * or an IOException gives 0, which is also the CRC of an empty file. The lock on
     * HelperConsole.class lets only one file checksum run at a time across all threads.
     */
    public static long getCRC32forFile(String filePath)
    {
        long checksumValue = 0;
        synchronized (HelperConsole.class)
        {
            byte[] buffer = new byte[4096];

            try
            {
                File file = new File(filePath);
                if (file.exists())
                {
                    CRC32 crc32 = new CRC32();
                    crc32.reset();
                    InputStream in = new FileInputStream(file); 
                    int cnt;
                    while ((cnt = in.read(buffer)) != -1)
                    {
                        crc32.update(buffer, 0, cnt);
                    }
                    in.close();
                    checksumValue = crc32.getValue(); 
                }
                return checksumValue;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return checksumValue;
    }

    /**
     * Null or empty input returns 0, which is also the CRC32 of zero bytes, so the early exit
     * gives the same result the computation would.
     */
    public static long getCRC32ForByte(byte buffer[])
    {
        if (buffer == null || buffer.length == 0)
            return 0;

        CRC32 crc32 = new CRC32();
        crc32.reset();
        crc32.update(buffer);
        return crc32.getValue();
    }

    /**
     * Defaults to 20000000 when the remote parameter is absent or empty. A non-numeric value makes
     * Integer.valueOf throw NumberFormatException, which reaches the caller.
     */
    public static int getUploadPicSize(Context context)
    {
        String picSize = MobclickAgent.getConfigParams(context, UPLOAD_PIC_SIZE);
        if (picSize == null || "".equals(picSize))
            return 20000000;
        else
            return Integer.valueOf(picSize);
    }

    /**
     * Returns 0 when external storage is not mounted. Otherwise it multiplies available blocks by
     * block size in long arithmetic, then logs and returns the result. For example, 250000 blocks
     * of 4096 bytes give 1024000000.
     */
    public static long availableSpace()
    {
        if (!sdcardAvailable())
        {
            return 0;
        }
        else
        {
            File pathFile = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(pathFile.getPath());
            long availaleSpace = stat.getAvailableBlocks() * (long) stat.getBlockSize();
            availaleSpace = availaleSpace < 0 ? -availaleSpace : availaleSpace;
            GLogger.w("Space", "Space : " + availaleSpace);
            return availaleSpace;
        }
    }

    public static boolean sdcardAvailable()
    {
        return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Each switch reads as false when nothing has been stored for its key.
     */
    public static void initCurrentStatus(Context context)
    {
        Config.SET_AUTO_UPLOAD = getCurrentAutoUpload(context);
        Config.SET_WIFI_INFORMATION = getCurrentWifiInformation(context);
        Config.SET_MOBILE_INFORMATION = getCurrentMobileInformation(context);
        Config.SET_BATTY_INFORMATION = getCurrentBattyInformation(context);
    }

    /**
     * Any value other than "" enables the mobile switch, including null, because "".equals(null)
     * is false. Only the empty string disables it.
     */
    public static void setNetShowStatus(String str_max_size, Context context)
    {

        if (!"".equals(str_max_size))
        {
            enableCurrentMobileInformation(context);
        }
        else
        {
            disableCurrentMobileInformation(context);
        }
    }

    public static boolean getCurrentAutoUpload(Context context, boolean defaultValue)
    {
        return SharedPreferencesSettings.getPreferences(context, PREFERENCE_UPLOAD, defaultValue);
    }

    public static boolean getCurrentAutoUpload(Context context)
    {
        return SharedPreferencesSettings.getPreferences(context, PREFERENCE_UPLOAD, false);
    }

    public static boolean getCurrentWifiInformation(Context context)
    {
        return SharedPreferencesSettings.getPreferences(context, PREFERENCE_WIFI, false);
    }

    public static boolean getCurrentMobileInformation(Context context)
    {
        return SharedPreferencesSettings.getPreferences(context, PREFERENCE_MOBILE, false);
    }

    public static boolean getCurrentBattyInformation(Context context)
    {
        return SharedPreferencesSettings.getPreferences(context, PREFERENCE_POWER, false);
    }

    /**
     * With the mobile switch on, every network type except 16 counts as usable; with it off, only
     * type 1 does. Example: type 1 is usable either way, and type 16 never is.
     */
    public static boolean getCurrentNetEnable(Context context)
    {
        int currentNetType = NetworkUtils.currentNetType(context);
        if (getCurrentMobileInformation(context))
        {
            if (16 != currentNetType)
            {
                return true;
            }
        }
        else if (1 == currentNetType)
        {
            return true;
        }
        return false;
    }

    /**
     * When the power switch is off, the battery never blocks an upload. When it is on, uploads are
     * allowed only while getBatteryStatus reports charging or full.
     */
    public static boolean getCurrentBattyEnable(Context context)
    {
        if (getCurrentBattyInformation(context))
        {
            if (getBatteryStatus(context))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return true;
        }
    }

    public static void enableCurrentAutoUpload(Context context)
    {
        Config.SET_AUTO_UPLOAD = true;
        SharedPreferencesSettings.setPreferences(context, PREFERENCE_UPLOAD, Config.SET_AUTO_UPLOAD);
    }

    public static void disableCurrentAutoUpload(Context context)
    {
        Config.SET_AUTO_UPLOAD = false;
        SharedPreferencesSettings.setPreferences(context, PREFERENCE_UPLOAD, Config.SET_AUTO_UPLOAD);
    }

    public static void disableCurrentWifiInformation(Context context)
    {
        Config.SET_WIFI_INFORMATION = false;
        SharedPreferencesSettings.setPreferences(context, PREFERENCE_WIFI, Config.SET_WIFI_INFORMATION);
    }

    public static void enableCurrentMobileInformation(Context context)
    {
        Config.SET_MOBILE_INFORMATION = true;
        SharedPreferencesSettings.setPreferences(context, PREFERENCE_MOBILE, Config.SET_MOBILE_INFORMATION);
    }

    public static void disableCurrentMobileInformation(Context context)
    {
        Config.SET_MOBILE_INFORMATION = false;
        SharedPreferencesSettings.setPreferences(context, PREFERENCE_MOBILE, Config.SET_MOBILE_INFORMATION);
    }

    public static void disableCurrentBattyInformation(Context context)
    {
        Config.SET_BATTY_INFORMATION = false;
        SharedPreferencesSettings.setPreferences(context, PREFERENCE_POWER, Config.SET_BATTY_INFORMATION);
    }

    public static void cleanPreference(Context context)
    {
        disableCurrentAutoUpload(context);
        disableCurrentWifiInformation(context);
        disableCurrentMobileInformation(context);
        disableCurrentBattyInformation(context);
        CloudServiceManager.stopCloudUpload(context);
    }

    /**
     * Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns the last
     * battery intent without installing a listener. An unknown status counts as not charging.
     */
    public static boolean getBatteryStatus(Context context)
    {
        Intent batteryInfoIntent = context.getApplicationContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
        return isCharging;
    }

    /**
     * Checks in order: a user with a non-empty id, the auto-upload switch, getCurrentNetEnable,
     * then getCurrentBattyEnable. The first check that fails returns false, and the later ones are
     * not evaluated.
     */
    public static boolean isCanUpload(Context context)
    {
        User.Info info = User.create(context).getInfo();
        if(info == null || info.userId.equals("")) return false;
        if (getCurrentAutoUpload(context))
        {
            if (getCurrentNetEnable(context))
            {
                if (getCurrentBattyEnable(context))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getAndroidID(Context context)
    {
        return Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
    }

    /**
     * Returns the stored user's token, or "" when there is no user info.
     */
    public static String loadLocalKey(Context context)
    {
    	User.Info info = User.create(context).getInfo();
        if (info != null)
        {
            return info.token;
        }
        return "";
    }

    /**
     * Formats epoch milliseconds as yyyy-MM-dd in the device's default time zone, so the same
     * token can map to different days on devices in different zones.
     */
    public static String getDateByTimeToken(long token)
    {
        String dateFormat = "yyyy-MM-dd";
        SimpleDateFormat df = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        Date date = new Date(token);
        return df.format(date);
    }

    /**
     * Joins Build.MODEL, DEVICE, DISPLAY and VERSION.RELEASE with '|' separators.
     */
    public static String getOSVersion()
    {
        return "" + Build.MODEL + "|" + Build.DEVICE + "|" + Build.DISPLAY + "|" + Build.VERSION.RELEASE;
    }

    /**
     * TelephonyManager.getDeviceId can return null. That case becomes "", so a successful call
     * returns a non-null string.
     */
    public static String getDeviceID(Context context)
    {
        TelephonyManager telephonyManager= (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        if (imei == null) {
            imei = "";
        }
        return imei;
    }

    public static void saveUserUploadedPicture(Context context, int count)
    {
        SharedPreferencesSettings.setPreferences(context, PICTURE_COUNT, count);
    }

    public static void saveUserUploadedAlbum(Context context, int count)
    {
        SharedPreferencesSettings.setPreferences(context, ALBUM_COUNT, count);
    }

    public static boolean isLogin(Context contxt)
    {
        return User.create(contxt).isLogin();
    }

    /**
     * True when more than 30 minutes (30 * 60 * 1000 = 1800000 ms) have passed since the stored
     * time; with nothing stored, the default 0 makes it true. Example: a stored time 1000000 ms
     * ago gives false, and one 2000000 ms ago gives true.
     */
    public static boolean isTimeForUpload(Context context)
    {
        long lastestUploadTime = SharedPreferencesSettings.getPreferences(context, LASTEST_UPLOAD_TIME, 0L);
        if (System.currentTimeMillis() - lastestUploadTime > 30 * 60 * 1000)
        {
            return true;
        }
        return false;
    }
}
