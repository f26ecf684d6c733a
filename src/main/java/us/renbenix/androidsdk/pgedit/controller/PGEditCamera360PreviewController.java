/*
 * Hands a just-captured photo from the camera preview to the photo editor, prepares the first edit
 * step from it, and saves the edited result into the sandbox. startEditFromPreview puts the big
 * JPEG bytes, preview bytes, effect bitmap and PictureInfo on the application object and starts
 * the edit activity. initPhoto then moves them into fields and clears the application slots.
 * Camera mode or effect key picks an init path, which writes the unaltered big photo with EXIF,
 * saves and shows the first step, and may re-render the full-size effect photo on the UI thread.
 * clearApplicationValue drops the handed-over data once an init path is done with it.
 */
package us.renbenix.androidsdk.pgedit.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.texture.Texture;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.photoedit.PGGPUUtils;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.TextureManager;
import com.renbenix.camera360.photoedit.effect.EffectFactory;
import com.renbenix.camera360.save.processer.PhotoProcesserItem;
import com.renbenix.camera360.save.processer.PhotoProcesserUtils;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxModel;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.image.BitmapUtils;
import com.renbenix.lib.image.Exif;
import com.renbenix.lib.image.PGExifInfo;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;

import us.renbenix.androidsdk.pgedit.PGEditActivity;
import us.renbenix.androidsdk.pgedit.PGEditConstants;
import us.renbenix.androidsdk.pgedit.PGEditCountManager;
import us.renbenix.androidsdk.pgedit.PGEditTools;
import us.renbenix.androidsdk.pgedit.bean.MakePhotoBean;
import us.renbenix.androidsdk.pgedit.menu.PGEditEffectMenuController;
import us.renbenix.androidsdk.pgedit.rendererMethod.BaseRendererMethod;
import us.renbenix.androidsdk.pgedit.rendererMethod.InputByteOutBitmapRendererMethodProxy;
import us.renbenix.androidsdk.pgedit.rendererMethod.InputPathAddGalleryRendererMethodProxy;
import us.renbenix.androidsdk.pgedit.rendererMethod.InputPathRendererMethodProxy;

import mineRio.Android.GPhoto.GPhotoJNI;

/**
 * Editor controller for photos that come straight from the camera preview, opened by
 * startEditFromPreview with entry_type 2.
 */
public class PGEditCamera360PreviewController extends PGEditCamera360Controller {

    /**
     * Action of the broadcast sent by sendBroadCast, which carries the result string and the
     * output path.
     */
    public static final String IMAGE_EDIT_ACTION = "com.renbenix.camera360.preview.IMAGE_EDIT";

    /**
     * Taken over from the application in initPhoto and nulled by clearApplicationValue, so these
     * four are only valid while an init path runs.
     */
    protected PictureInfo mPictureInfo;
    protected Bitmap mEffectBitmap;

    /**
     * Preview-size JPEG bytes rendered by initEffectPhoto; the big array is what
     * saveNoEffectBigPhoto writes to disk.
     */
    protected byte[] mPrePhotoArray;
    protected byte[] mBigPhotoArray;

    /**
     * Null when startEditFromPreview got no key, because the extra is then never put.
     */
    protected String mEffectKey;
    protected int mOpacity;

    /**
     * Set on either outcome of the render in makeEffectBigPhoto; menuClick reads it to decide
     * whether effect previews need the progress view.
     */
    private boolean isFinishMakeEffectPhoto;

    @Override
    protected void initIntent() {
        mEffectKey = mActivity.getIntent().getStringExtra("effect_key");
        // Defaults to 100 when the extra is missing; passed as the EffectOpacity GPU parameter.
        mOpacity = mActivity.getIntent().getIntExtra("opacity", 100);
    }

