/*
 * Builds configured BaseRendererMethod objects for the full-size save of a normal, face or
 * tilt-shift edit, and holds the static routines that run the effect passes on them. Each builder
 * probes the source file's dimensions and, when the shorter side reaches
 * PGEditConstants.MAKE_PHOTO_MIN_SIZE, attaches a path-based proxy that reads and writes files
 * itself. Otherwise it decodes and pre-rotates a Bitmap, attaches a bitmap proxy, resets the
 * bean's rotation, and writes the resulting bitmap to dstPath from a wrapping listener. The make
 * routines call setEffect, setEffectParams and make in that order and report success as a boolean.
 */
package us.renbenix.androidsdk.pgedit.rendererMethod;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.camera360.IDPhoto.model.FaceInfoRate;
import com.renbenix.camera360.cloud.cropImage.ImageManager;
import com.renbenix.lib.image.Exif;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import us.renbenix.androidsdk.pgedit.PGEditConstants;
import us.renbenix.androidsdk.pgedit.PGEditThinFaceAnalyer;
import us.renbenix.androidsdk.pgedit.PGEditTools;
import us.renbenix.androidsdk.pgedit.PGSDKLog;
import us.renbenix.androidsdk.pgedit.bean.FaceMakePhotoBean;
import us.renbenix.androidsdk.pgedit.bean.MakePhotoBean;
import us.renbenix.androidsdk.pgedit.bean.ParamsBean;
import us.renbenix.androidsdk.pgedit.bean.PortraitSkinMakePhotoBean;
import us.renbenix.androidsdk.pgedit.bean.TiltShiftMakePhotoBean;
import us.renbenix.androidsdk.pgedit.menu.face.PGEditPortraitFaceLiftMenu;

public class MakePhotoProcess {
    private static final String TAG = MakePhotoProcess.class.getSimpleName();

