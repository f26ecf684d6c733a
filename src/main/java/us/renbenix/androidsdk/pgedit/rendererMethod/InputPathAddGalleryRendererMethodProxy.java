/*
 * Extends the path-based renderer output so that the written JPEG is also registered with the
 * device gallery, using the caller's taken time and Context, and falls back to a media-scanner
 * broadcast.
 */
package us.renbenix.androidsdk.pgedit.rendererMethod;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renbenix.camera360.cloud.cropImage.ImageManager;

import java.io.File;

public class InputPathAddGalleryRendererMethodProxy extends InputPathRendererMethodProxy {
    private Context mContext;
    private long mTakenTime;

    public void setTakenTime(long takenTime) {
        this.mTakenTime = takenTime;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    @Override
    public void outputResources() {
        // The listener's success or fail callback fires inside this call, before the gallery step
        // below, and the gallery step runs whatever that outcome was; mContext must already be set
        // because it is dereferenced without a check.
        super.outputResources();

        //add to gallery
        if (ImageManager.addImage(mContext.getContentResolver(), mDstPath, mTakenTime, "image/jpeg",
                0, new File(mDstPath), null) == null) {
            // A null result from ImageManager.addImage means the image was not inserted, so the
            // file is handed to the media scanner instead, but only when it actually exists on
            // disk.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(mDstPath);
            if (f.exists()) {
                intent.setData(Uri.fromFile(f));
                mContext.sendBroadcast(intent);
            }
        }
    }
}
