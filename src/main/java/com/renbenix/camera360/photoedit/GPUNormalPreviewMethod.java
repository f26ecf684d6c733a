/*
 * Renders a reduced preview of a picture with its effect and hands Bitmaps to an IPreviewCallback.
 * setPreview stores the inputs, and rendererAction loads the image scaled to the preview length,
 * rotates it and crops it to the picture frame. It then loads the texture if the effect changed,
 * applies the effect with opacity, makes the image and converts the buffer to a Bitmap, optionally
 * adding an effect-free version. Slot 0 is not cleared at the end, which lets a later run with
 * bUseLastData reuse the already loaded image. Failures report null bitmaps.
 */
package com.renbenix.camera360.photoedit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.texture.Texture;
import com.renbenix.camera360.photoedit.callback.IPreviewCallback;
import com.renbenix.camera360.photoedit.effect.EffectFactory;
import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.androidsdk.PGColorBuffer;
import us.renbenix.androidsdk.PGRect;
import us.renbenix.androidsdk.PGRendererMethod;

public class GPUNormalPreviewMethod extends PGRendererMethod {

    private static final String TAG = GPUNormalPreviewMethod.class.getSimpleName();

    private PictureInfo pictureInfo = null;
    private byte[] jpegData = null;

    private int lastTextureIndex = -1;
    private Effect lastEffect;

    private IPreviewCallback callback = null;
    /**
     * When true, rendererAction skips loading and reuses whatever slot 0 holds from the previous
     * run on this object.
     */
    private boolean mUseLastData;
    /**
     * When true, a second bitmap rendered with Effect=Normal is also passed to the callback.
     */
    private boolean needOrgPreview = false;

    protected GPUNormalPreviewMethod() {
        lastEffect = EffectModel.getInstance().getEffectByKey("C360_None");
    }

    /**
     * When reusing the last data, the given bytes are dropped and not stored.
     */
    public void setPreview(PictureInfo pictureInfo, byte[] data, IPreviewCallback callback, boolean bUseLastData,
            boolean _needOrgPreview) {
        this.pictureInfo = pictureInfo;
        this.mUseLastData = bUseLastData;
        this.needOrgPreview = _needOrgPreview;
        if (!bUseLastData) {
            this.jpegData = data;
        } else {
            this.jpegData = null;
        }
        this.callback = callback;
    }

    @Override
    public void rendererAction() {

        long startTime = System.currentTimeMillis();

        int previewHeight = pictureInfo.getPreviewLength();
        // The allowed range is 10 to 5000 inclusive; outside it the method throws before the
        // callback is ever called.
        if (previewHeight < 10 || previewHeight > 5000) {
            throw new IllegalArgumentException("previewLength must [10, 5000], but previewLength=" + previewHeight);
        }
        int rotation = pictureInfo.getRotation();
        if (pictureInfo.getPictureType() == PictureInfo.PIC_TYPE_SUPERIMPOSE_EFFECT && pictureInfo.isFromCamera360()) {
            rotation = 0;
        }

        boolean setImageFromJPEG = true;
        if (!mUseLastData) {

            // Slot 0 is emptied before the new image is loaded into it.
            clearImage(0);
            if (jpegData == null) {
                setImageFromJPEG = setImageFromPath(0, pictureInfo.getOrgPath(), previewHeight);
            } else {
                setImageFromJPEG = setImageFromJPEG(0, jpegData, previewHeight);
            }
            // 做旋转和按相框裁剪等操作
            PGRect rect = PGGPUUtils.getPictureFrameRect(pictureInfo.getPicSize(), pictureInfo.getPicFrame(), rotation);

            // An adjustment runs for a rotation, a frame crop, or both; rotation 0 with a frame
            // rect still crops.
            if (rotation != 0 || rect != null) {
                adjustImage(0, rotation % 180 != 0, rotation, rect, false, false, 0, true);
            }
        }
        renderType(EM_MAKE_TYPE.RENDER_NORMAL);

        GLogger.v(TAG, "setImageFromJPEG time:" + (System.currentTimeMillis() - startTime));

        // When reusing data, this flag stays true, so only a fresh load can fail here.
        if (!setImageFromJPEG) {
            GLogger.i(TAG, "setImageFromJPEG failed!");
            // The callback is called directly, so setPreview must have supplied a non-null one.
            callback.onPreviewMaked(pictureInfo, null, null);
            return;
        }

        Effect effect = pictureInfo.getEffect();
        // Texture caching works as in GPUNormalPhotoMethod: the slot is reloaded only when the
        // effect differs from the last one.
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

        String cmd = EffectFactory.getGPUCmd(effect, pictureInfo.getEffectAppendix(), pictureInfo.getRotation());

        String effectParam = cmd + "|" + "EffectOpacity" + "=" + pictureInfo.getEffectOpacity();
        boolean setEffect = setEffect(effectParam);
        GLogger.v(TAG, "Effect Param:" + cmd);
        if (!setEffect) {
            GLogger.i(TAG, "setEffect failed!");
            callback.onPreviewMaked(pictureInfo, null, null);
            return;
        }

        boolean madeSuccess = make();
        GLogger.v(TAG, "make time:" + (System.currentTimeMillis() - startTime));
        if (!madeSuccess) {
            GLogger.v(TAG, "make failed!");
            callback.onPreviewMaked(pictureInfo, null, null);
            return;
        }
        PGColorBuffer colorBuffer = getMakedImage2Buffer();
        GLogger.v(TAG, "getMakedImagePreview time:" + (System.currentTimeMillis() - startTime));

        // Can yield null when the buffer has no pixels or a non-positive size; that null is passed
        // on to the callback.
        Bitmap bitmap = pGColorBuffer2Bitmap(colorBuffer);
        if (!needOrgPreview) {
            callback.onPreviewMaked(pictureInfo, bitmap, null);
        } else {
            // 另外生成一张无效果的原图
            setEffect("Effect=Normal");
            make();
            PGColorBuffer buffer = getMakedImage2Buffer();
            Bitmap orgBitmap = pGColorBuffer2Bitmap(buffer);
            callback.onPreviewMaked(pictureInfo, bitmap, orgBitmap);
        }
        GLogger.v(TAG, "getMakedImagePreview bitmap create:" + (System.currentTimeMillis() - startTime));

        GLogger.i(TAG, "Clear image!");
        // Only the references are cleared; the image in slot 0 stays loaded for reuse.
        pictureInfo = null;
        callback = null;
        jpegData = null;
    }

    /**
     * Returns null for null input or for fewer than 10 bytes. Any Exception or Error thrown while
     * decoding, including running out of memory, is swallowed and also gives null.
     */
    protected static Bitmap decodeJpg(byte[] jpegData) {

        Bitmap bitmap = null;
        // 防止崩溃.
        if (jpegData == null || jpegData.length < 10) {
            return null;
        }
        try {
            bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
        } catch (Exception e) {
            bitmap = null;
        } catch (Error e) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Returns null when the pixel array is missing or either side is not positive; otherwise it
     * builds an ARGB_8888 Bitmap of width by height from the int array.
     */
    protected static Bitmap pGColorBuffer2Bitmap(PGColorBuffer colorBuffer) {
        int[] rgbaData = colorBuffer.getColorBuffer();

        int height = colorBuffer.getImageHeight();
        int width = colorBuffer.getImageWidth();

        if (rgbaData == null || height <= 0 || width <= 0) {
            return null;
        }

        GLogger.i(TAG, "getMakedImage:" + height + "/" + width);

        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = Bitmap.createBitmap(rgbaData, width, height, config);
        GLogger.i(TAG, "getMakedImage end");

        return bitmap;
    }
}
