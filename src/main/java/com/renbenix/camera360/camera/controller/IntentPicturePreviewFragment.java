/*
 * Turns the picture preview into the result step of a capture intent. The save button becomes a
 * use button, and editing, sharing and the seek bar are switched off. Saving hands the image back
 * to the caller and finishes the activity. saveAndFinish writes a JPEG to the caller's
 * EXTRA_OUTPUT uri when one is given, and otherwise returns a re-decoded bitmap in the "data"
 * extra. Either way the result is stored through IntentBufferDataManager. The shared settings
 * model is swapped to the intent variant on resume and back to the default on pause.
 */
package com.renbenix.camera360.camera.controller;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbenix.camera360.camera.activity.IntentBufferDataManager;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.businessPrefSetting.IntentCameraBusinessSettingModel;
import com.renbenix.camera360.camera.event.HidePicturePreviewEvent;
import com.renbenix.camera360.camera.event.ShowPicturePreviewEvent;
import com.renbenix.camera360.camera.view.PicturePreviewView;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.lib.image.ImageUtil;
import com.renbenix.Camera360Lib.log.GLogger;

import java.io.IOException;
import java.io.OutputStream;

import mineRio.Android.Camera360.R;

public class IntentPicturePreviewFragment extends PicturePreviewFragment {

    private static final String TAG = "IntentPicturePreviewFragment";

    private PicturePreviewView picturePreviewView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GLogger.i(TAG, "onCreateView");
        // The base view is cast to PicturePreviewView, and the reference is kept for
        // showPicturePreviewFragment.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        picturePreviewView = (PicturePreviewView) view;
        picturePreviewView.getSaveButton().setText(R.string.str_picture_preview_use);
        picturePreviewView.showEditBtn(false);
        return picturePreviewView;
    }

    @Override
    protected boolean hideSeekBar(int cameraId, PictureInfo info) {
        return true;
    }

    @Override
    protected boolean canShare() {
        return false;
    }

    @Override
    public void onPause() {
        GLogger.i(TAG, "onPause");
        CameraBusinessSettingModel.setInstance(new CameraBusinessSettingModel());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        GLogger.i(TAG, "onResume");
        CameraBusinessSettingModel.setInstance(new IntentCameraBusinessSettingModel());
    }

    @Override
    public void save(Bitmap returnBitmap, Bitmap saveBitmap) {
        GLogger.i(TAG, "use");

        saveAndFinish(saveBitmap);

        getPicturePreviewModel().save(getActivity(), getCurPictureInfo(),
                getCurPictureData(), saveBitmap, null);
        recycleCurPictureData();
        HidePicturePreviewEvent hidePicturePreviewEvent = new HidePicturePreviewEvent();
        hidePicturePreviewEvent.setFromTag(getActivity().getClass().getSimpleName());
        PGEventBus.getInstance().post(hidePicturePreviewEvent);
    }

    protected void saveAndFinish(Bitmap bitmap) {
        Intent intent = getActivity().getIntent();
        // Without a launching intent, the activity finishes and no result is stored.
        if (intent == null) {
            getActivity().finish();
            return;
        }

        // Follows the MediaStore capture convention: with no EXTRA_OUTPUT the image travels back
        // in the "data" extra, and with one it is written to that uri.
        Uri saveUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        Intent result = new Intent();

        if (saveUri == null) {
            if (bitmap != null) {
                // The bitmap is turned into bytes and re-decoded through makeBitmap with a limit
                // of 50 * 1024 = 51200 before it goes into the extra. A null bitmap yields
                // RESULT_CANCELED.
                byte[] bytes = ImageUtil.Bitmap2Bytes(bitmap);
                bitmap = ImageUtil.makeBitmap(bytes, 50 * 1024);
                result.putExtra("data", bitmap);
                IntentBufferDataManager.get().setIntent(Activity.RESULT_OK, result);
            } else {
                IntentBufferDataManager.get().setIntent(Activity.RESULT_CANCELED, result);
            }

            getActivity().finish();
            return;
        }
        // The JPEG is written at quality 75, and the result carries no "data" extra. An
        // IOException from opening or closing the stream, or a null bitmap, gives RESULT_CANCELED.
        if (bitmap != null) {
            OutputStream outputStream = null;
            ContentResolver cr = getActivity().getContentResolver();
            try {
                outputStream = cr.openOutputStream(saveUri);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
                outputStream.close();
                IntentBufferDataManager.get().setIntent(Activity.RESULT_OK, result);
            } catch (IOException ex) {
                IntentBufferDataManager.get().setIntent(Activity.RESULT_CANCELED, result);
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            IntentBufferDataManager.get().setIntent(Activity.RESULT_CANCELED, result);
        }
        // Reached for both the OK and the cancelled outcomes.
        getActivity().finish();
    }

    /**
     * After the base shows the preview, the second sub-preview image is hidden when the camera
     * mode is the same key that IntentPGCameraFragment maps to the easy model. The edit button is
     * hidden again on every show, not only when the view is created.
     */
    @Override
    public void showPicturePreviewFragment(ShowPicturePreviewEvent showPicturePreviewEvent) {
        GLogger.i(TAG, "onEvent ShowPicturePreviewEvent");
        super.showPicturePreviewFragment(showPicturePreviewEvent);
        if (CameraBusinessSettingModel.instance().getCameraMode().equals("c0d064951ba5413391b702dcc44580f0")) {
            getPicturePreviewView().hideSubPreviewImage2();
        }
        picturePreviewView.showEditBtn(false);
    }
}
