/*
 * Keeps settings as key/value strings in a private properties file. Every read and write takes an
 * exclusive lock on a separate lock file, so other processes do not interleave with it. The typed
 * getters and setters convert values to and from strings. Each setter reads the whole file,
 * changes one key and rewrites the whole file. The two bundle readers collect the login fields and
 * the upload switches from a single load.
 */
package org.renbenix.cloudshare.support;

import android.content.Context;

import com.renbenix.Camera360Lib.log.GLogger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Properties;

public class SharedPreferencesSettings {

    /**
     * Guards only cleanPreference; the file methods below serialize on the class, and with other
     * processes through the file lock.
     */
    private static final Object LOCK = new Object();

    public static void cleanPreference(Context context) {
        synchronized (LOCK) {
            HelperConsole.cleanPreference(context);
        }
    }

    /**
     * An empty string is stored rather than the key being removed, so getPreferencesForLogin still
     * reports hasExtraData as true afterwards.
     */
    public static void clearBeforeUserInfo(Context context) {
        saveProperties(context, "user_extradata", "");
    }

    /**
     * defValue is returned only when the key is absent; a stored value that is not a decimal int,
     * such as the empty string, makes Integer.parseInt throw NumberFormatException.
     */
    public static int getPreferences(final Context context, final String key, final int defValue) {
        String val = getProperties(context, key);
        if (val == null)
            return defValue;
        return Integer.parseInt(val);
    }

    public static long getPreferences(final Context context, final String key, final long defValue) {
        String val = getProperties(context, key);
        if (val == null)
            return defValue;
        return Long.parseLong(val);
    }

    public static String getPreferences(final Context context, final String key, final String defValue) {
        String val = getProperties(context, key);
        if (val == null)
            return defValue;
        return val;
    }

    /**
     * Boolean.parseBoolean yields true only for "true" in any letter case, so any other stored
     * text reads as false rather than as defValue.
     */
    public static boolean getPreferences(final Context context, final String key, final boolean defValue) {
        String val = getProperties(context, key);
        if (val == null)
            return defValue;
        return Boolean.parseBoolean(val);
    }

    public static HashMap<String, String> getPreferencesForLogin(Context context) {
        HashMap<String, String> map = new HashMap<String, String>();
        Properties p = getProperties(context);
        // Presence is tested on the raw lookup, so a key holding "" (as clearBeforeUserInfo writes
        // it) still counts as present.
        boolean hasExtraData = p.getProperty("user_extradata") != null;
        String userId = p.getProperty("camera_user_id", "");
        String expire = p.getProperty("user_expire");
        String pwd = p.getProperty("local_key", "");
        String email = p.getProperty("user_name", "");
        String extraData = p.getProperty("user_extradata", "");

        map.put("userId", userId);
        // expire has no default, so the map holds null under "expire" when that key was never
        // saved.
        map.put("expire", expire);
        map.put("pwd", pwd);
        map.put("email", email);
        map.put("extraData", extraData);
        map.put("hasExtraData", String.valueOf(hasExtraData));
        return map;
    }

    public static HashMap<String, Boolean> getPreferencesForUploadSetting(Context context) {
        HashMap<String, Boolean> map = new HashMap<String, Boolean>();
        Properties p = getProperties(context);
        // Each switch reads as false when its key is missing, and as true only for "true" in any
        // letter case.
        String mwifi = p.getProperty("preference_wifi");
        boolean wifi = false;
        if (mwifi != null) {
            wifi = Boolean.parseBoolean(mwifi);
        }
        String mwg = p.getProperty("preference_mobile");
        boolean threeg = false;
        if (mwg != null) {
            threeg = Boolean.parseBoolean(mwg);
        }

        String chargingS = p.getProperty("preference_power");
        boolean onlyCharging = false;
        if (chargingS != null) {
            onlyCharging = Boolean.parseBoolean(chargingS);
        }
        String valveS = p.getProperty("preference_upload");
        boolean valve = false;
        if (valveS != null) {
            valve = Boolean.parseBoolean(valveS);
        }

        map.put("wifi", wifi);
        map.put("threeg", threeg);
        map.put("onlyCharging", onlyCharging);
        map.put("valve", valve);
        return map;
    }