    @Override
    protected void initPhoto() {
        // Read first, then clear the application slots, so the application keeps no reference to
        // the large arrays and bitmap once the controller owns them.
        PgCameraApplication application = (PgCameraApplication) mActivity.getApplication();
        mPictureInfo = application.pictureInfo;
        mEffectBitmap = application.effectBitmap;
        mPrePhotoArray = application.prePhotoArray;
        mBigPhotoArray = application.bigPhotoArray;

        application.pictureInfo = null;
        application.effectBitmap = null;
        application.prePhotoArray = null;
        application.bigPhotoArray = null;

        // Stays visible until showFirstImageViewPhoto hides it.
        mProgressDialogView.setVisibility(View.VISIBLE);
        // Camera mode is checked before the effect key, so mode 1 or 5 takes its own path whatever
        // key was passed; only other modes look at the none-effect key.
        if (mPictureInfo.getCameraModeIndex() == 1) {
            initModeScenePhoto();
        } else if (mPictureInfo.getCameraModeIndex() == 5) {
            initTiltShiftPhoto();
        } else if ("C360_None".equals(mEffectKey)) {
            initNoneEffectPhoto();
        } else {
            initEffectPhoto();
        }
    }

    @Override
    public void savePhotoForChanged() {
        //统计
        PGEditCountManager.countUseEditFromCamera();

        // One timestamp names the edited JPEG and every sandbox file (share, photo_org, thumb),
        // which ties them to one database record.
        long takenTime = System.currentTimeMillis();
        String dstPhotoPath = mDstPhotoPath = SandBoxModel.getPictureSavePath(takenTime);
        // Source is the current step's big photo, which is the original written at init if no edit
        // step was added.
        String str = mStepManager.getNowStep().getBigPhoto();
        final BaseRendererMethod baseRendererMethod = new BaseRendererMethod();
        InputPathAddGalleryRendererMethodProxy proxy = new InputPathAddGalleryRendererMethodProxy();
        baseRendererMethod.setRendererMethodProxy(proxy);

        MakePhotoBean makePhotoBean = new MakePhotoBean();
        // A plain Normal command, so the render only re-encodes and rotates the step photo into
        // the destination at save quality.
        makePhotoBean.setGpuCmd("Effect=Normal");
        proxy.setPhotoQuality(PGEditConstants.PHOTO_QUALITY_FOR_SAVE);
        proxy.setSrcDstPath(str, dstPhotoPath);
        proxy.setMakePhotoBean(makePhotoBean);
        proxy.setContext(mContext);
        proxy.setTakenTime(takenTime);
        // EXIF comes from the original photo with orientation reset to 0, because any rotation is
        // applied to the pixels instead.
        PGExifInfo exifInfo = new PGExifInfo(Exif.getExifData(mPhotoPath));
        exifInfo.setOrientation(0);
        int rotate = 0;
        // Rotation is applied only while the source is still the original file; later step files
        // are taken as already upright. With no edits, str equals mPhotoPath and its EXIF degree
        // is baked in once.
        if (str.equals(mPhotoPath)) {
            rotate = PGEditTools.getRotatedDegree(mPhotoPath);
        }
        makePhotoBean.setRotate(rotate);
        proxy.setExif(exifInfo.getExifData(), mStepManager.getStepJPGPhotoName());
        proxy.setActionListener(new BaseRendererMethod.OutputRendererMethodActionListener() {
            @Override
            public void success() {
                String path = SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.share, takenTime);
                File destFile = new File(path);
                // If the share folder can't be created, the save fails before any sandbox file is
                // written.
                if (!FileUtils.checkFolder(destFile.getParentFile())) {
                    mHandler.sendEmptyMessage(MAKE_PHOTO_FAIL);
                    return;
                }

                //存入Sandbox
                SandBoxModel.saveBitmapToSandBox(path, mBitmapManager.showBitmap, SandBoxConstants.SAND_BOX_PREVIEW_QULITY);

                //存入Sandbox
                try {
                    // A failed copy of the original aborts the save, although the share preview
                    // has already been written.
                    FileUtils.copySingleFile(mPhotoPath, SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.photo_org, takenTime));
                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MAKE_PHOTO_FAIL);
                    return;
                }

                //生成缩略图
                int size = UIContants.getAbsoluteWidth() / 4;
                Bitmap thumb = BitmapUtils.makeThumbnail(mBitmapManager.showBitmap, size, 0);
                String thumbPath = SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.thumb, takenTime);
                // A missing thumbnail doesn't stop the save; the record is still inserted.
                if (thumb != null) {
                    SandBoxModel.saveBitmapToSandBox(thumbPath, thumb, SandBoxConstants.SAND_BOX_PREVIEW_QULITY);
                }