    /**
     * Builds the renderer for a normal full-size save; a createTime of -1 or less skips gallery
     * registration, and exif is only used when exifTempPath is also non-null.
     */
    public static BaseRendererMethod getMakeBigPhotoRendererMethod(String srcPath, final String dstPath,
            MakePhotoBean makePhotoBean, int photoQuality, final BaseRendererMethod.OutputRendererMethodActionListener outputRendererMethodActionListener, long createTime, final byte[] exif, final String exifTempPath, final Context context) {
        BaseRendererMethod baseRendererMethod = new BaseRendererMethod();
        // inJustDecodeBounds reads only width and height without allocating pixels; if the file
        // cannot be decoded both are -1, so the minimum is -1 and the bitmap branch is taken.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        // The shorter side decides the branch, e.g. a 4000x3000 photo gives 3000, which is
        // compared with MAKE_PHOTO_MIN_SIZE.
        if (Math.min(options.outHeight, options.outWidth) >= PGEditConstants.MAKE_PHOTO_MIN_SIZE) {
            InputPathRendererMethodProxy inputRendererMethodProxy;
            // Any createTime above -1, including 0, selects the gallery proxy and becomes the
            // taken time.
            if(createTime <= -1) {
                inputRendererMethodProxy = new InputPathRendererMethodProxy();
            }else {
                InputPathAddGalleryRendererMethodProxy inputPathAddGalleryRendererMethodProxy = new InputPathAddGalleryRendererMethodProxy();
                inputPathAddGalleryRendererMethodProxy.setTakenTime(createTime);
                inputPathAddGalleryRendererMethodProxy.setContext(context);
                inputRendererMethodProxy = inputPathAddGalleryRendererMethodProxy;
            }
            // If either EXIF argument is null, the proxy writes straight to dstPath with no EXIF
            // step.
            if(exif != null && exifTempPath != null) {
                inputRendererMethodProxy.setExif(exif, exifTempPath);
            }
            baseRendererMethod.setRendererMethodProxy(inputRendererMethodProxy);
            inputRendererMethodProxy.setSrcDstPath(srcPath, dstPath);
            inputRendererMethodProxy.setPhotoQuality(photoQuality);
            // photoQuality is applied only in this branch; the bitmap branch below saves through
            // PGEditTools.bitmapChangeJPGFile without it.
            inputRendererMethodProxy.setMakePhotoBean(makePhotoBean);
            inputRendererMethodProxy.setActionListener(outputRendererMethodActionListener);
            return baseRendererMethod;
        }
        // The anonymous listener reads exif and context back from this map and clears it on the
        // first success, dropping the map's references.
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("exif", exif);
        map.put("context", context);
        InputBitmapRendererMethodProxy inputRendererMethodProxy = new InputBitmapRendererMethodProxy();
        baseRendererMethod.setRendererMethodProxy(inputRendererMethodProxy);
        inputRendererMethodProxy.setMakePhotoBean(makePhotoBean);
        // The full image is decoded and rotated here by the bean's rotation, which is then set to
        // 0 on the caller's bean so the already rotated pixels are not rotated a second time.
        inputRendererMethodProxy.setBitmap(PGEditTools.getRotateBitmap(BitmapFactory.decodeFile(srcPath), makePhotoBean.getRotate()));
        makePhotoBean.setRotate(0);
        inputRendererMethodProxy.setActionListener(new BaseRendererMethod.OutputBitmapRendererMethodActionListener() {
            @Override
            public void success(Bitmap bitmap) {
                byte[] exifData = (byte[])map.get("exif");
                Context context1 = (Context)map.get("context");
                map.clear();
                // Only this EXIF path registers with the gallery; without EXIF the bitmap is
                // written to dstPath and createTime is not consulted.
                if(exifData != null && exifTempPath != null) {
                    PGEditTools.bitmapChangeJPGFile(bitmap, exifTempPath);
                    try {
                        Exif.exifToJpegFile(exifTempPath, dstPath, exifData);
                    } catch (IOException e) {
                        e.printStackTrace();
                        outputRendererMethodActionListener.fail();
                        return;
                    }
                    // Mirrors the path branch's createTime test, so context1 is dereferenced only
                    // when a taken time was given.
                    if(createTime > -1) {
                        //  to gallery
                        if(ImageManager.addImage(context1.getContentResolver(), dstPath, createTime, "image/jpeg",
                                0, new java.io.File(dstPath), null) == null) {
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            File f = new File(dstPath);
                            if (f.exists()) {
                                intent.setData(Uri.fromFile(f));
                                context1.sendBroadcast(intent);
                            }
                        }
                    }
                }else {
                    PGEditTools.bitmapChangeJPGFile(bitmap, dstPath);
                }
                // Reached after the file write; an EXIF copy failure has already reported fail and
                // returned, so success and fail are never both sent.
                outputRendererMethodActionListener.success();
            }

            @Override
            public void fail() {
                outputRendererMethodActionListener.fail();
            }
        });
        return baseRendererMethod;
    }

    public static BaseRendererMethod getMakeBigPhotoRendererMethodWithAddGallery(String srcPath, String dstPath,
            MakePhotoBean makePhotoBean, int photoQuality, final BaseRendererMethod.OutputRendererMethodActionListener outputRendererMethodActionListener, long createTime, byte[] exif, String exifTempPath, Context context) {
        // Pure pass-through; whether a gallery entry is made still depends on createTime being
        // above -1.
        return getMakeBigPhotoRendererMethod(srcPath, dstPath, makePhotoBean, photoQuality, outputRendererMethodActionListener, createTime, exif, exifTempPath, context);
    }

    public static BaseRendererMethod getMakeBigPhotoRendererMethodWithNormal(String srcPath, String dstPath,
            MakePhotoBean makePhotoBean, int photoQuality, BaseRendererMethod.OutputRendererMethodActionListener outputRendererMethodActionListener, byte[] exif, String exifTempPath) {
        // Passing -1 disables every gallery step, which is why a null Context is accepted here.
        return getMakeBigPhotoRendererMethod(srcPath, dstPath, makePhotoBean, photoQuality, outputRendererMethodActionListener, -1L, exif, exifTempPath, null);
    }

