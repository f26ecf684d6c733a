/*
 * Drives the photo editor for a picture opened from the Camera360 gallery or from elsewhere.
 * startEditFromCamera360 packs paths and flags into an Intent for PGEditActivity, and initIntent
 * reads them back. initPhoto then loads the shown photo, and the original if there is one, on the
 * executor, records each as a step and signals the UI through mHandler messages. On save,
 * savePhotoForChanged overwrites a Camera360 photo in place, keeping a "<path>.bat" backup to
 * restore on failure, or renders any other photo to a new sandbox file with a new database record.
 * hasOrgPath, set while loading, changes how step counts and step position 0 are read.
 */
package us.renbenix.androidsdk.pgedit.controller;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.gallery.GalleryActivity;
import com.renbenix.camera360.gallery.data.model.C360Photo;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.save.Storage;
import com.renbenix.camera360.save.processer.PhotoProcesserItem;
import com.renbenix.camera360.save.processer.PhotoProcesserUtils;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxModel;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.image.BitmapUtils;
import com.renbenix.lib.image.Exif;
import com.renbenix.lib.image.PGExifInfo;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.renbenix.richpicture.AudioInfo;
import org.renbenix.richpicture.RichPictureInterface;

import us.renbenix.androidsdk.pgedit.PGEditActivity;
import us.renbenix.androidsdk.pgedit.PGEditConstants;
import us.renbenix.androidsdk.pgedit.PGEditCountManager;
import us.renbenix.androidsdk.pgedit.PGEditSharedPreferences;
import us.renbenix.androidsdk.pgedit.PGEditTools;
import us.renbenix.androidsdk.pgedit.bean.MakePhotoBean;
import us.renbenix.androidsdk.pgedit.rendererMethod.BaseRendererMethod;
import us.renbenix.androidsdk.pgedit.rendererMethod.InputPathAddGalleryRendererMethodProxy;
import us.renbenix.androidsdk.pgedit.rendererMethod.MakePhotoProcess;
import us.renbenix.androidsdk.pgedit.view.PGEditFirstBackTipView;

public class PGEditCamera360Controller extends PGEditController {

    /**
     * Set only after the original bitmap is decoded and stored as a step; when true, position 0 in
     * the step list is read as the original, and two entries (not one) are treated as the starting
     * state.
     */
    protected boolean hasOrgPath;
    // for C360 photo
    private boolean isShowOrg;
    /**
     * Both are optional and come from the intent. When sharePath decodes, that image is shown
     * instead of decoding mPhotoPath at the size limit; orgPath is the original offered for
     * comparison and is the target when the backup is promoted after a save.
     */
    private String orgPath, sharePath;
    private PGEditFirstBackTipView mFirstBackTipView;
    private ViewGroup mRootView;
    private boolean isCamera360Photo;
    /**
     * Gallery page index, carried through the save message's arg1 so the gallery reopens on the
     * same photo.
     */
    private int index;

    /**
     * A null orgPath or sharePath is left out of the intent, so getStringExtra in initIntent
     * yields null for it; entry_type is always sent as 1.
     */
    public static void startEditFromCamera360(final String photoPath, String orgPath, String sharePath, final Activity activity, boolean is360Photo, boolean isShowOrg, int index) {
        Intent intent = new Intent(activity, PGEditActivity.class);
        intent.putExtra("photo_path", photoPath);
        if (orgPath != null) {
            intent.putExtra("org_path", orgPath);
        }
        if (sharePath != null) {
            intent.putExtra("share_path", sharePath);
        }
        intent.putExtra("is_camera360", is360Photo);
        intent.putExtra("is_show_org", isShowOrg);
        intent.putExtra("index", index);
        intent.putExtra("entry_type", 1);

        activity.startActivity(intent);
    }

