/*
 * Drives a live camera preview through a GL surface view, applying either a single filter effect
 * or a scene template to each YUV420SP frame. Callers push frames with setBuffer, set the effect,
 * orientation, sizes and render type, then call makePreview, which hands one of two inner renderer
 * methods to the weakly held view. The normal renderer crops the frame for the chosen aspect ratio
 * and zoom, reloads the effect texture after any setter invalidates it, builds the effect command
 * and draws into a centred screen rectangle. The scene renderer loads a template and draws it into
 * a rectangle fitted to the template size. Two monitor objects split the shared state: lock covers
 * the effect, orientation and texture state, and lockSetFrame covers preview and screen geometry.
 */
package com.renbenix.camera360.photoedit;

import android.graphics.Rect;

import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.texture.Texture;
import com.renbenix.camera360.photoedit.effect.EffectAppend;
import com.renbenix.camera360.photoedit.effect.EffectFactory;
import com.renbenix.Camera360Lib.log.GLogger;

import java.lang.ref.WeakReference;

import us.renbenix.androidsdk.PGGLSurfaceView;
import us.renbenix.androidsdk.PGRect;
import us.renbenix.androidsdk.PGRendererMethod;

public class GPULiveEffect {

    private static final String TAG = GPULiveEffect.class.getSimpleName();
    /**
     * Zoom state is static, so every instance shares it; the normal renderer raises sZoomScale to
     * 1 whenever it finds a smaller value.
     */
    private static int mZoomIndex = 0;
    private static float sZoomScale = 1.0f;
    /**
     * Held weakly so this object does not keep the view reachable; getFps returns 0 and
     * makePreview does nothing once it has been collected.
     */
    private WeakReference<PGGLSurfaceView> surfaceViewRef = null;
    /**
     * Latest preview frame in YUV420SP layout, stored by reference in setBuffer; makePreview skips
     * rendering while it is null.
     */
    private byte[] buffer = null;
    private GPUNormalLiveEffectMethod effectMethod = null;
    private GPUSceneLiveEffectMethod sceneMethod = null;
    private PGRendererMethod.EM_MAKE_TYPE mCurMakeType = PGRendererMethod.EM_MAKE_TYPE.RENDER_NORMAL;
    private String mSceneFilePath;
    /**
     * Parameter string rewritten by loadTemplate, with each effect entry replaced by a resolved
     * Effect= value.
     */
    private String mSceneParam;
    private Rect mSceneRect;
    /**
     * Screen size normalised by setSceneSize so the width is the longer side; the scene rectangle
     * is computed in this landscape space.
     */
    private int procScreenWidth, procScreenHeight;
    private int orientation = 0;
    private int mirror = 7;
    /**
     * Cleared by setEffectAlias, setOrientation and setPreviewSize; the normal renderer reloads
     * the texture when it sees false and then sets it true, even if nothing could be loaded.
     */
    private boolean loadedTexture = false;
    /**
     * Texture slot filled by the last load, or -1 when there is none, so the next load knows which
     * slot to clear first.
     */
    private int lastTextureIndex = -1;
    private Effect effect = EffectModel.getInstance().getEffectByKey("C360_None");
    private EffectAppend effectAppend = null;

    /**
     * Empty arrays used only as monitors: lock guards the effect, orientation and texture flags,
     * and lockSetFrame guards preview and screen geometry.
     */
    private final byte[] lock = new byte[0];
    private final byte[] lockSetFrame = new byte[0];

    private boolean needReloadResources = false;
    private boolean frontCamera = false;

    /**
     * Aspect-ratio code passed to getPreviewScale; 0 means the preview keeps its own ratio.
     */
    private int previewFrame = 0;
    private int mScreenWidth;
    private int mScreenHeight;
    private int previewWidth;
    private int previewHeight;
    private Rect mPreviewRect;


    public GPULiveEffect(PGGLSurfaceView surfaceView) {
        surfaceViewRef = new WeakReference<PGGLSurfaceView>(surfaceView);
        effectMethod = new GPUNormalLiveEffectMethod();
        sceneMethod = new GPUSceneLiveEffectMethod();
    }

