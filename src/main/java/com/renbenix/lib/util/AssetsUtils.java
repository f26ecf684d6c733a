/*
 * Copies single asset files out of the APK into app-private storage or any File, and reads whole
 * assets as bytes or UTF-8 text. The copy methods share one pattern: make sure the destination's
 * parent folder exists, open the asset with ACCESS_BUFFER, move the data through an 8192-byte
 * buffer, flush, then close the output before the input in a finally block. The read methods
 * either hand the stream to FileUtils.getStreamData or loop over read() themselves. The W text
 * variant returns an empty string on failure instead of throwing.
 */
package com.renbenix.lib.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.renbenix.Camera360Lib.log.GLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsUtils {
    private static final int BUFFER_SIZE = 8192;
    private static final String TAG = AssetsUtils.class.getSimpleName();

    /**
     * assetFolder is opened as one asset stream, not walked as a folder. The only IOException that
     * reaches the caller is a failure to create the destination's parent folder, because errors
     * during the copy are caught and printed.
     */
    public static void copyAssetsToDataFiles(Context context, final String assetFolder, final String DesFilesFolder) throws IOException {
        AssetManager assets = context.getAssets();
        InputStream is = null;
        OutputStream os = null;
        File desFile = null;
        // openFileOutput takes only a bare file name, so a destination containing '/' is resolved
        // against getFilesDir instead. For example, "models/a.bin" becomes filesDir/models/a.bin,
        // with models created first.
        boolean desFileContainSubFolder = (DesFilesFolder.indexOf('/') != -1);
        if (desFileContainSubFolder) {
            desFile = new File(context.getFilesDir().getAbsolutePath() + File.separator + DesFilesFolder);
            File folder = desFile.getParentFile();
            if (!FileUtils.checkFolder(folder)) {
                throw new IOException("Create Folder(" + folder.getAbsolutePath() + ") Failed!");
            }
        }
        try {
            GLogger.i("Test", "Copy files from:" + assetFolder + " to:" + DesFilesFolder);
            is = new BufferedInputStream(assets.open(assetFolder, AssetManager.ACCESS_BUFFER));
            if (desFileContainSubFolder) {
                os = new BufferedOutputStream(new FileOutputStream(desFile));
            } else {
                os = new BufferedOutputStream(context.openFileOutput(DesFilesFolder, Context.MODE_PRIVATE));
            }
            byte[] buffer = new byte[BUFFER_SIZE];
            int count = 0;
            // read returns the number of bytes it actually filled, so only that many are written;
            // the last chunk is usually shorter than 8192.
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.close(os);
            FileUtils.close(is);
        }
    }

    public static byte[] getAssetsFileData(Context context, String assetFile) throws IOException {
        AssetManager assets = context.getAssets();
        InputStream is = null;
        try {
            is = new BufferedInputStream(assets.open(assetFile, AssetManager.ACCESS_BUFFER));
            return FileUtils.getStreamData(is);
        } finally {
            FileUtils.close(is);
        }
    }

    /**
     * fileTo may be anywhere. A parent of null, as with a bare relative name, skips folder
     * creation. Copy errors are logged through GLogger and not rethrown.
     */
    public static void copyAssetsFileTo(Context context, String assetFilePath, File fileTo) throws IOException {
        GLogger.i(TAG, "copy from asserts: " + assetFilePath + " to: " + fileTo.getAbsolutePath());
        AssetManager assets = context.getAssets();
        InputStream is = null;
        OutputStream os = null;
        File parent = fileTo.getParentFile();
        if (parent != null && !FileUtils.checkFolder(parent)) {
            throw new IOException("Create Folder(" + parent.getAbsolutePath() + ") Failed!");
        }
        try {
            is = new BufferedInputStream(assets.open(assetFilePath, AssetManager.ACCESS_BUFFER));
            os = new BufferedOutputStream(new FileOutputStream(fileTo));
            byte[] buffer = new byte[BUFFER_SIZE];
            int count = 0;
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
            os.flush();
        } catch (Exception e) {
            GLogger.e(TAG, e);
        } finally {
            FileUtils.close(os);
            FileUtils.close(is);
        }
    }

    /**
     * Reads all bytes first and decodes them in one pass. A missing asset propagates as
     * IOException.
     */
    public static String getAssetsFileContent(Context context, String assetFile) throws IOException {
        byte[] data = getAssetsFileData(context, assetFile);
        return new String(data, "UTF-8");
    }


    /**
     * Returns an empty string when the asset cannot be opened or read, so a caller cannot tell a
     * failure from an empty asset.
     */
    public static String getAssetsFileContentW(Context context, String assetFile) {
        StringBuffer stringBuffer = new StringBuffer();
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(assetFile);
            // a zero-length buffer would make read() return 0 forever
            int available = inputStream.available();
            // available() sizes the buffer so a typical asset is read in one pass; when it reports
            // 0, the fixed 8192 bytes are used.
            byte[] bytes = new byte[available > 0 ? available : BUFFER_SIZE];
            int len = -1;
            while ((len = inputStream.read(bytes)) != -1) {
                stringBuffer.append(new String(bytes, 0, len, "UTF-8"));
            }
            inputStream.close();
        } catch (IOException e) {
            GLogger.e(TAG, e);
            return "";
        } finally {
            Util.closeSilently(inputStream);
        }
        return stringBuffer.toString();
    }
}
