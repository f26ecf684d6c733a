/*
 * Handles intents one at a time on a background worker thread, for two actions. One action deletes
 * a list of files. The other records received image files in the app's photo table and in the
 * system MediaStore, then writes a sandbox thumbnail for each. Recording gives every existing file
 * a consecutive millisecond token, stored as tokenMillis and DATE_TAKEN, and a second pass
 * rebuilds the same tokens to name the thumbnails.
 */
package com.renbenix.camera360.nearbytransfer;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.gallery.data.model.C360Photo;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxModel;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.image.BitmapUtils;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NbtfService extends IntentService {

    private static final String TAG = NbtfService.class.getSimpleName();

    public static final String ACTION_DELETE_FILES = "intent_delete_files";
    public static final String ACTION_INSERT_TO_C360PhotoDB = "intent_insert_files";

    public static final String EXTRA_FILE_LIST = "files";

    public NbtfService() {
        super("NbtfService");
    }

    /**
     * Builds a thumbnail sized by a quarter of the absolute width and saves it at the sandbox
     * thumb path derived from token. A failed decode leaves bitmap null, and then nothing is
     * written.
     */
    private void thumb(File file, long token) {
        int thumbSize = UIContants.getAbsoluteWidth() / 4;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtils.makeThumbnail(file.getAbsolutePath(), thumbSize, 0);
        } catch (NullPointerException npe) {
            PGLog.i(TAG, "thumb file fail : " + file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String sandboxThumbPath = SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.thumb, token);
        File thumbFile = new File(sandboxThumbPath).getParentFile();
        // Saving also needs FileUtils.checkFolder to accept the thumbnail's parent folder.
        if (bitmap != null && FileUtils.checkFolder(thumbFile)) {
            SandBoxModel.saveBitmapToSandBox(sandboxThumbPath, bitmap, SandBoxConstants.SAND_BOX_PREVIEW_QULITY);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PGLog.i(TAG, "onHandleIntent = " + intent.getAction());
        String action = intent.getAction();
        if (TextUtils.equals(action, ACTION_DELETE_FILES)) {
            List<String> files = intent.getStringArrayListExtra(EXTRA_FILE_LIST);
            // A missing list is ignored. Each deletion is wrapped, so one failing path does not
            // stop the rest.
            if (files != null) {
                for (String path : files) {
                    try {
                        PGLog.i(TAG, "onHandleIntent delete file = " + path);
                        File file = new File(path);
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (TextUtils.equals(action, ACTION_INSERT_TO_C360PhotoDB)) {
            List<String> files = intent.getStringArrayListExtra(EXTRA_FILE_LIST);
            ContentResolver contentResolver = getContentResolver();
            List<ContentValues> cValues = new ArrayList<ContentValues>(files.size());
            List<ContentValues> mValues = new ArrayList<ContentValues>(files.size());
            // Token base: each existing file increments it before use, so tokens are consecutive
            // and greater than the start time.
            long offset = System.currentTimeMillis();
            String path;
            for (String p : files) {
                path = p;
                File file = new File(path);
                if (!file.exists()) {
                    continue;
                }

                BitmapFactory.Options o = new BitmapFactory.Options();
                // Reads only the image bounds, without allocating pixels, to fill the width and
                // height columns.
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, o);

                offset++;
                ContentValues cv = new ContentValues();
                cv.put("width", o.outWidth);
                cv.put("height", o.outHeight);
                cv.put("effectPhotoSavePath", path);
                cv.put("tokenMillis", offset);
                cv.put("projectState", "finished");
                cValues.add(cv);

                ContentValues mv = new ContentValues();
                mv.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
                mv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                mv.put(MediaStore.Images.Media.SIZE, file.length());
                mv.put(MediaStore.Images.Media.DATE_TAKEN, offset);
                mv.put(MediaStore.Images.Media.DATA, path);
                mv.put(MediaStore.Images.Media.TITLE, path);
                mValues.add(mv);
            }
            PGLog.i(TAG, "begin insert bulk");
            // Each table is filled with one bulkInsert; the logged counts are what the providers
            // report back.
            int sizeC = contentResolver.bulkInsert(C360Photo.CONTENT_URI, cValues.toArray(new ContentValues[cValues.size()]));
            int sizeS = contentResolver.bulkInsert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mValues.toArray(new ContentValues[mValues.size()]));
            PGLog.i(TAG, "end insert bulk sizeC = " + sizeC + " sizeS = " + sizeS);

            // Rewinds to the token base. With base 1000 and three existing files, offset ends at
            // 1003, so this gives 1000 and the loop below reuses 1001, 1002 and 1003. These match
            // the inserted rows as long as the same files still exist.
            long tokenMillis = offset - cValues.size();
            for (String p : files) {
                path = p;
                File file = new File(path);
                if (!file.exists()) {
                    continue;
                }
                ++tokenMillis;
                thumb(file, tokenMillis);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PGLog.i(TAG, "onStartCommand action = " + intent.getAction());
        super.onStartCommand(intent, flags, startId);
        // Asks the system to redeliver the intent if the process dies before onHandleIntent
        // finishes.
        return START_REDELIVER_INTENT;
    }
}
