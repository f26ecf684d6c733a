/*
 * Maps a recognized context index or light index to a drawable id for the easy mode's context
 * icon. init builds both maps only when real-time recognition is supported, and release clears
 * them and sets both to null, so the two maps always exist or are absent together. When looking up
 * an icon, a context entry wins over a light entry, and -1 means no icon.
 */
package com.renbenix.camera360.camera.controller;

import android.util.SparseIntArray;

import com.renbenix.camera360.camera.logic.EasyContextRecognizer;
import com.renbenix.Camera360Lib.log.GLogger;

import mineRio.Android.Camera360.R;

/**
 * Maps the recognized context and light of the Easy Camera mode to icon resources.
 *
 */
public class EasyCameraViewsController {

    private static final String TAG = "EasyCameraViewsController";

    /**
     * Keyed by EContext index. Only PERSON and PERSON_SCENERY are present, and both map to the
     * same people icon.
     */
    private SparseIntArray mContextToResId = null;

    /**
     * Keyed by ELight index, holding an entry for each of the four light levels.
     */
    private SparseIntArray mLightToResId = null;

    public EasyCameraViewsController(PGCameraFragment.ViewHolder mHolder) {
    }

    private int getCurResId(int context, int light) {
        int resId = -1;
        // Checking one map is enough, because initContextResMaps creates both and
        // releaseContextResMaps nulls both.
        if (mLightToResId == null)
            return -1;

        GLogger.e(TAG, String.format("change effect:context:%s, light:%s",
                EasyContextRecognizer.EContext.getName(context),
                EasyContextRecognizer.ELight.getName(light)));
        // indexOfKey is checked first because SparseIntArray.get returns 0 for a missing key, and
        // that 0 could not be told apart from a stored value.
        Integer ctxResId = mContextToResId.indexOfKey(context) >= 0 ? mContextToResId.get(context) : null;
        Integer lightResId = mLightToResId.indexOfKey(light) >= 0 ? mLightToResId.get(light) : null;
        if (ctxResId == null && lightResId == null)
            return -1;

        // Example: context PERSON with light NIGHT gives the people icon, while an unmapped
        // context with light BACK gives the backlight icon.
        if (ctxResId != null)
            resId = ctxResId;
        else
            resId = lightResId;

        return resId;
    }

    private void initContextResMaps() {
        // Calling init twice reuses the existing maps and clears their old entries before
        // refilling them.
        if (mContextToResId != null) {
            mContextToResId.clear();
        } else {
            mContextToResId = new SparseIntArray();
        }

        if (mLightToResId != null) {
            mLightToResId.clear();
        } else {
            mLightToResId = new SparseIntArray();
        }

        mContextToResId.put(EasyContextRecognizer.EContext.PERSON.index, R.drawable.snap_switch_context_people);
        mContextToResId.put(EasyContextRecognizer.EContext.PERSON_SCENERY.index, R.drawable.snap_switch_context_people);
        mLightToResId.put(EasyContextRecognizer.ELight.NORMAL.index, R.drawable.snap_switch_context_auto);
        mLightToResId.put(EasyContextRecognizer.ELight.BACK.index, R.drawable.snap_switch_context_backlight);
        mLightToResId.put(EasyContextRecognizer.ELight.LOW.index, R.drawable.snap_switch_context_lowlight);
        mLightToResId.put(EasyContextRecognizer.ELight.NIGHT.index, R.drawable.snap_switch_context_night);
    }

    private void releaseContextResMaps() {
        if (mContextToResId != null) {
            mContextToResId.clear();
            mContextToResId = null;
        }

        if (mLightToResId != null) {
            mLightToResId.clear();
            mLightToResId = null;
        }
    }

    /**
     * When support is false, the maps stay null and every icon lookup returns -1.
     */
    public void init(boolean isRtRSupported) {
        if (isRtRSupported) {
            initContextResMaps();
        }
    }

    public void release(boolean isRtRSupported) {
        releaseContextResMaps();
    }

    public void switchContextIcon(int context, int light) {
    }

}