    public int getFps() {
        PGGLSurfaceView surfaceView = surfaceViewRef.get();
        if (surfaceView != null) {
            return surfaceView.getFps();
        }
        return 0;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    /**
     * Each semicolon-separated piece is copied with a semicolon after it, except that effect
     * pieces are resolved. For example "a=1;effect=X" becomes "a=1;Effect=P;", where P is the
     * parameter found for X, or "a=1;Effect=Normal;" when none is found.
     */
    public void loadTemplate(String filePath, String param) {
        this.mSceneFilePath = filePath;

        StringBuffer buffer = new StringBuffer();
        // split drops trailing empty pieces, and a null param throws here; an empty param gives
        // one empty piece, so mSceneParam becomes ";".
        String[] pParams = param.split(";");
        String pValue = null;
        String p = null;
        int offset = 0;

        for (String str : pParams) {
            /** replace effects without a known param with Normal */
            if (str.contains("effect=")) {
                // The match is case sensitive, so a piece already written as Effect= is copied
                // unchanged; the value is everything after the first equals sign.
                offset = str.indexOf("=") + 1;
                pValue = str.substring(offset, str.length());
                // An old-style name is translated first; if no translation exists, the raw value
                // is looked up directly.
                final String eName = EffectModel.getEffectParamByOldParam(pValue);
                p = (eName == null) ? EffectModel.getEffectParam(pValue) : EffectModel.getEffectParam(eName);
                if (p != null) {
                    buffer.append("Effect=" + p);
                } else {
                    buffer.append("Effect=Normal");
                }
                buffer.append(";");
            } else {
                buffer.append(str);
                buffer.append(";");
            }
        }
        mSceneParam = buffer.toString();
        GLogger.i(TAG, "loadTemplate finish, filePath:" + mSceneFilePath + "\r\nparam:" + mSceneParam);
    }

    /**
     * Nothing happens until both the view and a frame exist. The front-camera flag is copied into
     * the chosen renderer before the handoff, because each renderer reads its own copy.
     */
    public void makePreview() {
        PGGLSurfaceView surfaceView = surfaceViewRef.get();
        if (surfaceView != null && buffer != null) {
            if (needReloadResources) {
                needReloadResources = false;
            }

            if (mCurMakeType == PGRendererMethod.EM_MAKE_TYPE.RENDER_NORMAL && effectMethod != null) {
                effectMethod.setFront(frontCamera);
                surfaceView.renderAction(effectMethod);
            } else if (mCurMakeType == PGRendererMethod.EM_MAKE_TYPE.RENDER_SCENE && sceneMethod != null) {
                sceneMethod.setFront(frontCamera);
                surfaceView.renderAction(sceneMethod);
            }
        }
    }

    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    /**
     * Any alias resolves to C360_None for the tilt-shift line alias, for unknown aliases and for
     * effects without a GPU command, and also when the device flag is set and real rendering is
     * disabled. loadedTexture is cleared even when the effect is unchanged, so the next normal
     * frame reloads the texture.
     */
    public void setEffectAlias(String alias) {
        Effect value = null;
        if (GAdapter.IS_SAMSUNG_S5360) {
            if (!CameraBusinessSettingModel.instance().isRenderRealEnable()) {
                value = EffectModel.getInstance().getEffectByKey("C360_None");
                synchronized (lock) {
                    if (!value.equals(effect)) {
                        effect = value;
                    }
                    loadedTexture = false;
                }
                return;
            }
        }

        if ("C360_TiltShift_Other_Line".equals(alias)) {
            value = EffectModel.getInstance().getEffectByKey("C360_None");
        } else {
            value = EffectModel.getInstance().getEffectByKey(alias);
            if (value == null || !value.haveGPUCmd()) {
                value = EffectModel.getInstance().getEffectByKey("C360_None");
            }
        }
        synchronized (lock) {
            if (!value.equals(effect)) {
                effect = value;
            }
            loadedTexture = false;
        }
    }

    /**
     * Only a real change invalidates the texture, because the texture's rotation is derived from
     * orientation.
     */
    public void setOrientation(int orientation) {
        synchronized (lock) {
            if (this.orientation != orientation) {
                loadedTexture = false;
                this.orientation = orientation;
            }
        }
    }

    public void setMirror(int mirror) {
        this.mirror = mirror;
    }

    public void setFront(boolean front) {
        this.frontCamera = front;
    }

    /**
     * Both renderers read these sizes when uploading each frame; the texture is also invalidated.
     */
    public void setPreviewSize(int width, int height) {
        synchronized (lockSetFrame) {
            previewWidth = width;
            previewHeight = height;
        }
        loadedTexture = false;
    }

    /**
     * Ratios within 0.01 of each other count as equal, which absorbs float rounding between a
     * frame size and a nominal ratio.
     */
    private static boolean isEqual(float f1, float f2) {
        return Math.abs(f1 - f2) < 0.01f;
    }

    /**
     * Maps a frame code to a width-to-height ratio, for example 2 to 4:3 (about 1.333). Unknown
     * codes give -100, which callers reject by comparing against 0.01.
     */
    private static float getPreviewScale(int frame) {
        float scale = 0.0f;
        switch (frame) {
            case 1:
                scale = 16.0f / 9.0f;
                break;
            case 2:
                scale = 4.0f / 3.0f;
                break;
            case 3:
                scale = 3.0f / 2.0f;
                break;
            case 4:
                scale = 1.0f;
                break;
            default:
                scale = -100.0f;
                break;
        }
        return scale;
    }

    /**
     * Renderer for a single filter effect; front is its own copy of the camera side, set by
     * makePreview before each render.
     */
    private class GPUNormalLiveEffectMethod extends PGRendererMethod {

        private boolean front = false;

        public void setFront(boolean front) {
            this.front = front;
        }

        @Override
        public void rendererAction() {
            setCleanColor();
            renderType(PGRendererMethod.EM_MAKE_TYPE.RENDER_NORMAL);
            setImageFromYUV420SP(0, buffer, previewWidth, previewHeight);
            // Read once so the final draw uses a single rectangle even if setScreenSize replaces
            // mPreviewRect during the frame.
            Rect previewRect = mPreviewRect;

            synchronized (lockSetFrame) {

                // The source crop is a centred rectangle in 0..1 units. Example: a 1920x1080 frame
                // (1.778) with code 2 (1.333) and zoom 1 gives flywh 0.75, so PGRect(0.125, 0,
                // 0.875, 1) keeps the middle three quarters along the first axis.
                float previewScale = getPreviewScale(previewFrame);
                float previewFrameScale = (float) previewWidth / previewHeight;
                // Clamped because a zoom below 1 would push the crop fractions past 1.
                if (sZoomScale < 1.0f) {
                    sZoomScale = 1.0f;
                }

                if (previewFrame != 0 && previewScale >= 0.01f && !isEqual(previewScale, previewFrameScale)) {
                    if (previewFrameScale > previewScale) {
                        float flywh = previewScale / previewFrameScale / sZoomScale;
                        float flwh = 1.0f / sZoomScale;
                        adjustImage(0, false, 0, new PGRect((1 - flywh) / 2, (1 - flwh) / 2, (1 + flywh) / 2,
                                (1 + flwh) / 2), false, false, 0, false);
                    } else {
                        float flywh = previewFrameScale / previewScale / sZoomScale;
                        float flwh = 1.0f / sZoomScale;
                        adjustImage(0, false, 0, new PGRect((1 - flwh) / 2, (1 - flywh) / 2, (1 + flwh) / 2,
                                (1 + flywh) / 2), false, false, 0, false);
                    }
                } else {
                    // Without framing only zoom crops: zoom 2 gives PGRect(0.25, 0.25, 0.75,
                    // 0.75), the central quarter of the frame.
                    float flwh = 1.0f / sZoomScale;
                    adjustImage(0, false, 0, new PGRect((1 - flwh) / 2, (1 - flwh) / 2, (1 + flwh) / 2,
                            (1 + flwh) / 2), false, false, 0, false);
                }
            }

            synchronized (lock) {
                // This block runs once after each invalidation rather than on every frame.
                if (!loadedTexture) {
                    if (lastTextureIndex != -1) {
                        clearImage(lastTextureIndex);
                    }

                    if (Texture.isLegal(effect.getTexture())) {
                        final String texturePath = TextureManager.getTexturePath(effect.getTexture());
                        if (texturePath != null) {

                            int index = effect.getTexture().items.get(0).index;
                            // Only .jpg and .png paths are loaded, each with its own loader; any
                            // other extension leaves no texture.
                            if (texturePath.endsWith(".jpg")) {
                                setImageFromPath(index, texturePath);
                                lastTextureIndex = index;
                            } else if (texturePath.endsWith(".png")) {
                                setSupportImageFromPNGPath(index, texturePath);
                                lastTextureIndex = index;
                            } else {
                                lastTextureIndex = -1;
                            }

                            if (lastTextureIndex != -1) {
                                // Maps device orientation to texture rotation: 0 gives 270, 90
                                // gives 180, 180 gives 90 and 270 gives 0. Rotations of 90 or 270
                                // set needReverseFront.
                                int curOrientation = (360 - orientation + 270) % 360;
                                boolean needReverseFront = curOrientation % 180 != 0;
                                // Front-camera textures are always adjusted with the fifth
                                // argument true; back-camera textures are adjusted only when a
                                // rotation is needed.
                                if (front) {
                                    adjustImage(index, needReverseFront, curOrientation, null, true, false, 0, false);
                                } else if (curOrientation != 0) {
                                    adjustImage(index, needReverseFront, curOrientation, null, false, false, 0, false);
                                }
                            }
                        } else {
                            lastTextureIndex = -1;
                        }
                    } else {
                        lastTextureIndex = -1;
                    }
                    // Set even when nothing was loaded, so a missing or unsupported texture is not
                    // retried on every frame.
                    loadedTexture = true;
                }
            }

            // The effect command is rebuilt on every frame from orientation, effect and camera
            // side, outside the lock.
            final String command = EffectFactory.resetRenderEffectParam(orientation, effect, front);
            setEffect("Effect=" + command);

            make();

            // The destination rectangle's corners are converted to a position and a size.
            getMakedImage2Screen(mirror, previewRect.left, previewRect.top, previewRect.right - previewRect.left,
                    previewRect.bottom - previewRect.top);
        }

        @Override
        protected void setScreenSize(boolean surfaceChanged, int w, int h) {
            // Non-positive sizes are ignored and the last rectangle is kept. The destination fits
            // the preview into the screen and is narrowed to the chosen ratio when previewFrame is
            // nonzero.
            if (w > 0 && h > 0) {
                synchronized (lockSetFrame) {
                    mScreenWidth = w;
                    mScreenHeight = h;
                    if (previewFrame == 0) {
                        mPreviewRect = setSize(previewWidth, previewHeight, mScreenWidth, mScreenHeight);
                    } else {
                        mPreviewRect = setPreviewFrameSize(previewWidth, previewHeight, mScreenWidth, mScreenHeight, previewFrame);
                    }
                }
            }
        }
    }

    /**
     * Falls back to setSize for code 0, an unknown code or a matching ratio. Example: a 1920x1080
     * preview in a 1080x2160 window with code 2 fits to r1Width 1080, so d1 1080, d2 1440, top 360
     * and Rect(0, 360, 1080, 1800).
     */
    private Rect setPreviewFrameSize(int zoomWidth, int zoomHeight, int ww, int wh, int frame) {
        int left = 0;
        int top = 0;
        if (frame == 0) {
            return setSize(zoomWidth, zoomHeight, ww, wh);
        }
        float preferredScale = getPreviewScale(frame);
        if (preferredScale < 0.01) {
            return setSize(zoomWidth, zoomHeight, ww, wh);
        }
        float zoomScale = (float) zoomWidth / zoomHeight;
        if (isEqual(zoomScale, preferredScale)) {
            return setSize(zoomWidth, zoomHeight, ww, wh);
        }
        int r1 = 0;
        int r1Width = 0;
        int d1 = 0;
        int d2 = 0;
        // In a portrait window the preview's width runs along the screen height, so the window is
        // compared as height over width.
        if (ww > wh) {
            if (((float) ww / wh) > zoomScale) {
                r1 = wh;
                r1Width = (int) (r1 * zoomScale);
            } else {
                r1Width = ww;
                r1 = (int) (r1Width / zoomScale);
            }
        } else {
            if (((float) wh / ww) > zoomScale) {
                r1Width = ww;
                r1 = (int) (r1Width * zoomScale);
            } else {
                r1 = wh;
                r1Width = (int) (r1 / zoomScale);
            }
        }
        // A wider preview keeps the fitted width and takes the other side from the frame ratio;
        // otherwise the fitted height is kept. Adding 0.5 rounds to the nearest pixel.
        if (zoomScale > preferredScale) {
            d1 = r1Width;
            d2 = (int) (r1Width * preferredScale + 0.5f);
        } else {
            d1 = (int) (1.0f / preferredScale * r1 + 0.5f);
            d2 = r1;
        }

        // Shifting right by one halves the leftover space to centre the rectangle; an odd leftover
        // rounds down.
        left = (ww - d1) >> 1;
        top = (wh - d2) >> 1;
        Rect rect = new Rect();
        rect.left = left;
        rect.top = top;
        rect.right = left + d1;
        rect.bottom = top + d2;
        return rect;
    }

    /**
     * Fits content of ratio zoomWidth/zoomHeight into the window and centres it. Example:
     * 2000x1000 content in a 3000x1000 window gives r1 1000, r1Width 2000, left 500 and Rect(500,
     * 0, 2500, 1000).
     */
    private Rect setSize(int zoomWidth, int zoomHeight, int ww, int wh) {
        int left = 0;
        int top = 0;
        float zoomScale = (float) zoomWidth / zoomHeight;

        int r1 = 0;
        int r1Width = 0;
        if (ww > wh) {
            if (((float) ww / wh) > zoomScale) {
                r1 = wh;
                r1Width = (int) (r1 * zoomScale);
            } else {
                r1Width = ww;
                r1 = (int) (r1Width / zoomScale);
            }
        } else {
            if (((float) wh / ww) > zoomScale) {
                r1Width = ww;
                r1 = (int) (r1Width * zoomScale);
            } else {
                r1 = wh;
                r1Width = (int) (r1 / zoomScale);
            }
        }
        left = (ww - r1Width) >> 1;
        top = (wh - r1) >> 1;
        Rect rect = new Rect();
        rect.left = left;
        rect.top = top;
        rect.right = left + r1Width;
        rect.bottom = top + r1;
        return rect;
    }

    /**
     * resetRenderMethod runs only on a switch from normal to scene; any other change just records
     * the type that makePreview dispatches on.
     */
    public void setRenderType(PGRendererMethod.EM_MAKE_TYPE type) {
        GLogger.i(TAG, "Set render type:" + type);
        if (mCurMakeType == PGRendererMethod.EM_MAKE_TYPE.RENDER_NORMAL
                && type == PGRendererMethod.EM_MAKE_TYPE.RENDER_SCENE) {
            sceneMethod.resetRenderMethod();
        }

        mCurMakeType = type;
    }

    public static int getZoomIndex() {
        return mZoomIndex;
    }

    /**
     * Shared by every instance; the normal renderer picks up sZoomScale on its next frame, while
     * mZoomIndex is only returned by getZoomIndex.
     */
    public static void setZoom(float zoom, int zoomIndex) {
        sZoomScale = zoom;
        mZoomIndex = zoomIndex;
    }

    /**
     * Renderer for scene templates; it mirrors the frame only for the front camera and draws
     * nothing when the template fails to load.
     */
    private class GPUSceneLiveEffectMethod extends PGRendererMethod {

        private boolean front = false;

        public void setFront(boolean front) {
            this.front = front;
        }

        @Override
        public void rendererAction() {
            setCleanColor();

            renderType(PGRendererMethod.EM_MAKE_TYPE.RENDER_SCENE);
            setImageFromYUV420SP(0, buffer, previewWidth, previewHeight);

            if (front) {
                adjustImage(0, false, 0, null, true, false, 0, false);
            }

            // loadTemplate is called on every frame with mSceneFilePath and mSceneParam; if
            // loadTemplateSuccess reports false, the frame ends before make.
            loadTemplate(mSceneFilePath, mSceneParam);
            boolean success = loadTemplateSuccess();
            if (!success) {
                return;
            }
            // Recomputes mSceneRect from the template size on each frame, replacing the value set
            // in setScreenSize.
            setSceneSize(getTemplateWidth(), getTemplateHeight(), mScreenWidth, mScreenHeight);
            make();
            // The rectangle lives in landscape space, so its axes are passed swapped: top comes
            // first as the position and height first as the extent.
            getMakedImage2Screen(mirror, mSceneRect.top, mSceneRect.left, mSceneRect.bottom - mSceneRect.top,
                    mSceneRect.right - mSceneRect.left);
        }

        @Override
        protected void setScreenSize(boolean surfaceChanged, int w, int h) {
            // Fits the screen ratio into the landscape size from the last setSceneSize;
            // rendererAction overwrites this rectangle before drawing.
            if (w > 0 && h > 0) {
                mScreenWidth = w;
                mScreenHeight = h;
                mSceneRect = setSize(w, h, procScreenWidth, procScreenHeight);
            }
        }
    }

    /**
     * Swaps sides so the longer one is the width, turning 1080x1920 into 1920x1080, and then fits
     * the template into that space.
     */
    private void setSceneSize(int zoomWidth, int zoomHeight, int ww, int wh) {
        procScreenWidth = ww;
        procScreenHeight = wh;
        if (ww < wh) {
            procScreenWidth = wh;
            procScreenHeight = ww;
        }
        mSceneRect = setSize(zoomWidth, zoomHeight, procScreenWidth, procScreenHeight);
    }
}
