/*
 * Runs a fixed image-making pipeline in rendererAction and hands each step to a pluggable proxy.
 * It sets normal render type, lets the proxy init, clears image slot 0 and the proxy's texture
 * slot, asks the proxy to load input, then passes the result of makePhotoAction to
 * makePhotoFinish. makePhotoFinish either outputs resources or calls the listener's fail. The
 * proxy and this renderer point at each other, and setRendererMethodProxy must run before
 * rendererAction because every step dereferences the proxy. Many overrides here only forward to
 * PGRendererMethod.
 */
package us.renbenix.androidsdk.pgedit.rendererMethod;

import android.graphics.Bitmap;

import com.renbenix.Camera360Lib.log.GLogger;

import java.util.Iterator;

import us.renbenix.androidsdk.PGColorBuffer;
import us.renbenix.androidsdk.PGRect;
import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.androidsdk.pgedit.PGSDKLog;
import us.renbenix.androidsdk.pgedit.bean.MakePhotoBean;
import us.renbenix.androidsdk.pgedit.bean.ParamsBean;

public class BaseRendererMethod extends PGRendererMethod {

    /**
     * Holds the state shared by all proxies: the renderer it drives, the listener and the photo
     * bean. Subclasses supply how input is loaded and how the result is delivered.
     */
    public abstract static class BaseRendererMethodProxy {

        private static final String TAG = BaseRendererMethodProxy.class.getSimpleName();

        protected BaseRendererMethod mBaseRendererMethod;
        protected BaseRendererMethodActionListener mActionListener;
        protected MakePhotoBean mMakePhotoBean;

        public void init() {};

        /**
         * Applies the bean in this order: effect, geometry, main params, extra params, texture,
         * then make. It stops at the first failing step and returns false, so the later steps are
         * skipped. The bean must be set first; a null mMakePhotoBean throws NullPointerException
         * on the first line.
         */
        public boolean makePhotoAction() {
            if (!mBaseRendererMethod.setEffect(mMakePhotoBean.getGpuCmd())) {
                GLogger.i(TAG, "setEffect fail, gpu = " + mMakePhotoBean.getGpuCmd());
                return false;
            }
            // Width and height are swapped for any rotation other than 0 or 180; for example, 90
            // or 270 gives true. scaleSize 0 means no downscaling, and the last true clears the
            // target50 image.
            if (!mBaseRendererMethod.adjustImage(
                    0,
                    !(mMakePhotoBean.getRotate() == 180 || mMakePhotoBean.getRotate() == 0),
                    mMakePhotoBean.getRotate(),
                    mMakePhotoBean.getPGRect(),
                    mMakePhotoBean.getMirrorX(),
                    mMakePhotoBean.getMirrorY(),
                    mMakePhotoBean.getDstMaxWH(),
                    true)) {
                PGSDKLog.i("adjustImage is fail");
                return false;
            }

            // Main params are applied only when both key and params are non-null; otherwise this
            // step is skipped without failing.
            if (mMakePhotoBean.getEffectKey() != null && mMakePhotoBean.getParams() != null) {
                if (!mBaseRendererMethod.setEffectParams(mMakePhotoBean.getEffectKey(), mMakePhotoBean.getParams())) {
                    GLogger.i(TAG, "setEffectParams fail, effectKey = "
                            + mMakePhotoBean.getEffectKey() + ", params = " + mMakePhotoBean.getParams());
                    return false;
                }
            }

            // Every extra ParamsBean is applied in the map's iteration order. An empty map applies
            // nothing, and one failure leaves the remaining entries unapplied.
            Iterator<ParamsBean> iterator = mMakePhotoBean.getParamsMap().values().iterator();
            while (iterator.hasNext()) {
                ParamsBean paramsBean = iterator.next();
                if (!mBaseRendererMethod.setEffectParams(paramsBean.getEffectKey(), paramsBean.getParams())) {
                    GLogger.i(TAG, "setEffectParams fail, effectKey = "
                            + paramsBean.getEffectKey() + ", params = " + paramsBean.getParams());
                    return false;
                }
            }

            // A texture is loaded only when hasTexture is set and the path is non-null. Paths
            // ending exactly in ".png" (case-sensitive) use the PNG loader, and all others use
            // setImageFromPath, both into getTextureIndex.
            if (mMakePhotoBean.hasTexture() && mMakePhotoBean.getTexturePath() != null) {
                if (mMakePhotoBean.getTexturePath().endsWith(".png")) {
                    if (!mBaseRendererMethod.setSupportImageFromPNGPath(mMakePhotoBean.getTextureIndex(), mMakePhotoBean.getTexturePath())) {
                        GLogger.i(TAG, "texture setImageFromPath fail, textureIndex = "
                                + mMakePhotoBean.getTextureIndex() + ", texturePath = " + mMakePhotoBean.getTexturePath());
                        return false;
                    }
                } else {
                    if (!mBaseRendererMethod.setImageFromPath(mMakePhotoBean.getTextureIndex(), mMakePhotoBean.getTexturePath())) {
                        GLogger.i(TAG, "texture setImageFromPath fail, textureIndex = "
                                + mMakePhotoBean.getTextureIndex() + ", texturePath = " + mMakePhotoBean.getTexturePath());
                        return false;
                    }
                }
            }
            if (!mBaseRendererMethod.make()) {
                GLogger.i(TAG, "make fail");
                return false;
            }
            return true;
        };