                //创建一个 PhotoProcesserItem 存入数据库
                PictureInfo pictureInfo1 = new PictureInfo();
                pictureInfo1.setTakenTime(takenTime);
                pictureInfo1.setCameraModeIndex(24);
                pictureInfo1.setPictureType(PictureInfo.PIC_TYPE_EDIT);
                pictureInfo1.setRotation(0);
                pictureInfo1.setEffectPath(dstPhotoPath);
                pictureInfo1.setPicSize(new SizeInfo(mBitmapManager.showBitmap.getWidth(),
                        mBitmapManager.showBitmap.getHeight()));
                // The cet value is read when the render finishes, so it can be later than
                // takenTime.
                pictureInfo1.setJsonEx("{\"cet\":" + System.currentTimeMillis() + "}");
                PhotoProcesserItem msg = PhotoProcesserUtils.createItemFromPictureInfo(pictureInfo1);
                msg.setProjectState("finished");
                //存入数据库
                SandBoxModel.insertIntoSandBoxDB(mContext, msg);

                //发送消息
                Message message = mHandler.obtainMessage();
                // arg1 0 goes with the success message, which leads to savePhotoSuccessFinish.
                message.arg1 = 0;
                message.what = SAVE_PHOTO_SUCCESS_FINISH;
                mHandler.sendMessage(message);
            }

            @Override
            public void fail() {
                mHandler.sendEmptyMessage(MAKE_PHOTO_FAIL);
            }
        });

        // Starts the render; every sandbox step above runs only in the success callback.
        mSdkManager.makePhoto(baseRendererMethod);
    }

    @Override
    protected void savePhotoForNoChanged() {
        // Even an unchanged photo goes through the full render-and-sandbox save, so the output
        // file and record are always created.
        savePhotoForChanged();
    }

    @Override
    protected void quitEditForCount() {
        PGEditCountManager.countEditClickBackFromCamera();
    }

    @Override
    protected void savePhotoSuccessFinish(Message msg) {
        // The broadcast goes out before finish, while mDstPhotoPath still holds the saved file's
        // path.
        sendBroadCastForSuccess();
        mActivity.finish();
    }

    @Override
    protected void sendBroadCast(final String result) {
        Intent intent = new Intent(IMAGE_EDIT_ACTION);
        intent.putExtra("result", result);
        intent.putExtra("output", mDstPhotoPath);
        mContext.sendBroadcast(intent);
    }

    @Override
    protected void showFirstImageViewPhoto() {
        super.showFirstImageViewPhoto();
        // Ends the progress shown in initPhoto once the first photo is displayed.
        mProgressDialogView.setVisibility(View.GONE);
    }

    /**
     * Renders the preview bytes with the selected effect at mOpacity, then uses the result as the
     * first shown step. Only the first texture item's index is passed to the renderer.
     */
    protected void initEffectPhoto() {
        BaseRendererMethod baseRenderMethod = new BaseRendererMethod();
        InputByteOutBitmapRendererMethodProxy proxy = new InputByteOutBitmapRendererMethodProxy();
        baseRenderMethod.setRendererMethodProxy(proxy);
        proxy.setArray(mPrePhotoArray);
        Effect effect = EffectModel.getInstance().getEffectByKey(mEffectKey);
        MakePhotoBean makePhotoBean = new MakePhotoBean();
        makePhotoBean.setGpuCmd(EffectFactory.getGpuCmdForEdit(effect));
        makePhotoBean.setGpuParams("EffectOpacity", String.valueOf(mOpacity));
        Texture texture = effect.getTexture();
        if (texture != null && texture.items != null && texture.items.get(0) != null) {
            makePhotoBean.setTextureIndex(texture.items.get(0).index);
            makePhotoBean.setTexturePath(TextureManager.getTexturePath(texture));
        }
        proxy.setMakePhotoBean(makePhotoBean);

        proxy.setActionListener(new BaseRendererMethod.OutputBitmapRendererMethodActionListener() {
            @Override
            public void success(Bitmap bitmap) {
                // mPhotoPath now points at the original written below, which savePhotoForChanged
                // compares against to decide on rotation.
                String nebackPhotoPath = mStepManager.getStepJPGPhotoName();
                String bitmapPath = mStepManager.getStepJPGPhotoName();
                mPhotoPath = nebackPhotoPath;

                //保存原始照片，再保存特效照片
                if (saveNoEffectBigPhoto(mPictureInfo, nebackPhotoPath)
                        && savePhotoStep(bitmap, bitmapPath, nebackPhotoPath)) {
                    //生成特效长图
                    Effect effect = EffectModel.getInstance().getEffectByKey(mEffectKey);
                    makeEffectBigPhoto(nebackPhotoPath, bitmapPath, EffectFactory.getGpuCmdForEdit(effect));
                }

                // Called whatever the save results were; the big render started above uses only
                // paths, mEffectKey and mOpacity, so clearing fields here doesn't affect it.
                clearApplicationValue();
            }

            @Override
            public void fail() {
                mHandler.sendEmptyMessage(SHOW_FIRST_FAIL);
                clearApplicationValue();
            }
        });
        mSdkManager.makePhoto(baseRenderMethod);
    }

    /**
     * Same sequence as initTiltShiftPhoto but off the main thread with local copies of the fields,
     * and the command comes from the PictureInfo's own effect.
     */
    private void initBigHeadPhoto() {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                PictureInfo pictureInfo = mPictureInfo;
                Bitmap effectBitmap = mEffectBitmap;
                String nebackPhotoPath = mStepManager.getStepJPGPhotoName();
                String bitmapPath = mStepManager.getStepJPGPhotoName();
                mPhotoPath = nebackPhotoPath;

                //保存原始照片，再保存特效照片
                if (saveNoEffectBigPhoto(pictureInfo, nebackPhotoPath)
                        && savePhotoStep(effectBitmap, bitmapPath, nebackPhotoPath)) {
                    //生成特效长图
                    makeEffectBigPhoto(nebackPhotoPath, bitmapPath, EffectFactory.getGpuCmdForEdit(pictureInfo.getEffect()));
                }
            }
        });
    }

    /**
     * 空特效照片
     */
    private void initNoneEffectPhoto() {
        // No rendering: the preview bitmap is saved as the step at the original's path and also
        // serves as the comparison image.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                String noEffectBigPhotoPath = mStepManager.getStepJPGPhotoName();
                mPhotoPath = noEffectBigPhotoPath;
                if (saveNoEffectBigPhoto(mPictureInfo, noEffectBigPhotoPath)) {
                    if (!mStepManager.saveStep(mEffectBitmap, noEffectBigPhotoPath)) {
                        mHandler.sendEmptyMessage(SHOW_FIRST_FAIL_FOR_SDCARD);
                        return;
                    }

                    mBitmapManager.showBitmap = mEffectBitmap;
                    // saveStep runs before this null check, so a null bitmap still reaches
                    // saveStep.
                    if (mEffectBitmap == null) {
                        mHandler.sendEmptyMessage(SHOW_FIRST_FAIL);
                        return;
                    }

                    mHandler.sendEmptyMessage(SET_FIRST_SHOW_PHOTO);

                    // The comparison image is a separate mutable ARGB_8888 copy, so later changes
                    // to showBitmap don't alter it.
                    mBitmapManager.orgBitmap = mBitmapManager.showBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    mHandler.sendEmptyMessage(SET_COMPARE_PHOTO);
                }
                // Reached whether or not the original was saved, but skipped on the early returns
                // above.
                clearApplicationValue();
            }
        });
    }

    /**
     * 处理从场景模式传过来的数据
     */
    private void initModeScenePhoto() {
        // The mode-scene image arrives only as a bitmap, so it is written as a quality-100 JPEG,
        // then re-written to mPhotoPath with default EXIF built from PictureInfo.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                //创建第一步的编辑图片目录
                String stepJPGPhotoName = mStepManager.getStepJPGPhotoName();
                mPhotoPath = stepJPGPhotoName;

                //直接保存图片为编辑界面的图片目录
                try {
                    String modeScenephotoDataPath = mStepManager.getStepJPGPhotoName();
                    File modeScenephotoDataFile = new File(modeScenephotoDataPath);
                    // Creates the parent folder first, since FileUtils.saveBitmap is given a path
                    // that may not have one yet.
                    if (!modeScenephotoDataFile.exists()) {
                        modeScenephotoDataFile.getParentFile().mkdirs();
                    }
                    FileUtils.saveBitmap(modeScenephotoDataPath, mEffectBitmap, 100);
                    byte[] byteExif = Exif.getDefaultPGExifData(mPictureInfo, mPictureInfo.getRotation());
                    Exif.exifToJpegFile(modeScenephotoDataPath, mPhotoPath, byteExif);
                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(SHOW_FIRST_FAIL_FOR_SDCARD);
                    return;
                }

                if (!mStepManager.saveStep(mEffectBitmap, stepJPGPhotoName)) {
                    mHandler.sendEmptyMessage(SHOW_FIRST_FAIL_FOR_SDCARD);
                    return;
                }

                mBitmapManager.showBitmap = mEffectBitmap;
                if (mEffectBitmap == null) {
                    mHandler.sendEmptyMessage(SHOW_FIRST_FAIL);
                    return;
                }

                mHandler.sendEmptyMessage(SET_FIRST_SHOW_PHOTO);

                mBitmapManager.orgBitmap = mBitmapManager.showBitmap.copy(Bitmap.Config.ARGB_8888, true);
                mHandler.sendEmptyMessage(SET_COMPARE_PHOTO);
                // Only the full success path clears the handed-over data here.
                clearApplicationValue();
            }
        });
    }

    /**
     * Like the effect path, but the original comes from the big array and the command adds the
     * effect-appendix parameters for the picture rotation after a semicolon.
     */
    private void initTiltShiftPhoto() {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                String nebackPhotoPath = mStepManager.getStepJPGPhotoName();
                String bitmapPath = mStepManager.getStepJPGPhotoName();
                mPhotoPath = nebackPhotoPath;

                //保存原始照片，再保存模式图片
                if (saveNoEffectBigPhoto(mPictureInfo, nebackPhotoPath)
                        && savePhotoStep(mEffectBitmap, bitmapPath, nebackPhotoPath)) {
                    String aldEffectCmd = EffectFactory.getGpuCmdForEdit(mPictureInfo.getEffect()) + ";" + mPictureInfo.getEffectAppendix().getEffectAppendParam(true, mPictureInfo.getRotation(), mPictureInfo.getEffect());
                    //生成模式长图
                    makeEffectBigPhoto(nebackPhotoPath, bitmapPath, aldEffectCmd);
                }
                clearApplicationValue();
            }
        });
    }

    /**
     * Saves and shows the rendered bitmap as a step, then loads the original as the comparison
     * image. Returns false only when a step save fails or the bitmap is null, each after posting a
     * failure message; an undecodable original still returns true, without a comparison image.
     */
    private boolean savePhotoStep(Bitmap bitmap, String bitmapPath, String nebackPhotoPath) {
        //保存特效照片
        if (!mStepManager.saveStep(bitmap, bitmapPath)) {
            mHandler.sendEmptyMessage(SHOW_FIRST_FAIL_FOR_SDCARD);
            return false;
        }

        mBitmapManager.showBitmap = bitmap;
        if (mBitmapManager.showBitmap == null) {
            mHandler.sendEmptyMessage(SHOW_FIRST_FAIL);
            return false;
        }

        mHandler.sendEmptyMessage(SET_FIRST_SHOW_PHOTO);

        try {
            // Pauses the worker 50 ms after posting the first-show message; an interrupt is only
            // logged.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Without an effect key the comparison is a copy of the shown bitmap, sent as the message
        // object.
        if (mEffectKey == null) {
            mBitmapManager.orgBitmap = mBitmapManager.showBitmap.copy(Bitmap.Config.ARGB_8888, true);
            mHandler.sendEmptyMessage(SET_FIRST_SHOW_PHOTO);
            mHandler.obtainMessage(SET_COMPARE_PHOTO, mBitmapManager.orgBitmap).sendToTarget();
            return true;
        }

        // 保存原始照片
        Bitmap bitmap1 = PGEditTools.getBitmap(nebackPhotoPath, mPhotoSizeManager.getMaxSize());
        if (bitmap1 == null) {
            return true;
        }
        if (!mStepManager.saveStep(bitmap1, nebackPhotoPath, null, null, true)) {
            mHandler.sendEmptyMessage(SHOW_FIRST_FAIL_FOR_SDCARD);
            return false;
        }
        hasOrgPath = true;
        mBitmapManager.orgBitmap = bitmap1;
        mHandler.sendEmptyMessage(SET_COMPARE_PHOTO);

        return true;
    }

    /**
     * Writes mBigPhotoArray to outputPath as a JPEG with default EXIF, drawing the picture frame
     * first when one applies. Returns false only on IOException, after posting SHOW_FIRST_FAIL.
     */
    protected boolean saveNoEffectBigPhoto(PictureInfo pictureInfo, String outputPath) {
        byte[] array = mBigPhotoArray;
        try {
            // EXIF missing from PictureInfo is filled in from the raw bytes so the default EXIF
            // below can use it.
            if (pictureInfo.getExifData() == null) {
                pictureInfo.setExifData(Exif.getExifData(array));
            }
            int frameID = pictureInfo.getPicFrame();
            int rotation = pictureInfo.getRotation();


            // Type 201 from the camera gets rotation 0 for the frame command only; the EXIF
            // written in the no-frame branches still uses the picture rotation.
            if (pictureInfo.getPictureType() == 201 && pictureInfo.isFromCamera360()) {
                rotation = 0;
            }

            String effectCmd = PGGPUUtils.getCPUPicFrame(frameID, rotation, pictureInfo.getPicSize());

            // A null command means no frame, so the bytes are saved directly with EXIF.
            if (effectCmd == null) {
                FileUtils.saveFile(Exif.exifToJpegData(array, Exif.getDefaultPGExifData(pictureInfo, pictureInfo.getRotation())), outputPath);
                return true;
            }

            GPhotoJNI GPhotoJNI = new GPhotoJNI();
            // The native call works on files: .tmp is its input and .exif its output.
            FileUtils.saveFile(array, outputPath + ".tmp");
            effectCmd = "effect=normal" + effectCmd;
            GPhotoJNI.SetDateBitmap(null, 1);
            GPhotoJNI.MakeEffectImageEX(outputPath + ".tmp", outputPath + ".exif", effectCmd, null, 0, rotation);


            // If the native output exists, it gets EXIF with rotation 0 because rotation went into
            // the native call; otherwise the raw bytes are saved as in the no-frame case.
            if (new File(outputPath + ".exif").exists()) {
                byte[] exifData = Exif.getDefaultPGExifData(pictureInfo, 0);
                Exif.exifToJpegFile(outputPath + ".exif", outputPath, exifData);

            } else {
                FileUtils.saveFile(Exif.exifToJpegData(array, Exif.getDefaultPGExifData(pictureInfo, pictureInfo.getRotation())), outputPath);
            }

            return true;

        } catch (IOException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(SHOW_FIRST_FAIL);
            return false;
        } finally {
            // Both temp files are removed on every exit; if they were never created, delete just
            // returns false.
            new File(outputPath + ".tmp").delete();
            new File(outputPath + ".exif").delete();
        }
    }

    @Override
    protected void menuClick(View v) {
        super.menuClick(v);
        // While the full-size effect render is still running, the effect menu gets a listener that
        // shows the progress view around each effect preview.
        if (mCurrentMenuController instanceof PGEditEffectMenuController) {
            final PGEditEffectMenuController menuController = (PGEditEffectMenuController) mCurrentMenuController;
            if (!isFinishMakeEffectPhoto) {
                menuController.setEffectMenuActionListener(new PGEditEffectMenuController.EffectMenuActionListener() {
                    @Override
                    public void preShowEffect() {
                        // Checked again at call time, because the render may have finished after
                        // the listener was attached.
                        if (!isFinishMakeEffectPhoto) {
                            mProgressDialogView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void sufShowEffect() {
                        // Hides the progress view after every preview, whether or not it was
                        // shown.
                        mProgressDialogView.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * 在主线程中生成特效大图
     */
    protected void makeEffectBigPhoto(final String nebackPhotoPath, final String bitmapPath, final String effectCmd) {
        // Posts to the UI thread and re-renders the original into bitmapPath at quality 100,
        // replacing the preview-sized step file. The command comes from the caller, but opacity
        // and texture come from the effect for mEffectKey, and rotation from the original's EXIF
        // degree.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final BaseRendererMethod baseRenderMethod = new BaseRendererMethod();
                InputPathRendererMethodProxy proxy = new InputPathRendererMethodProxy();
                baseRenderMethod.setRendererMethodProxy(proxy);
                proxy.setSrcDstPath(nebackPhotoPath, bitmapPath);
                proxy.setPhotoQuality(100);
                MakePhotoBean makePhotoBean = new MakePhotoBean();
                int degree = PGEditTools.getRotatedDegree(nebackPhotoPath);
                makePhotoBean.setRotate(degree);
                proxy.setMakePhotoBean(makePhotoBean);

                Effect effect = EffectModel.getInstance().getEffectByKey(mEffectKey);
                makePhotoBean.setGpuCmd(effectCmd);
                makePhotoBean.setGpuParams("EffectOpacity", String.valueOf(mOpacity));
                Texture texture = effect.getTexture();
                if (texture != null && texture.items != null && texture.items.get(0) != null) {
                    makePhotoBean.setTextureIndex(texture.items.get(0).index);
                    makePhotoBean.setTexturePath(TextureManager.getTexturePath(texture));
                }
                proxy.setActionListener(new BaseRendererMethod.OutputRendererMethodActionListener() {
                    @Override
                    public void success() {
                        // Set on both outcomes, so menu previews stop showing progress even after
                        // a failed render.
                        isFinishMakeEffectPhoto = true;
                    }

                    @Override
                    public void fail() {
                        isFinishMakeEffectPhoto = true;
                    }
                });
                mSdkManager.makePhoto(baseRenderMethod);
            }
        });
    }

    /**
     * Large data goes through the application object instead of the intent; the editor gets its
     * own mutable ARGB_8888 copy of the effect bitmap. effectBitmap must be non-null, since copy
     * is called on it.
     */
    public static void startEditFromPreview(Activity context, byte[] bigPhotoArray, byte[] prePhotoArray, Bitmap effectBitmap
            , PictureInfo pictureInfo, String effectKey, int opacity) {
        PgCameraApplication application = (PgCameraApplication) context.getApplication();
        application.bigPhotoArray = bigPhotoArray;
        application.prePhotoArray = prePhotoArray;
        application.effectBitmap = effectBitmap.copy(Bitmap.Config.ARGB_8888, true);
        application.pictureInfo = pictureInfo;
        Intent intent = new Intent(context, PGEditActivity.class);
        intent.putExtra("entry_type", 2);
        // Leaving the extra out makes initIntent read a null key, which savePhotoStep handles
        // separately.
        if (effectKey != null) {
            intent.putExtra("effect_key", effectKey);
        }
        intent.putExtra("opacity", opacity);
        context.startActivity(intent);
    }

    /**
     * Drops the controller's references to the handed-over data; after this the four fields are
     * null, while mEffectKey and mOpacity remain.
     */
    public void clearApplicationValue() {
        mPictureInfo = null;
        mEffectBitmap = null;
        mPrePhotoArray = null;
        mBigPhotoArray = null;
    }
}
