/*
 * Saves or returns a captured picture, then always finishes the host activity. If there is no
 * launching intent, nothing is saved. If the intent has no EXTRA_OUTPUT uri, a reduced copy of the
 * bitmap goes out in a broadcast's "data" extra. If there is a uri, the bitmap is written there as
 * JPEG and a broadcast with no extras is sent.
 */
package com.renbenix.camera360.camera.controller;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.renbenix.lib.image.ImageUtil;
import com.renbenix.Camera360Lib.log.GLogger;

import java.io.IOException;
import java.io.OutputStream;

public class MiKeyPicturePreviewFragment extends IntentPicturePreviewFragment {



    @Override
    protected void saveAndFinish(Bitmap inBitmap) {
        Intent intent = getActivity().getIntent();
        if (intent == null) {
            getActivity().finish();
            return;
        }
        // A null uri means the caller gave no output target, so the image travels inside the
        // broadcast instead of through a file.
        Uri uri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        Intent miIntent = new Intent("com.renbenix.camera360.IMAGE_CAPTURE_RET");

        if (uri == null) {
            if (inBitmap != null) {
                // The bitmap is encoded to bytes and passed to ImageUtil.makeBitmap with a limit
                // of 50 * 1024. With a null bitmap, no broadcast is sent at all.
                miIntent.putExtra("data", ImageUtil.makeBitmap(ImageUtil.Bitmap2Bytes(inBitmap), 50 * 1024));
                getActivity().sendBroadcast(miIntent);
            }
            getActivity().finish();
            return;
        }

        if (inBitmap != null) {
            OutputStream outputStream = null;
            ContentResolver cr = getActivity().getContentResolver();
            try {
                outputStream = cr.openOutputStream(uri);
                // Quality 75 on the 0–100 JPEG scale.
                inBitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
                outputStream.close();

                // The broadcast is sent only after the write and close succeed. On an IOException
                // it is skipped, but the activity still finishes below.
                getActivity().sendBroadcast(miIntent);
            } catch (IOException ex) {
                GLogger.e("MiKeyPicturePreviewFragment", ex);
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        getActivity().finish();
    }
}