    /**
     * Builds the renderer for a face edit saved at fixed quality 100, first computing face-lift
     * parameters from the face data when the face-lift bean has a GPU command.
     */
    public static BaseRendererMethod getMakeFaceBigPhotoRendererMethod(String srcPath, final String dstPath,
            FaceMakePhotoBean faceMakePhotoBean, final FaceInfoRate face, final BaseRendererMethod.OutputRendererMethodActionListener outputRendererMethodActionListener) {
        BaseRendererMethod baseRendererMethod = new BaseRendererMethod();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        if (Math.min(options.outHeight, options.outWidth) >= PGEditConstants.MAKE_PHOTO_MIN_SIZE) {
            FaceInputPathRendererMethodProxy inputRendererMethodProxy = new FaceInputPathRendererMethodProxy();
            baseRendererMethod.setRendererMethodProxy(inputRendererMethodProxy);
            inputRendererMethodProxy.setSrcDstPath(srcPath, dstPath);
            inputRendererMethodProxy.setPhotoQuality(100);
            inputRendererMethodProxy.setFaceMakePhotoBean(faceMakePhotoBean);

            if (faceMakePhotoBean.mFaceLiftMakePhotoBean.getGpuCmd() != null) {
                int w = options.outWidth;
                int h = options.outHeight;
                // Face parameters are computed against the rotated image size, so for 90 or 270
                // the dimensions swap, e.g. a 4000x3000 file gives w=3000, h=4000; the bitmap
                // branch gets the same effect from the rotated bitmap's own size.
                if (faceMakePhotoBean.rotate == 90 || faceMakePhotoBean.rotate == 270) {
                    w = options.outHeight;
                    h = options.outWidth;
                }
                // The analyser built from the face data and image size turns thinFaceLevel into a
                // parameter string stored on the face-lift bean for the renderer to apply.
                PGEditThinFaceAnalyer pgEditThinFaceAnalyer = PGEditPortraitFaceLiftMenu.setFaceInfo(face, w, h);
                pgEditThinFaceAnalyer.setThinFaceLevel(faceMakePhotoBean.thinFaceLevel);
                String params = pgEditThinFaceAnalyer.execCalc();
                faceMakePhotoBean.mFaceLiftMakePhotoBean.setParams(params);
            }

            inputRendererMethodProxy.setActionListener(outputRendererMethodActionListener);
            return baseRendererMethod;
        }
        FaceInputBitmapRendererMethodProxy inputRendererMethodProxy = new FaceInputBitmapRendererMethodProxy();
        baseRendererMethod.setRendererMethodProxy(inputRendererMethodProxy);
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        bitmap = PGEditTools.getRotateBitmap(bitmap, faceMakePhotoBean.rotate);
        inputRendererMethodProxy.setBitmap(bitmap);
        inputRendererMethodProxy.setFaceMakePhotoBean(faceMakePhotoBean);
        // Cleared after the pixels are rotated, matching the normal builder, so the rotation is
        // not applied again.
        faceMakePhotoBean.rotate = 0;
        if (faceMakePhotoBean.mFaceLiftMakePhotoBean.getGpuCmd() != null) {
            PGEditThinFaceAnalyer pgEditThinFaceAnalyer = PGEditPortraitFaceLiftMenu.setFaceInfo(face, bitmap.getWidth(),
                    bitmap.getHeight());
            pgEditThinFaceAnalyer.setThinFaceLevel(faceMakePhotoBean.thinFaceLevel);
            String params = pgEditThinFaceAnalyer.execCalc();
            faceMakePhotoBean.mFaceLiftMakePhotoBean.setParams(params);
        }
        inputRendererMethodProxy.setActionListener(new BaseRendererMethod.OutputBitmapRendererMethodActionListener() {
            @Override
            public void success(Bitmap bitmap) {
                // This branch writes only the bitmap: no EXIF merge and no gallery registration.
                PGEditTools.bitmapChangeJPGFile(bitmap, dstPath);
                outputRendererMethodActionListener.success();
            }

            @Override
            public void fail() {
                outputRendererMethodActionListener.fail();
            }
        });
        return baseRendererMethod;
    }