    @Override
    protected void initIntent() {
        mPhotoPath = mActivity.getIntent().getStringExtra("photo_path");
        isCamera360Photo = mActivity.getIntent().getBooleanExtra("is_camera360", false);
        orgPath = mActivity.getIntent().getStringExtra("org_path");
        sharePath = mActivity.getIntent().getStringExtra("share_path");
        isShowOrg = mActivity.getIntent().getBooleanExtra("is_show_org", true);
        index = mActivity.getIntent().getIntExtra("index", 0);
        // If the key was never stored the default is -2, which any image with known bounds
        // exceeds, so the scale-down toast is then shown for Camera360 photos.
        int maxTextureSize = PGCameraPreferences.get().getInt("key_max_texture_size", -2);
        if (isCamera360Photo) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decode fills outWidth and outHeight without allocating pixels; the
            // larger side is compared against the texture limit.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mPhotoPath, options);
            if (Math.max(options.outHeight, options.outWidth) > maxTextureSize) {
                Toast toast = Toast.makeText(mContext,
                        PGEditTools.getString(mContext, "pg_sdk_edit_effect_scale_size"),
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    @Override
    protected void initPhoto() {
        // Runs off the UI thread; each outcome reaches the UI only through mHandler messages, and
        // the order is first-show photo, then compare photo.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // A decoded share image is registered as the first step by path, paired with
                // mPhotoPath; the result of this saveStep is not checked.
                if (sharePath != null) {
                    bitmap = BitmapFactory.decodeFile(sharePath);
                    if (bitmap != null) {
                        mStepManager.saveStep(sharePath, mPhotoPath);
                    }
                }
                // Fallback when there is no share path or it failed to decode: decode mPhotoPath
                // bounded by the size limit; a false saveStep sends the SD-card failure and stops
                // loading.
                if (sharePath == null || bitmap == null) {
                    bitmap = PGEditTools.getBitmap(mPhotoPath, mPhotoSizeManager.getMaxSize());
                    if (!mStepManager.saveStep(bitmap, mPhotoPath)) {
                        mHandler.sendEmptyMessage(SHOW_FIRST_FAIL_FOR_SDCARD);
                        return;
                    }
                }

                // Null here only when the fallback decode failed while saveStep still returned
                // true.
                if (bitmap == null) {
                    mHandler.sendEmptyMessage(SHOW_FIRST_FAIL);
                } else {
                    mBitmapManager.showBitmap = bitmap;
                    mHandler.sendEmptyMessage(SET_FIRST_SHOW_PHOTO);
                    try {
                        // Puts a 50 ms gap between the first-show message and loading the
                        // original; an interrupt is only logged and loading continues.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Bitmap orgBitmap = null;

                    if (isShowOrg && orgPath != null) {
                        orgBitmap = PGEditTools.getBitmap(orgPath, mPhotoSizeManager.getMaxSize());
                        if (orgBitmap != null) {
                            // The original is stored with the trailing true flag; a storage
                            // failure aborts exactly as for the main photo, before hasOrgPath is
                            // set.
                            if (!mStepManager.saveStep(orgBitmap, orgPath, null, null, true)) {
                                mHandler.sendEmptyMessage(SHOW_FIRST_FAIL_FOR_SDCARD);
                                return;
                            }
                            hasOrgPath = true;
                            mBitmapManager.orgBitmap = orgBitmap;
                            mHandler.sendEmptyMessage(SET_COMPARE_PHOTO);
                        }
                    }
                    // no original photo: use a copy of the shown bitmap
                    if (orgBitmap == null) {
                        // A separate mutable ARGB_8888 copy, so the compare bitmap and showBitmap
                        // are distinct objects.
                        mBitmapManager.orgBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                        mHandler.sendEmptyMessage(SET_COMPARE_PHOTO);
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        // mRootView hosts the back tip added in showFirstGLSurfaceView, so it has to be set here
        // before that runs.
        mRootView = (ViewGroup) mActivity.findViewById(PGEditTools.getId(mContext, "root"));
    }

    @Override
    protected boolean needShowQuitDialog() {
        // Counts edits as steps beyond the starting ones: with an original and 4 steps, 4 - 2 = 2,
        // so the dialog shows; without one, a single step gives 0 and no dialog. A missing manager
        // or current step also gives 0.
        int editCount = 0;
        if (mStepManager != null && mStepManager.getNowStep() != null) {
            if (hasOrgPath) {
                editCount = mStepManager.getList().size() - 2;
            } else {
                editCount = mStepManager.getList().size() - 1;
            }
        }
        return editCount > 0;
    }

    @Override
    protected void quitEditForCount() {
        // 统计
        PGEditCountManager.countEditClickBackFromGallery();
    }

    /**
     * Overwrites the Camera360 photo in place: the file is moved to "<path>.bat", the current step
     * is rendered to mPhotoPath, and the callbacks either restore the backup or update the sandbox
     * record and previews.
     */
    private void saveCamera360Photo() {
        // count time
        PGEditCountManager.countUseEditFromGallery();

        // 备份文件
        final File file = new File(mPhotoPath);
        // Frees mPhotoPath for the render output and keeps the backup as the source of EXIF and
        // audio; the rename result is not checked.
        file.renameTo(new File(mPhotoPath + ".bat"));

        MakePhotoBean makePhotoBean = new MakePhotoBean();
        makePhotoBean.setGpuCmd("Effect=Normal");
        // Rotation is taken from the current step's big photo and passed to the renderer, while
        // the EXIF orientation below is written as 0.
        makePhotoBean.setRotate(PGEditTools.getRotatedDegree(mStepManager.getNowStep().getBigPhoto()));

        // exif
        PGExifInfo exifInfo = new PGExifInfo(Exif.getExifData(mPhotoPath + ".bat"));
        exifInfo.setOrientation(0);
        BaseRendererMethod baseRendererMethod = MakePhotoProcess.getMakeBigPhotoRendererMethodWithNormal(
                mStepManager.getNowStep().getBigPhoto(), mPhotoPath, makePhotoBean, PGEditConstants.PHOTO_QUALITY_FOR_SAVE,
                new BaseRendererMethod.OutputRendererMethodActionListener() {

                    @Override
                    public void fail() {
                        // Restores the backup only if it is still there: the partial output is
                        // deleted first so the rename onto mPhotoPath can take its place.
                        File fileBat = new File(mPhotoPath + ".bat");
                        if (fileBat.exists()) {
                            new File(mPhotoPath).delete();
                            fileBat.renameTo(new File(mPhotoPath));
                        }

                        mHandler.sendEmptyMessage(MAKE_PHOTO_FAIL);
                    }

                    @Override
                    public void success() {
                        // 保存录音文件
                        RichPictureInterface richPictureInterface = new RichPictureInterface();
                        // Audio is read from the backup and attached to the new file, so the
                        // saved photo keeps its recordings.
                        List<AudioInfo> audioInfos = richPictureInterface.getAudioInfosFromFile(mPhotoPath + ".bat");
                        if (audioInfos != null && audioInfos.size() != 0) {
                            for (AudioInfo audioInfo : audioInfos) {
                                richPictureInterface.setAudioInfoToFile(mPhotoPath, audioInfo);
                            }
                        }

                        // Every step below runs in one try, so an exception at any point restores
                        // the backup and reports failure, even after audio has been copied.
                        try {
                            PhotoProcesserItem effectPhotoInfo = SandBoxSql.getInstance().selectPhotoProject(mPhotoPath);
                            PictureInfo pictureInfo = PhotoProcesserUtils.createPictureInfoFromItem(effectPhotoInfo);
                            JSONObject jsonObject = PhotoProcesserUtils.prepareDataForChangeEffectInEditModel(pictureInfo.getJsonEx());
                            if (jsonObject != null) {
                                pictureInfo.setJsonEx(jsonObject.toString());
                                // The gallery content provider row is updated only when the
                                // prepared JSON carries a non-zero "cet"; the alias is the
                                // original-edit key when the saved step is position 0 with an
                                // original, otherwise the plain edit key.
                                if (jsonObject.optLong("cet", 0L) != 0L) {
                                    ContentResolver contentResolver = mContext.getContentResolver();
                                    ContentValues values = new ContentValues();
                                    values.put("jsonExpand", jsonObject.toString());
                                    int position = mStepManager.getPosition();
                                    if (hasOrgPath && position == 0) {
                                        values.put("eftAlias", Effect.EFFECT_EDIT_ORG.getKey());
                                    } else {
                                        values.put("eftAlias", Effect.EFFECT_EDIT.getKey());
                                    }
                                    // The row is matched on effectPhotoSavePath equal to the
                                    // record's destination path, then Storage.update is given the
                                    // new file and the record.
                                    contentResolver.update(C360Photo.CONTENT_URI, values, "effectPhotoSavePath=?", new String[]{effectPhotoInfo.getDestPath()});
                                    Storage.update(new File(mPhotoPath), effectPhotoInfo, mContext);
                                }
                            }

                            // Share preview is decoded from the new file at screen width and the
                            // thumbnail at a quarter of it, e.g. 1080 gives 270; both sandbox
                            // paths are keyed by the record's date taken.
                            int sdkPhotoSize = UIContants.getAbsoluteWidth();
                            Bitmap shareBitmap = PGEditTools.getBitmap(mPhotoPath, sdkPhotoSize);
                            String sharePath = SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.share, effectPhotoInfo.getDateTaken());
                            if (shareBitmap != null) {
                                SandBoxModel.saveBitmapToSandBox(sharePath, shareBitmap, SandBoxConstants.SAND_BOX_PREVIEW_QULITY);
                                Bitmap thumbBitmap = BitmapUtils.makeThumbnail(shareBitmap, sdkPhotoSize / 4, 0);
                                String thumbPath = SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.thumb, effectPhotoInfo.getDateTaken());
                                if (thumbBitmap != null) {
                                    SandBoxModel.saveBitmapToSandBox(thumbPath, thumbBitmap, SandBoxConstants.SAND_BOX_PREVIEW_QULITY);
                                }
                            }

                            File orgPhoto = orgPath != null ? new File(orgPath) : null;
                            // Promotes the backup to the original only when an original path was
                            // given and no file exists there yet; otherwise the backup stays as "<path>.bat".
                            if (orgPhoto != null && !orgPhoto.exists()) {
                                new File(mPhotoPath + ".bat").renameTo(new File(orgPath));
                            }

                            // arg1 carries the gallery index to savePhotoSuccessFinish, which
                            // reopens the gallery on that page.
                            Message message = mHandler.obtainMessage();
                            message.arg1 = index;
                            message.what = SAVE_PHOTO_SUCCESS_FINISH;
                            mHandler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();

                            File fileBat = new File(mPhotoPath + ".bat");
                            if (fileBat.exists()) {
                                new File(mPhotoPath).delete();
                                fileBat.renameTo(new File(mPhotoPath));
                            }

                            mHandler.sendEmptyMessage(MAKE_PHOTO_FAIL);
                        }
                    }
                }, exifInfo.getExifData(), mStepManager.getStepJPGPhotoName());
        mSdkManager.makePhoto(baseRendererMethod);
    }

    @Override
    protected void savePhotoForChanged() {
        // The is_camera360 extra chooses between overwriting in place and writing a new copy into
        // the sandbox.
        if (isCamera360Photo) {
            saveCamera360Photo();
        } else {
            saveOtherPhoto();
        }
    }

    @Override
    protected void savePhotoSuccessFinish(Message msg) {
        super.savePhotoSuccessFinish(msg);
        // After the base handling, the gallery is opened at the page index carried in arg1.
        GalleryActivity.launchWithPhotoPage(mActivity, msg.arg1);
    }

    @Override
    protected void showFirstGLSurfaceView() {
        super.showFirstGLSurfaceView();

        // 显示后退提示view
        if (hasOrgPath && PGEditSharedPreferences.isShowBackTip(mContext)) {
            mFirstBackTipView = new PGEditFirstBackTipView(mContext);
            mRootView.addView(mFirstBackTipView);
            // Any touch hides the tip; returning false lets the event carry on to other handlers.
            mFirstBackTipView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.setVisibility(View.GONE);
                    return false;
                }
            });
            float width = mContext.getResources().getDimension(
                    PGEditTools.getDimen(mContext, "pg_sdk_edit_back_relativelayout_width"));
            float height = mContext.getResources().getDimension(
                    PGEditTools.getDimen(mContext, "pg_sdk_edit_back_width_height"));
            // Margins come from screen width, the two dimension resources rounded to pixels, and
            // 119 dp scaled by the display density.
            mFirstBackTipView.measureTipMargin(mDisplayMetrics.widthPixels, Math.round(width),
                    Math.round(height), Math.round(119 * mDisplayMetrics.density), mDisplayMetrics);
            PGEditSharedPreferences.showedBackTip(mContext);
        }
    }

    /**
     * Viewing step 0 while an original exists is counted as using the back-to-original feature.
     */
    @Override
    protected void showPhotoForStep(Message msg) {
        super.showPhotoForStep(msg);
        // 统计
        if (hasOrgPath && mStepManager.getPosition() == 0) {
            // count time
            PGEditCountManager.countUseBackOrg();
        }
    }

    /**
     * Leaves the source file untouched: renders the current step into a new sandbox path, then on
     * success writes the share image, an unchanged copy of the source, a thumbnail and a finished
     * database record, and closes the editor.
     */
    protected void saveOtherPhoto() {
        // count time
        PGEditCountManager.countUseEditFromOtherGallery();

        // One timestamp keys the save path, every sandbox preview path and the record's taken
        // time, so they all refer to the same entry.
        final long takenTime = System.currentTimeMillis();
        final String toSavePath = SandBoxModel.getPictureSavePath(takenTime);
        String fromPath = mStepManager.getNowStep().getBigPhoto();
        final BaseRendererMethod baseRendererMethod = new BaseRendererMethod();
        final InputPathAddGalleryRendererMethodProxy proxy = new InputPathAddGalleryRendererMethodProxy();
        baseRendererMethod.setRendererMethodProxy(proxy);
        MakePhotoBean makePhotoBean = new MakePhotoBean();
        makePhotoBean.setGpuCmd("Effect=Normal");
        proxy.setPhotoQuality(PGEditConstants.PHOTO_QUALITY_FOR_SAVE);
        // Source is the current step's big photo; destination is the new sandbox path derived from
        // takenTime.
        proxy.setSrcDstPath(fromPath, toSavePath);
        proxy.setMakePhotoBean(makePhotoBean);
        proxy.setContext(mContext);
        proxy.setTakenTime(takenTime);
        // exif
        PGExifInfo exifInfo = new PGExifInfo(Exif.getExifData(mPhotoPath));
        exifInfo.setOrientation(0);
        proxy.setExif(exifInfo.getExifData(), mStepManager.getStepJPGPhotoName());
        proxy.setActionListener(new BaseRendererMethod.OutputRendererMethodActionListener() {

            @Override
            public void fail() {
                mHandler.sendEmptyMessage(MAKE_PHOTO_FAIL);
            }

            @Override
            public void success() {
                try {
                    String sharePath = SandBoxModel.getSandBoxPath(
                            SandBoxConstants.SandBoxPictureType.share, takenTime);
                    File sharePathFile = new File(sharePath);
                    // When checkFolder reports false for the share folder, the save is reported
                    // failed before any preview is written.
                    if (!FileUtils.checkFolder(sharePathFile.getParentFile())) {
                        mHandler.sendEmptyMessage(MAKE_PHOTO_FAIL);
                        return;
                    }
                    // The share preview, thumbnail and recorded size all come from the on-screen
                    // showBitmap, not from the rendered file.
                    SandBoxModel.saveBitmapToSandBox(sharePath, mBitmapManager.showBitmap, SandBoxConstants.SAND_BOX_PREVIEW_QULITY);
                    String orgPath = SandBoxModel.getSandBoxPath(
                            SandBoxConstants.SandBoxPictureType.photo_org, takenTime);
                    // The untouched source is copied to the photo_org slot for the same timestamp.
                    FileUtils.copySingleFile(mPhotoPath, orgPath);
                    int sdkPhotoSize = UIContants.getAbsoluteWidth();
                    Bitmap thumbBitmap = BitmapUtils.makeThumbnail(mBitmapManager.showBitmap,
                            sdkPhotoSize / 4, 0);
                    String thumbPath = SandBoxModel.getSandBoxPath(
                            SandBoxConstants.SandBoxPictureType.thumb, takenTime);
                    if (thumbBitmap != null) {
                        SandBoxModel.saveBitmapToSandBox(thumbPath, thumbBitmap, SandBoxConstants.SAND_BOX_PREVIEW_QULITY);
                    }
                    PictureInfo pictureInfo = new PictureInfo();
                    pictureInfo.setTakenTime(takenTime);
                    pictureInfo.setCameraModeIndex(24);
                    pictureInfo.setPictureType(PictureInfo.PIC_TYPE_EDIT);
                    pictureInfo.setRotation(0);
                    pictureInfo.setEffectPath(toSavePath);
                    SizeInfo sizeInfo = new SizeInfo(mBitmapManager.showBitmap.getWidth(),
                            mBitmapManager.showBitmap.getHeight());
                    pictureInfo.setPicSize(sizeInfo);
                    // cet is set to the current time in milliseconds, so it is non-zero.
                    pictureInfo.setJsonEx("{\"cet\":" + System.currentTimeMillis() + "}");
                    pictureInfo.setEffectAlias(Effect.EFFECT_EDIT.getKey());
                    PhotoProcesserItem photoProcesserItem = PhotoProcesserUtils
                            .createItemFromPictureInfo(pictureInfo);
                    // The record is inserted already marked finished.
                    photoProcesserItem.setProjectState("finished");
                    SandBoxModel.insertIntoSandBoxDB(mContext, photoProcesserItem);
                    // Closing and the toast are posted to the UI thread; this path does not send
                    // SAVE_PHOTO_SUCCESS_FINISH, so the gallery is not reopened.
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mActivity.finish();
                            Toast toast = Toast.makeText(
                                    mContext,
                                    PGEditTools.getString(mContext,
                                            "pg_sdk_edit_photo_save_my_album"),
                                    Toast.LENGTH_LONG);
                            toast.show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MAKE_PHOTO_FAIL);
                }
            }
        });
        // The proxy set on the renderer method supplies paths, quality, EXIF and the listener, so
        // all of it is configured before this call.
        mSdkManager.makePhoto(baseRendererMethod);
    }
}
