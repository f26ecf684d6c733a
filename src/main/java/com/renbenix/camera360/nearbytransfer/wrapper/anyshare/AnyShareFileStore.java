/*
 * Supplies the nearby-transfer library with storage locations under a NearbyTransfer folder inside
 * the camera's picture save path. The constructor builds the whole tree once: temp and thumbnail
 * folders marked with .nomedia, plus apps, pictures, audios, videos, files and contacts folders,
 * and then hands the temp folder to FileUtils.deleteFile. Later calls only resolve paths against
 * fields set there. The temp and thumbnail getters recreate their own folder if it is gone, while
 * per-type folders are returned without being created.
 */
package com.renbenix.camera360.nearbytransfer.wrapper.anyshare;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.channel.base.IRemoteFileStore;
import com.lenovo.content.base.ContentType;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

public class AnyShareFileStore implements IRemoteFileStore {
    public final static String NEAR_PIC_FILE_NAME = "NearbyTransfer";
    private final static String DIR_EXTERNAL_TEMP = ".tmp/";
    private final static String DIR_EXTERNAL_THUMBNAIL = ".thumbnails/";
    private final static String DIR_EXTERNAL_APP = "apps/";
    private final static String DIR_EXTERNAL_VIDEO = "videos/";
    private final static String DIR_EXTERNAL_PICTURE = "pictures/";
    private final static String DIR_EXTERNAL_MUSIC = "audios/";
    public final static String DIR_EXTERNAL_FILE = "files/";
    private final static String DIR_EXTERNAL_CONTACT = "contacts/";
    private final static String TAG = "RemoteFileStore";

    private File mSdcardRootDir;
    private File mExternalTempDir;
    private File mExternalThumbnailDir;
    private File mExternalAppRootDir;
    private Context mContext;

    public AnyShareFileStore(Context context) {
        mContext = context;
        initAppDirs();
    }

    /**
     * Runs last in initAppDirs, after the temp folder and its .nomedia exist; getExternalTempDir
     * recreates the folder if the delete removed it.
     */
    private void gc() {
        File temp = getExternalTempDir();
        FileUtils.deleteFile(temp);
    }

    private void initAppDirs() {
        // The root path is built by plain string concatenation, so the save path must end with a
        // separator: "/sdcard/DCIM/" gives "/sdcard/DCIM/NearbyTransfer", while "/sdcard/DCIM"
        // would give "/sdcard/DCIMNearbyTransfer".
        mExternalAppRootDir =new File(
                CameraBusinessSettingModel.instance().getPictureSavePath() + NEAR_PIC_FILE_NAME);

        if (!mExternalAppRootDir.exists()) {
            mExternalAppRootDir.mkdirs();
        }

        mExternalTempDir = new File(mExternalAppRootDir, DIR_EXTERNAL_TEMP);
        if (!mExternalTempDir.exists()) {
            mExternalTempDir.mkdirs();
        }
        // first create nomedia file.
        try {
            // A .nomedia file tells the Android media scanner to skip this folder.
            File nomedia = new File(mExternalTempDir, ".nomedia");
            if (!nomedia.exists()) {
                nomedia.createNewFile();
            }
        } catch (IOException e) {
            //nothing
        }

        mExternalThumbnailDir = new File(mExternalAppRootDir, DIR_EXTERNAL_THUMBNAIL);
        if (!mExternalThumbnailDir.exists()) {
            mExternalThumbnailDir.mkdirs();
        }
        // first create nomedia file.
        try {
            File nomedia = new File(mExternalThumbnailDir, ".nomedia");
            if (!nomedia.exists()) {
                nomedia.createNewFile();
            }
        } catch (IOException e) {
            //nothing
        }
        File app = new File(mExternalAppRootDir, DIR_EXTERNAL_APP);
        if (!app.exists()) {
            app.mkdirs();
        }
        File picture = new File(mExternalAppRootDir, DIR_EXTERNAL_PICTURE);
        if (!picture.exists()) {
            picture.mkdirs();
        }
        File audios = new File(mExternalAppRootDir, DIR_EXTERNAL_MUSIC);
        if (!audios.exists()) {
            audios.mkdirs();
        }
        File videos = new File(mExternalAppRootDir, DIR_EXTERNAL_VIDEO);
        if (!videos.exists()) {
            videos.mkdirs();
        }
        File files = new File(mExternalAppRootDir, DIR_EXTERNAL_FILE);
        if (!files.exists()) {
            files.mkdirs();
        }
        File contacts = new File(mExternalAppRootDir, DIR_EXTERNAL_CONTACT);
        if (!contacts.exists()) {
            contacts.mkdirs();
        }

        // clear the temp dir
        gc();
    }