    /**
     * Builds the renderer for a tilt-shift save at fixed quality 100, using one of the two
     * tilt-shift proxies whose first pass is capped at firstMaxMakeSize.
     */
    public static BaseRendererMethod getMakeTiltShiftBigPhotoRendererMethod(String srcPath, final String dstPath,
            TiltShiftMakePhotoBean tiltShiftMakePhotoBean, int firstMaxMakeSize, final BaseRendererMethod.OutputRendererMethodActionListener outputRendererMethodActionListener) {
        BaseRendererMethod baseRendererMethod = new BaseRendererMethod();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        // Stored on the bean before branching so that whichever proxy is chosen reads it in its
        // first adjustImage pass.
        tiltShiftMakePhotoBean.setFirstMaxMakeSize(firstMaxMakeSize);
        if (Math.min(options.outHeight, options.outWidth) >= PGEditConstants.MAKE_PHOTO_MIN_SIZE) {
            InputPathRendererMethodProxy inputRendererMethodProxy = new TiltShiftInputPathRendererMethodProxy();
            baseRendererMethod.setRendererMethodProxy(inputRendererMethodProxy);
            inputRendererMethodProxy.setSrcDstPath(srcPath, dstPath);
            inputRendererMethodProxy.setPhotoQuality(100);
            inputRendererMethodProxy.setMakePhotoBean(tiltShiftMakePhotoBean);
            inputRendererMethodProxy.setActionListener(outputRendererMethodActionListener);
            return baseRendererMethod;
        }
        TiltShiftInputBitmapRendererMethodProxy inputRendererMethodProxy = new TiltShiftInputBitmapRendererMethodProxy();
        baseRendererMethod.setRendererMethodProxy(inputRendererMethodProxy);
        inputRendererMethodProxy.setBitmap(PGEditTools.getRotateBitmap(BitmapFactory.decodeFile(srcPath), tiltShiftMakePhotoBean.getRotate()));
        tiltShiftMakePhotoBean.setRotate(0);
        inputRendererMethodProxy.setMakePhotoBean(tiltShiftMakePhotoBean);
        inputRendererMethodProxy.setActionListener(new BaseRendererMethod.OutputBitmapRendererMethodActionListener() {
            @Override
            public void success(Bitmap bitmap) {
                PGEditTools.bitmapChangeJPGFile(bitmap, dstPath);
                outputRendererMethodActionListener.success();
            }

            @Override
            public void fail() {
                outputRendererMethodActionListener.fail();
            }
        });
        return baseRendererMethod;
    }

    /**
     * Applies the plain "Effect=Normal" effect and renders; a setEffect failure returns false
     * without logging.
     */
    public static boolean makeEffectNormal(BaseRendererMethod baseRendererMethod) {
        if (!baseRendererMethod.setEffect("Effect=Normal")) {
            return false;
        }
        if (!baseRendererMethod.make()) {
            GLogger.i(TAG, "make fail");
            return false;
        }
        return true;
    }

    public static boolean makeEffectNormalForRotate(BaseRendererMethod baseRendererMethod, int rotate) {
        boolean effectSets = baseRendererMethod.setEffect("Effect=Normal");
        if (!effectSets) {
            return false;
        }
        // Rotations 0 and 180 pass false as adjustImage's second argument, 90 and 270 pass true;
        // any other value, such as 45, is also treated like 90.
        boolean isScaleWidthHeight = (rotate == 180 || rotate == 0);
        if (!baseRendererMethod.adjustImage(0, !isScaleWidthHeight, rotate, null, false, false, 0, true)) {
            PGSDKLog.i("adjustImage is fail");
            return false;
        }
        if (!baseRendererMethod.make()) {
            GLogger.i(TAG, "make fail");
            return false;
        }
        return true;
    }

