/*
 * Probes the device GPU by adding a 1x1 GLSurfaceView to a caller's view group and waiting for its
 * GL surface to be created on the GL thread. At that point the renderer reads the maximum texture
 * size, stores it in camera preferences, and sorts the GPU into one of four result codes using the
 * GL vendor and renderer strings. It then hands that code to the listener. The listener lives in a
 * volatile field because startGPUCheck and clearListener write it from the caller's thread while
 * the renderer reads it from the GL thread.
 */
package com.renbenix.camera360.camera.logic;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.Camera360Lib.log.GLogger;

import java.nio.IntBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RenderManager {

    private static final String TAG = "RenderManager";

    /**
     * Result codes passed to OnGPUCheckFinishListener; getGPUSupportRender returns exactly one of
     * these four values.
     */
    public static final int GPU_CHECK_RESULT_ENABLE_DEFAULT = 0;
    public static final int GPU_CHECK_RESULT_ENABLE_WITH_CHECK = 1;
    public static final int GPU_CHECK_RESULT_ENABLE_WITHOUT_CHECK = 2;
    public static final int GPU_CHECK_RESULT_DISABLE_EASY_CAMERA = 3;    // don't support easy camera

    public interface OnGPUCheckFinishListener {
        public void onGPUCheckFinish(int checkResult);
    }

    private static RenderManager mRenderManager = new RenderManager();
    private volatile OnGPUCheckFinishListener mOnGPUCheckFinishListener = null;

    private RenderManager() {
    }

    public static RenderManager instance() {
        return mRenderManager;
    }

    private static final String GPU_VENDOR_ARM = "ARM";
    private static final String GPU_VENDOR_IT = "Imagination Technologies";

    private static final String GPU_VENDOR_QUALCOMM = "Qualcomm";
    private static final String GPU_VENDOR_HISILICON = "Hisilicon Technologies";

    /**
     * Device flags are checked first: an MTK device always gets ENABLE_WITH_CHECK, and a Mi Pad
     * gets ENABLE_DEFAULT. For ARM, Imagination Technologies and Qualcomm, the first three-digit
     * run in the renderer string is compared against descending thresholds. For example, a
     * Qualcomm renderer "GPU 320" yields 320 >= 300, which gives ENABLE_DEFAULT; "GPU 210" falls
     * below 220 but is >= 205, which gives ENABLE_WITHOUT_CHECK. A renderer with no three digits
     * yields 0 and lands in the last branch, and any other vendor also gets ENABLE_WITH_CHECK.
     */
    private int getGPUSupportRender(String vendor, String render) {
        if (GAdapter.IS_MTK) {
            return GPU_CHECK_RESULT_ENABLE_WITH_CHECK;
        }

        if (GAdapter.IS_MI_PAD) {
            return GPU_CHECK_RESULT_ENABLE_DEFAULT;
        }

        // Vendor matching is an exact, case-sensitive equals against the GL_VENDOR string, so a
        // null or differently spelled vendor falls through to the final return.
        if (GPU_VENDOR_ARM.equals(vendor)) {
            int gpuVersionNum = getGPUVersion(render, 3);
            if (gpuVersionNum >= 450) {
                return GPU_CHECK_RESULT_ENABLE_DEFAULT;
            } else if (gpuVersionNum >= 400) {
                return GPU_CHECK_RESULT_DISABLE_EASY_CAMERA;
            } else {
                return GPU_CHECK_RESULT_ENABLE_WITH_CHECK;
            }
        } else if (GPU_VENDOR_IT.equals(vendor)) {
            int gpuVersionNum = getGPUVersion(render, 3);
            if (gpuVersionNum >= 545) {
                return GPU_CHECK_RESULT_ENABLE_DEFAULT;
            } else if (gpuVersionNum >= 544) {
                return GPU_CHECK_RESULT_DISABLE_EASY_CAMERA;
            } else if (gpuVersionNum >= 543) {
                return GPU_CHECK_RESULT_ENABLE_WITHOUT_CHECK;
            } else {
                return GPU_CHECK_RESULT_ENABLE_WITH_CHECK;
            }
        } else if (GPU_VENDOR_QUALCOMM.equals(vendor)) {
            int gpuVersionNum = getGPUVersion(render, 3);
            if (gpuVersionNum >= 300) {
                return GPU_CHECK_RESULT_ENABLE_DEFAULT;
            } else if (gpuVersionNum >= 220) {
                return GPU_CHECK_RESULT_DISABLE_EASY_CAMERA;
            } else if (gpuVersionNum >= 205) {
                return GPU_CHECK_RESULT_ENABLE_WITHOUT_CHECK;
            } else {
                return GPU_CHECK_RESULT_ENABLE_WITH_CHECK;
            }
        }

        return GPU_CHECK_RESULT_ENABLE_WITH_CHECK;
    }

    /**
     * Takes the first run of exactly `length` consecutive digits anywhere in the string, so with
     * length 3 "T6280" gives 628. It returns 0 when there is no such run or when parsing fails.
     */
    private int getGPUVersion(String str, int length) {
        GLogger.i("", "get gpu check result render:" + str);
        //获取GPU版本, 正则得到的是String, 返回int, 起到截取的效果
        Pattern pattern = Pattern.compile("\\d{" + length + "}");
        Matcher matcher = pattern.matcher(str);
        int number = 0;
        if (matcher.find()) {
            String matchStr = matcher.group();
            GLogger.i("", "get gpu check result version:" + matchStr);
            try {
                number = Integer.valueOf(matchStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return number;
    }

    public void clearListener() {
        mOnGPUCheckFinishListener = null;
    }

    /**
     * Each call adds another probe view and replaces the listener. The view is sized 1x1 so it
     * gets a real GL surface without taking visible room. Like any view change, the addView call
     * must run on the UI thread.
     */
    public void startGPUCheck(ViewGroup vgRoot, OnGPUCheckFinishListener listener) {
        GPUCheckGLSurfaceView glSurfaceView = new GPUCheckGLSurfaceView(vgRoot.getContext());
        glSurfaceView.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
        vgRoot.addView(glSurfaceView);
        mOnGPUCheckFinishListener = listener;
    }

    private class GPUCheckGLSurfaceView extends GLSurfaceView {

        public GPUCheckGLSurfaceView(Context context) {
            super(context);
            setRenderer(new GPUCheckRender());
        }
    }

    private class GPUCheckRender implements GLSurfaceView.Renderer {

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {

            // The buffer has room for 5 ints, but GL_MAX_TEXTURE_SIZE writes one value. The loop
            // keeps the largest positive entry and stops at the first non-positive one, so [4096,
            // 0, 0, 0, 0] gives 4096.
            IntBuffer intBuffer = IntBuffer.allocate(5);
            gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, intBuffer);

            int tempSize = 0;
            int[] array = intBuffer.array();
            for (int i = 0; i < array.length; i++) {

                if (array[i] > 0) {

                    if (array[i] > tempSize) {

                        tempSize = array[i];
                    }
                } else {

                    break;
                }
            }
            GLogger.i("Test", "11111111111 Get temp size:" + tempSize);
            // Only a positive size is stored, so a failed query leaves any earlier stored value in
            // place.
            if (tempSize > 0) {

                PGCameraPreferences.get().putInt("key_max_texture_size", tempSize);
            }

            // The volatile field is copied once so the null check and the call use the same
            // reference even if clearListener runs on another thread in between.
            OnGPUCheckFinishListener listener = mOnGPUCheckFinishListener;
            if (listener != null) {
                listener.onGPUCheckFinish(getGPUSupportRender(gl.glGetString(GL10.GL_VENDOR), gl.glGetString(GL10.GL_RENDERER)));
            }
        }

        /**
         * All work happens in onSurfaceCreated; nothing is drawn, so these callbacks stay empty.
         */
        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
        }

        @Override
        public void onDrawFrame(GL10 gl) {
        }
    }
}
