/*
 * Renders a preview for a scene template. The JPEG bytes are loaded into slot 0 at the preview
 * length and rotated. The scene parameter string is rewritten so that each effect item maps old
 * effect names to current commands. The template is loaded from the scene path with that command
 * line, made, and returned as a Bitmap, turned 90 degrees when the line contains rotate=1.
 * Failures report null bitmaps.
 */
package com.renbenix.camera360.photoedit;

import android.graphics.Bitmap;

import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.photoedit.callback.IPreviewCallback;
import com.renbenix.lib.image.BitmapUtils;
import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.androidsdk.PGColorBuffer;
import us.renbenix.androidsdk.PGRendererMethod;

public class GPUScenePreviewMethod extends PGRendererMethod {

    private static final String TAG = GPUNormalPreviewMethod.class.getSimpleName();

    private PictureInfo pictureInfo = null;
    private byte[] jpegData = null;

    private IPreviewCallback callback = null;

    protected GPUScenePreviewMethod() {
    }

    public void setPreview(PictureInfo pictureInfo, byte[] jpegData, IPreviewCallback callback) {
        this.pictureInfo = pictureInfo;
        this.jpegData = jpegData;
        this.callback = callback;
    }

    @Override
    public void rendererAction() {

        long startTime = System.currentTimeMillis();

        int previewLength = pictureInfo.getPreviewLength();
        // The allowed range is 10 to 5000 inclusive; outside it the method throws before any
        // callback.
        if (previewLength < 10 || previewLength > 5000) {
            throw new IllegalArgumentException("previewLength must [10, 5000], but previewLength=" + previewLength);
        }
        renderType(EM_MAKE_TYPE.RENDER_SCENE);

        int rotation = pictureInfo.getRotation();

        // There is no file path fallback here, so jpegData must hold the image.
        boolean setImageFromJPEG = setImageFromJPEG(0, jpegData, previewLength);

        // 图像会自动按照旋转信息旋转，接下来要做的处理会在旋转后的图像上进行，此时要告诉底层SDK，现在处理的图像的宽和高，与原图像宽高刚好
        // 对调，如果底层SDK处理时不知道这个信息，那么纹理参数就设置不对，处理就会出很大问题的，所以，下面的语句一定要加上。
        if (rotation != 0) {
            adjustImage(0, rotation % 180 != 0, rotation, null, false, false, 0, true);
        }

        GLogger.v(TAG, "setImageFromJPEG time:" + (System.currentTimeMillis() - startTime));

        if (!setImageFromJPEG) {
            GLogger.i(TAG, "setImageFromJPEG failed!");
            callback.onPreviewMaked(pictureInfo, null, null);
            return;
        }

        StringBuffer sbNewCmdLine = new StringBuffer();

        // Items are split on ';' and each is written back with a trailing ';'. For "effect=A;x=1",
        // A is mapped to its newer name if one exists, and the result is "Effect=<cmd>;x=1;". An
        // unknown effect becomes Effect=Normal.
        String[] sceneParams = pictureInfo.getSceneParam().split(";");
        for (String item : sceneParams) {
            if (item.contains("effect=")) {
                // Takes everything after the first '=' in the item, so "effect=A" yields "A".
                String effect = item.substring(item.indexOf("=") + 1, item.length());
                String newEffect = EffectModel.getEffectParamByOldParam(effect);

                String cmdValue = null;
                if (newEffect == null) {
                    // 没有对应的新参数，直接用原参数取cmd值
                    cmdValue = EffectModel.getEffectParam(effect);
                } else {
                    // 使用旧参数对应的新参数取cmd值
                    cmdValue = EffectModel.getEffectParam(newEffect);
                }
                if (cmdValue != null) {
                    sbNewCmdLine.append("Effect=" + cmdValue);
                } else {
                    sbNewCmdLine.append("Effect=Normal");
                }
                sbNewCmdLine.append(";");
            } else {
                sbNewCmdLine.append(item);
                sbNewCmdLine.append(";");
            }
        }

        String cmdLine = sbNewCmdLine.toString();
        // The preview will be turned 90 degrees when rotate=1 appears anywhere in the rewritten
        // line.
        boolean canGetPreview = cmdLine.contains("rotate=1") ? true : false;

        loadTemplate(pictureInfo.getScenePath(), cmdLine);
        boolean loadTemplateSuccess = loadTemplateSuccess();
        // On a template failure the callback is told first, and then slot 0 is freed.
        if (!loadTemplateSuccess) {
            GLogger.i(TAG, "loadTemplate failed!");
            callback.onPreviewMaked(pictureInfo, null, null);
            clearImage(0);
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
        int[] rgbaData = colorBuffer.getColorBuffer();

        int height = colorBuffer.getImageHeight();
        int width = colorBuffer.getImageWidth();

        // An empty or zero-sized buffer is reported as a null bitmap.
        if (rgbaData == null || height <= 0 || width <= 0) {
            // 防止崩溃
            callback.onPreviewMaked(pictureInfo, null, null);
        } else {
            GLogger.i(TAG, "getMakedImage:" + height + "/" + width);
            Bitmap bitmap = Bitmap.createBitmap(rgbaData, width, height, Bitmap.Config.ARGB_8888);

            if (canGetPreview) {
                bitmap = BitmapUtils.rotateBitmap(bitmap, 90);
            }

            GLogger.v(TAG, "getMakedImagePreview bitmap create:" + (System.currentTimeMillis() - startTime));
            callback.onPreviewMaked(pictureInfo, bitmap, null);
        }

        // Slot 0 is freed after every normal completion that reaches this point.
        clearImage(0);

        pictureInfo = null;
        callback = null;
    }
}
