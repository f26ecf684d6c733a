/*
 * Renders one full-size photo with its effect on the GPU and saves the result as a JPEG.
 * setPicture stores the picture info, optional JPEG bytes and callback, and rendererAction then
 * reads them. The run loads the image into slot 0, rotates it, loads the effect's texture, builds
 * the effect command with opacity and an optional date watermark, and writes the result beside the
 * effect path. A successful run clears the stored inputs, so setPicture must come before each
 * render. lastEffect and lastTextureIndex carry over between runs, so a texture is reloaded only
 * when the effect changes.
 */
package com.renbenix.camera360.photoedit;

import android.graphics.Bitmap;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.texture.Texture;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.photoedit.callback.EffectCallback;
import com.renbenix.camera360.photoedit.effect.EffectFactory;
import com.renbenix.lib.image.BitmapUtils;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import us.renbenix.androidsdk.PGRendererMethod;

import mineRio.Android.Camera360.R;

public class GPUNormalPhotoMethod extends PGRendererMethod {

    private static final String TAG = GPUNormalPhotoMethod.class.getSimpleName();

    /**
     * Set by setPicture and cleared only after a successful render; a null jpegData means the
     * image is read from the original file path.
     */
    private PictureInfo pictureInfo = null;
    private byte[] jpegData = null;

    /**
     * Slot index of the texture loaded for lastEffect, or -1 when no texture is loaded.
     */
    private int lastTextureIndex = -1;
    /**
     * Starts as the effect stored under key C360_None, so the first render with any other effect
     * loads its texture.
     */
    private Effect lastEffect;

    private EffectCallback callback = null;

    protected GPUNormalPhotoMethod() {
        lastEffect = EffectModel.getInstance().getEffectByKey("C360_None");
    }

    /**
     * Must be called before rendererAction, which uses pictureInfo without a null check.
     */
    protected void setPicture(PictureInfo p, byte[] data, EffectCallback callback) {
        pictureInfo = p;
        jpegData = data;
        this.callback = callback;
    }

    private void effectStart(PictureInfo pictureInfo) {
        if (callback != null) {
            callback.effectStart(pictureInfo);
        }
    }

    private void effectMaked(PictureInfo pictureInfo, boolean success) {
        if (callback != null) {
            callback.effectMaked(pictureInfo, success);
        }
    }