        /**
         * Frees the texture slot only when a bean with a texture is set; clearIndex calls this
         * before input is loaded.
         */
        public void clearTextureIndex() {
            if (mMakePhotoBean != null && mMakePhotoBean.hasTexture()) {
                mBaseRendererMethod.clearImage(mMakePhotoBean.getTextureIndex());
            }
        }

        public void setActionListener(BaseRendererMethodActionListener actionListener) {
            this.mActionListener = actionListener;
        }

        public void setMakePhotoBean(MakePhotoBean makePhotoBean) {
            this.mMakePhotoBean = makePhotoBean;
        }

        public void setRendererMethod(BaseRendererMethod baseRendererMethod) {
            this.mBaseRendererMethod = baseRendererMethod;
        }

        public abstract boolean inputResources();

        /**
         * On success, outputResources decides whether success or fail is reported. On failure,
         * fail is called only if a listener is set; otherwise the failure is silent.
         */
        public void makePhotoFinish(boolean makeSuccess) {
            if (makeSuccess) {
                outputResources();
                return;
            } else {
                if (mActionListener != null) {
                    mActionListener.fail();
                    return;
                }
            }
        }

        public abstract void outputResources();
    }

    /**
     * Must be set through setRendererMethodProxy before rendererAction runs.
     */
    protected BaseRendererMethodProxy mBaseRendererMethodProxy;

    /**
     * 调用setOriImage后,需要调用此函数进行图片的画面调整,宽，高为单个像素，非缩放比例
     * @param scaleSize 只用于将图片缩小,减少运算量, 如480. 如果不需要缩小图片值传0
     * @param isExchangeWH 是否需要交换宽高
     * @param rotate 逆时针旋转角度,可为90,180,270或0
     * @param pgRect 截取目标图像部分
     * @param flipHorizontal 是否水平翻转
     * @param flipVertical   是否垂直翻转
     * @param intendedSize 尝试原图被保存的尺寸大小(长边，非缩放比例),如原图宽高为400x400, intendedSize为256，则保存到target50图像为256x256
     *                      如果原图大小为200x200, 则intendedSize被无视, target50图像会保持与原图相同尺寸, 不支持放大
     *                      如果不需要讲原图缩小，传0
     * @param cleartarget50 是否清除target50图像
     */
    @Override
    public boolean adjustImage(int scaleSize, boolean isExchangeWH, int rotate, PGRect pgRect, boolean flipHorizontal, boolean flipVertical, int intendedSize, boolean cleartarget50) {
        return super.adjustImage(scaleSize, isExchangeWH, rotate, pgRect, flipHorizontal, flipVertical, intendedSize, cleartarget50);
    }