    private static String getProperties(final Context context, final String key) {
        return getProperties(context).getProperty(key);
    }

    // The file lock keeps other processes out; threads of this one take turns here, as a second
    // lock on the file from the same process throws OverlappingFileLockException.
    private static synchronized Properties getProperties(final Context context) {
        Properties p = new Properties();
        FileOutputStream foslock = null;
        FileInputStream in = null;
        FileLock lock = null;
        try {
            // Opening the lock file in private mode truncates it; its content is never used, and
            // it serves only as the channel for an exclusive lock that blocks until any other
            // holder releases it.
            foslock = context.openFileOutput("cloudlock.txt",
                    Context.MODE_PRIVATE);
            FileChannel channel = foslock.getChannel();
            lock = channel.lock();

            in = context.openFileInput("cloud.properties");
            p.load(in);
        } catch (final FileNotFoundException e1) {

            // On a first run cloud.properties does not exist yet, so the warning is logged and an
            // empty Properties is returned, which makes every getter fall back to its default.
            GLogger.w("System.err", e1.getMessage());
        } catch (final IOException e) {
        } finally {
            // Any other IOException is dropped, so p may hold only the entries loaded before the
            // failure.
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (foslock != null) {
                try {
                    foslock.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return p;
    }

    private static synchronized void saveProperties(final Context context, final String key,
                                       final String value) {
        // The file must be read first because the save below rewrites it from scratch. The class
        // monitor is re-entrant, so the nested synchronized calls do not block, and no other
        // thread of this process can save between this read and the write.
        Properties properties = getProperties(context);
        properties.setProperty(key, value);
        saveProperties(context, properties);
    }

    private static synchronized void saveProperties(final Context context, final Properties properties) {
        FileLock lock = null;
        FileOutputStream out = null;
        FileOutputStream fis = null;

        try {
            out = context.openFileOutput("cloudlock.txt",
                    Context.MODE_PRIVATE);
            FileChannel channel = out.getChannel();
            lock = channel.lock();

            // Private mode truncates the file, so only what properties holds now survives; a
            // Properties object lacking a key drops that key from the file.
            fis = context.openFileOutput("cloud.properties", Context.MODE_PRIVATE);
            // The header line carries the current time in milliseconds, and Properties.load skips
            // it as a comment.
            properties
                    .store(fis, "saveFreePuzzlePic prop " + System.currentTimeMillis());

        } catch (IOException e) {
        } finally {
            // A failed write is ignored; if it fails after truncation, the file may be left empty
            // or partly written.
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void setPreferences(final Context context, final String key, int value) {
        saveProperties(context, key, String.valueOf(value));
    }

    public static void setPreferences(final Context context, final String key, long value) {
        saveProperties(context, key, String.valueOf(value));
    }

    public static void setPreferences(final Context context, final String key, String value) {
        saveProperties(context, key, value);
    }

    public static void setPreferences(final Context context, final String key, boolean value) {
        saveProperties(context, key, String.valueOf(value));
    }

    /**
     * Loading, editing and saving happen under a single hold of the class monitor, so no other
     * setter of this process can run between the read and the write. The Wi-Fi value goes to
     * HelperConsole and is not stored here.
     */
    public static synchronized void setPreferencesForUploadSetting(Context context, String mwifi, boolean isCharging, boolean valve) {
        HelperConsole.setNetShowStatus(mwifi,context);
        Properties p = getProperties(context);
        // The Config flags change before the save, so they keep the new values even if the write
        // fails.
        Config.SET_BATTY_INFORMATION = isCharging;
        p.setProperty("preference_power", String.valueOf(isCharging));
        Config.SET_AUTO_UPLOAD = valve;
        p.setProperty("preference_upload", String.valueOf(valve));
        saveProperties(context, p);
    }
}