    @Override
    public void rendererAction() {

        // The start callback fires before any work, so it is followed by exactly one effectMaked
        // call on every path that returns normally.
        effectStart(pictureInfo);

        long startTime = System.currentTimeMillis();

        // The local rotation only drives adjustImage; the effect command below still receives the
        // picture's own rotation.
        int rotation = pictureInfo.getRotation();
        if (pictureInfo.getPictureType() == PictureInfo.PIC_TYPE_SUPERIMPOSE_EFFECT && pictureInfo.isFromCamera360()) {
            rotation = 0;
        }

        boolean isNeedResize = false;
        int maxLine = -1;
        int picEditCompatibilityMode = CameraBusinessSettingModel.instance().getPicEditCompatibilityMode();
        // Compatibility mode 1 or 2 asks for the image to be loaded at a capped size.
        isNeedResize = (picEditCompatibilityMode == 2 || picEditCompatibilityMode == 1);
        // Largest texture side stored in preferences, or -1 when none is stored.
        int max = PGCameraPreferences.get().getInt("key_max_texture_size", -1);
        // A 3000x4000 picture in either orientation on IS_LT26I is capped at 2048 when resizing
        // and 3600 otherwise.
        if (GAdapter.IS_LT26I && isRightSize(3000, 4000, pictureInfo.getPicSize())) {
            maxLine = isNeedResize ? 2048 : 3600;
        } else if (isNeedResize) {
            // The cap is 70% of the longest side, limited by max, and never below 1280. With max
            // 2048 and a longest side of 4000, the cap is 1433. With a longest side of 1600, 1120
            // is raised to 1280.
            if (max > 1024) {
                int size = pictureInfo.getPicSize().getMaxLength();
                if (size > max) {
                    maxLine = (int) ((float) max * 0.7f);
                } else {
                    maxLine = (int) ((float) size * 0.7f);
                }
                if (maxLine < 1280) {
                    maxLine = 1280;
                }
            } else {
                // When the max is 1024 or less, or unset, only the picture's own longest side is
                // used.
                maxLine = (int) ((float) (pictureInfo.getPicSize().getMaxLength()) * 0.7f);
                if (maxLine < 1280) {
                    maxLine = 1280;
                }
            }
        }

        boolean setImageFromJPEG;
        // Every computed cap is at least 1280, so the uncapped branch runs only when maxLine is
        // still -1.
        if (maxLine > 1024) {

            if (jpegData != null) {
                setImageFromJPEG = setImageFromJPEG(0, jpegData, maxLine);
            } else {

                String path = pictureInfo.getOrgPath();
                File f = new File(path);
                // A missing source file fails before anything is loaded into the engine.
                if (!f.exists()) {
                    effectMaked(pictureInfo, false);
                    return;
                }
                setImageFromJPEG = setImageFromPath(0, path, maxLine);
            }
        } else {
            if (jpegData != null) {
                setImageFromJPEG = setImageFromJPEG(0, jpegData);
            } else {
                String path = pictureInfo.getOrgPath();
                File f = new File(path);
                if (!f.exists()) {
                    effectMaked(pictureInfo, false);
                    return;
                }
                setImageFromJPEG = setImageFromPath(0, path);
            }
        }

        renderType(EM_MAKE_TYPE.RENDER_NORMAL);

        GLogger.v(TAG, "setImageFromJPEG time:" + (System.currentTimeMillis() - startTime));

        if (!setImageFromJPEG) {
            GLogger.i(TAG, "setImageFromJPEG failed!");
            effectMaked(pictureInfo, false);
            return;
        }

        Effect effect = pictureInfo.getEffect();
        if (null == effect) {
            GLogger.e(TAG, "Effect object is null, render fail!");
            effectMaked(pictureInfo, false);
            return;
        }

        // 图像会自动按照旋转信息旋转，接下来要做的处理会在旋转后的图像上进行，此时要告诉底层SDK，现在处理的图像的宽和高，与原图像宽高刚好
        // 对调，如果底层SDK处理时不知道这个信息，那么纹理参数就设置不对，处理就会出很大问题的，所以，下面的语句一定要加上。
        if (rotation != 0) {
            // The flip flag is true for quarter turns: 90 % 180 gives 90, so it is true, while 180
            // gives false.
            adjustImage(0, rotation % 180 != 0, rotation, null, false, false, 0, true);
        }

        // Loads the effect's texture only when the effect differs from the one used last.
        setTexture(effect, startTime);

        String effectCmd = EffectFactory.getGPUCmd(effect, pictureInfo.getEffectAppendix(),
                pictureInfo.getRotation());
        TimerWaterMark timer = addTimerWaterMark(effectCmd, pictureInfo, maxLine);

        // The final parameter is the command followed by "|EffectOpacity=" and the picture's
        // opacity value.
        boolean setEffect = setEffect(timer.effectParam + "|" + "EffectOpacity" + "="
                + pictureInfo.getEffectOpacity());
        GLogger.v(TAG, "Effect Param:" + timer.effectParam);
        if (!setEffect) {
            GLogger.i(TAG, "setEffect failed!");
            effectMaked(pictureInfo, false);
            return;
        }

        boolean madeSuccess = make();
        if (!madeSuccess) {
            GLogger.v(TAG, "make failed!");
            effectMaked(pictureInfo, false);
            return;
        }

        String path = pictureInfo.getEffectPath();

        // The parent folder must exist or be created before the JPEG can be written.
        if (!FileUtils.checkFolder(new File(path).getParentFile())) {
            GLogger.e(TAG, "Create " + path + "'s  ParentFile Failed!");
            effectMaked(pictureInfo, false);
            return;
        }

        // The image goes to path plus ".tmp" at the quality chosen in settings.
        String tmpPath = path + ".tmp";
        int quality = JpgQuality.getGPUJpgQuality();
        boolean success = getMakedImage2JpegFile(tmpPath, quality);

        // The watermark bitmap in slot 4 is freed right after saving, whether or not the save
        // succeeded.
        if (timer.addTimerWaterMark) {
            clearImage(4);
        }

        if (!success) {
            GLogger.i(TAG, "getMakedImage2JpegFile failed!");
            effectMaked(pictureInfo, false);
            return;
        }

        // EXIF data is written into the temporary file from the original bytes, which are null
        // when the image came from a path.
        if (!PGGPUUtils.writeExifInfo(pictureInfo, jpegData, tmpPath)) {
            GLogger.i(TAG, "writeExifInfo failed!");
            effectMaked(pictureInfo, false);
            return;
        }

        GLogger.v(TAG, "getMakedImage2JpegFile time:" + (System.currentTimeMillis() - startTime));
        // The picture is reported with rotation 0 because the written pixels were already turned
        // by adjustImage.
        pictureInfo.setRotation(0);
        effectMaked(pictureInfo, true);

        // Slot 0 and the stored inputs are released only on this success path; each failure return
        // leaves them in place.
        clearImage(0);

        pictureInfo = null;
        jpegData = null;
        callback = null;
    }