    @Override
    public boolean make() {
        return super.make();
    }

    /**
     * Proxy init runs on every rendererAction, after the render type is reset to RENDER_NORMAL.
     */
    protected void initRendererAction() {
        renderType(EM_MAKE_TYPE.RENDER_NORMAL);
        mBaseRendererMethodProxy.init();;
    };

    protected boolean inputResources() {
        return mBaseRendererMethodProxy.inputResources();
    };

    protected boolean makePhotoAction() {
        return mBaseRendererMethodProxy.makePhotoAction();
    };

    protected void makePhotoFinish(boolean makeSuccess) {
        mBaseRendererMethodProxy.makePhotoFinish(makeSuccess);
    };

    /**
     * Slot 0 holds the main input image that inputResources loads into.
     */
    protected void clearIndex() {
        clearImage(0);
        mBaseRendererMethodProxy.clearTextureIndex();
    }

    /**
     * If inputResources fails, this returns without calling makePhotoFinish, so no listener is
     * told from here. Proxies that must report that failure call fail inside inputResources.
     */
    @Override
    public void rendererAction() {
        initRendererAction();
        clearIndex();
        if (!inputResources()) {
            return;
        }
        makePhotoFinish(makePhotoAction());
    };

    /**
     * Links both ways by giving the proxy this renderer; a null proxy throws NullPointerException.
     */
    public void setRendererMethodProxy(BaseRendererMethodProxy baseRendererMethodProxy) {
        this.mBaseRendererMethodProxy = baseRendererMethodProxy;
        baseRendererMethodProxy.setRendererMethod(this);
    }

    /**
     * Proxies cast mActionListener to one of the success subtypes below. The listener given to a
     * proxy must match its output kind, or a ClassCastException occurs on success.
     */
    public interface BaseRendererMethodActionListener {
        void fail();
    }

    public interface OutputRendererMethodActionListener extends BaseRendererMethodActionListener {
        void success();
    }

    public interface OutputBitmapRendererMethodActionListener extends BaseRendererMethodActionListener {
        void success(Bitmap photo);
    }

    @Override
    public boolean setEffectParams(String effect, String params) {
        return super.setEffectParams(effect, params);
    }

    @Override
    public boolean setEffect(String gpuFile) {
        return super.setEffect(gpuFile);
    }

    @Override
    public boolean setImageFromPath(int index, String path) {
        return super.setImageFromPath(index, path);
    }

    /**
     * A null bitmap returns false without touching the renderer. Pixels are copied row by row as
     * packed ARGB ints with stride equal to the width; for example, a 4x3 bitmap fills a
     * 12-element array.
     */
    public boolean setImageFromBitmap(int index, Bitmap bitmap) {
        if(bitmap == null) return false;
        int[] pixels = new int[bitmap.getWidth()*bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return setImageFromARGB(index, pixels, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public boolean setImageFromARGB(int index, int[] pArray, int nWidth, int nHeight) {
        return super.setImageFromARGB(index, pArray, nWidth, nHeight);
    }

    @Override
    public boolean setImageFromJPEG(int index, byte[] jpgBuffer) {
        return super.setImageFromJPEG(index, jpgBuffer);
    }

    @Override
    public boolean getMakedImage2Screen(int x, int y, int level, int w, int h) {
        return super.getMakedImage2Screen(x, y, level, w, h);
    }

    @Override
    public boolean getMakedImage2JpegFile(String file, int level) {
        return super.getMakedImage2JpegFile(file, level);
    }

    @Override
    public PGColorBuffer getMakedImage2Buffer() {
        return super.getMakedImage2Buffer();
    }
}