    @Override
    public File createTempFileName(String desiredName) {
        // A null or empty name is replaced by a random UUID with a .tmp suffix.
        if (TextUtils.isEmpty(desiredName)) {
            desiredName = UUID.randomUUID().toString() + ".tmp";
        }

        File tempDir = getExternalTempDir();
        File file = new File(tempDir, desiredName);
        // A name that resolves outside the temp folder, such as "../x" or ".", is swapped for a
        // random name rather than rejected, so the caller always gets a file inside the folder.
        if (!isInsideDir(tempDir, file)) {
            file = new File(tempDir, UUID.randomUUID().toString() + ".tmp");
        }
        return file;
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            // The trailing separator stops sibling folders from matching by prefix: with base
            // "/r/.tmp", "/r/.tmpx/a" fails and "/r/.tmp/a" passes, and the folder itself fails as
            // well.
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // If a path cannot be resolved, it counts as outside, which sends the caller to its
            // fallback.
            return false;
        }
    }


    @Override
    public File getExternalStorage() {
        // Re-evaluated on every call; when shared storage is not mounted, it falls back to the
        // app's private files folder.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mSdcardRootDir = Environment.getExternalStorageDirectory();
        } else {
            mSdcardRootDir =mContext.getFilesDir();
        }
        return mSdcardRootDir;
    }

    @Override
    public File getExternalTempDir() {
        // mkdir creates only the last level and relies on the root made in initAppDirs.
        if (!mExternalTempDir.exists())
            mExternalTempDir.mkdir();
        return mExternalTempDir;
    }

    @Override
    public File getRemoteItemDir(ContentType type, String contentId) {
        // Delegates with a null trackGroup; the three-argument form ignores both trackGroup and
        // contentId.
        return getRemoteItemDir(type, null, contentId);
    }

    @Override
    public File getRemoteItemDir(ContentType type, String trackGroup, String contentId) {
        // The folder depends on type alone; FILE and any type without its own case land in files/.
        String subDir;
        switch (type) {
        case MUSIC:
            subDir = DIR_EXTERNAL_MUSIC;
            break;
        case VIDEO:
            subDir = DIR_EXTERNAL_VIDEO;
            break;
        case PHOTO:
            subDir = DIR_EXTERNAL_PICTURE;
            break;
        case APP:
            subDir = DIR_EXTERNAL_APP;
            break;
        case FILE:
            subDir = DIR_EXTERNAL_FILE;
            break;
        case CONTACT:
            subDir = DIR_EXTERNAL_CONTACT;
            break;
        default:
            subDir = DIR_EXTERNAL_FILE;
            break;
        }

        return new File(mExternalAppRootDir, subDir);
    }

    @Override
    public File getRemoteItemThumbnail(String contentId, ContentType type, String thurl) {
        String name;
        try {
            // URL-encoding thurl turns separators into escapes: contentId "42", thurl "a/b.jpg"
            // and PHOTO give "42_a%2Fb.jpg_PHOTO". contentId is not encoded, so the isInsideDir
            // check below covers it.
            name = contentId + "_" + URLEncoder.encode(thurl, "UTF-8") + "_" + type.name();
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "", e);
            return null;
        }

        File thumbnailDir = getThumbnailDir();
        File file = new File(thumbnailDir, name);
        // Unlike createTempFileName, a name that resolves outside the folder yields null here
        // instead of a replacement.
        if (!isInsideDir(thumbnailDir, file)) {
            return null;
        }
        return file;
    }

    @Override
    public File getThumbnailDir() {
        if (!mExternalThumbnailDir.exists())
            mExternalThumbnailDir.mkdir();
        return mExternalThumbnailDir;
    }

}