    /**
     * When the picture asks for a timer watermark, formats the taken time with the time_marker
     * pattern in English, draws it as a text bitmap and uploads its pixels to slot 4. It then
     * appends a DrawBottomObject step to the command. The font size comes from maxLine and 70% of
     * it when capped, and from the picture size otherwise. A bitmap with a zero side leaves the
     * command unchanged and the flag false.
     */
    private TimerWaterMark addTimerWaterMark(String effectCmd, PictureInfo pictureInfo, int maxLine) {

        TimerWaterMark timer = new TimerWaterMark();
        if (pictureInfo.getAddTimerWaterMark()) {
            Date photoTakedTime = new Date(pictureInfo.getTakenTime());

            String fm = PgCameraApplication.getAppContext().getResources().getString(R.string.time_marker);
            SimpleDateFormat dateFm = new SimpleDateFormat(fm, Locale.ENGLISH);
            String dateTime = dateFm.format(photoTakedTime);
            Bitmap bitmap;
            if (maxLine > 1024) {
                bitmap = BitmapUtils.makeTextBitmap(dateTime,
                        PictureEditQueueThread.adjustFontSize(maxLine, (int) ((double) maxLine * 0.7)));
            } else {
                bitmap = BitmapUtils.makeTextBitmap(dateTime,
                        PictureEditQueueThread.adjustFontSize(pictureInfo.getPicSize().getWidth(),
                                pictureInfo.getPicSize().getHeight()));
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            if (width > 0 && height > 0) {
                int[] pebDataInput = new int[width * height];
                // Copies the pixels row by row with a stride equal to the width.
                bitmap.getPixels(pebDataInput, 0, width, 0, 0, width, height);
                setImageFromARGB(4, pebDataInput, width, height);

                StringBuilder saveTimeBuilder = new StringBuilder(effectCmd);
                // For example, "Effect=Normal" becomes
                // "Effect=Normal|Effect=DrawBottomObject;alignMode=1".
                saveTimeBuilder.append("|").append("Effect=DrawBottomObject;alignMode=1");

                timer.addTimerWaterMark = true;
                timer.effectParam = saveTimeBuilder.toString();
            } else {
                timer.effectParam = effectCmd;
            }
            return timer;
        }
        timer.effectParam = effectCmd;
        return timer;
    }

    /**
     * Result holder: whether slot 4 holds a watermark to free, and the full effect command.
     */
    private class TimerWaterMark {
        private boolean addTimerWaterMark = false;
        private String effectParam = "Effect=Normal";
    }

    /**
     * When the effect changed, frees the previous texture slot and loads the first texture item at
     * that item's own index: .jpg through setImageFromPath, .png through
     * setSupportImageFromPNGPath. Any other extension, a missing path or an illegal texture leaves
     * the index at -1. lastEffect is updated even when nothing was loaded.
     */
    private void setTexture(Effect effect, long startTime) {
        GLogger.v(TAG, "getEffectAlias time:" + (System.currentTimeMillis() - startTime) + "/" + effect.getKey());
        if (!lastEffect.equals(effect)) {
            if (lastTextureIndex != -1) {
                clearImage(lastTextureIndex);
            }
            Texture texture = effect.getTexture();
            if (Texture.isLegal(texture)) {

                String texturePath = TextureManager.getTexturePath(texture);
                if (null != texturePath) {
                    int index = texture.items.get(0).index;
                    if (texturePath.endsWith(".jpg")) {
                        setImageFromPath(index, texturePath);
                        lastTextureIndex = index;
                    } else if (texturePath.endsWith(".png")) {
                        setSupportImageFromPNGPath(index, texturePath);
                        lastTextureIndex = index;
                    } else {
                        lastTextureIndex = -1;
                    }
                } else {
                    lastTextureIndex = -1;
                }
            } else {
                lastTextureIndex = -1;
            }
            lastEffect = effect;
        }
    }

    /**
     * True when the size is i by j in either orientation, so 3000x4000 and 4000x3000 both match;
     * null gives false.
     */
    private boolean isRightSize(int i, int j, SizeInfo sizeinfo) {
        if (sizeinfo == null) {
            return false;
        }
        return i == sizeinfo.getWidth() && j == sizeinfo.getHeight() || j == sizeinfo.getWidth()
                && i == sizeinfo.getHeight();
    }

}