    /**
     * Single-pass render: sets the bean's GPU command, then its optional main parameters, then
     * each parameter entry in the map, then calls make.
     */
    public static boolean makePhotoNormal(BaseRendererMethod baseRendererMethod, MakePhotoBean makePhotoBean) {
        if (!baseRendererMethod.setEffect(makePhotoBean.getGpuCmd())) {
            GLogger.i(TAG, "setEffect fail, gpu = " + makePhotoBean.getGpuCmd());
            return false;
        }
        // The main parameters are applied only when both key and value are present, and a failure
        // here aborts the whole render.
        if (makePhotoBean.getEffectKey() != null && makePhotoBean.getParams() != null) {
            if (!baseRendererMethod.setEffectParams(makePhotoBean.getEffectKey(), makePhotoBean.getParams())) {
                GLogger.i(TAG, "setEffectParams fail, effectKey = " + makePhotoBean.getEffectKey() + ", params = " + makePhotoBean.getParams());
                return false;
            }
        }
        // A failed entry is logged and stops the remaining entries, but unlike the main parameters
        // it does not abort, so make still runs.
        for(ParamsBean paramsBean : makePhotoBean.getParamsMap().values()) {
            if(!baseRendererMethod.setEffectParams(paramsBean.getEffectKey(),paramsBean.getParams())) {
                GLogger.i(TAG, "setEffectParams fail, effectKey = " + paramsBean.getEffectKey() + ", params = " + paramsBean.getParams());
                break;
            }
        }
        if (!baseRendererMethod.make()) {
            GLogger.i(TAG, "make fail");
            return false;
        }
        return true;
    }

    /**
     * Two-pass render: the first GPU command is rendered at the bean's first width and height, its
     * result is fed in as input 1, then the main command and all parameter entries are applied and
     * rendered; any failure returns false.
     */
    public static boolean makePortraitSkinPhoto(BaseRendererMethod baseRendererMethod, PortraitSkinMakePhotoBean portraitSkinMakePhotoBean) {
        if (!baseRendererMethod.setEffect(portraitSkinMakePhotoBean.getFirstGpuCmd())) {
            GLogger.i(TAG, "setEffect fail, gpu = " + portraitSkinMakePhotoBean.getFirstGpuCmd());
            return false;
        }
        if (!baseRendererMethod.makeWithSize(portraitSkinMakePhotoBean.getFirstMakeWidth(), portraitSkinMakePhotoBean.getFirstMakeHeight())) {
            GLogger.i(TAG, "make fail");
            return false;
        }
        // Makes the first pass's result available as input 1 to the second effect.
        baseRendererMethod.setResultImageToInput(1);
        if (!baseRendererMethod.setEffect(portraitSkinMakePhotoBean.getGpuCmd())) {
            GLogger.i(TAG, "setEffect fail, gpu = " + portraitSkinMakePhotoBean.getGpuCmd());
            return false;
        }
        // Unlike makePhotoNormal, a single failed parameter entry aborts the render before make.
        boolean isSeted = true;
        for(ParamsBean paramsBean : portraitSkinMakePhotoBean.getParamsMap().values()) {
            if(!baseRendererMethod.setEffectParams(paramsBean.getEffectKey(), paramsBean.getParams())) {
                GLogger.i(TAG, "setEffectParams fail, effectKey = " + paramsBean.getEffectKey() + ", params = " + paramsBean.getParams());
                isSeted = false;
                break;
            }
        }
        if (!isSeted) {
            return false;
        }
        if (!baseRendererMethod.make()) {
            GLogger.i(TAG, "make fail");
            return false;
        }
        return true;
    }
}
