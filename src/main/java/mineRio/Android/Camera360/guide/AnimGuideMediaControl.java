package mineRio.Android.Camera360.guide;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.renbenix.camera360.guide.GuideViewFifth;
import com.renbenix.camera360.guide.GuideViewFirst;
import com.renbenix.camera360.guide.GuideViewSecond;

/**
 * Holds the guide's pages and their images while a guide shows; releaseMedia frees them once the
 * guide is done. Pages are built for one context and rebuilt for another.
 */
public class AnimGuideMediaControl {

    private static AnimGuideMediaControl sInstance;

    private Context mContext;
    private GuideViewFirst mFirst;
    private GuideViewSecond mSecond;
    private GuideViewFifth mLast;

    public static synchronized AnimGuideMediaControl instance() {
        if (sInstance == null) {
            sInstance = new AnimGuideMediaControl();
        }
        return sInstance;
    }

    /**
     * The guide pages in order, sized to the screen; the last one holds the start button.
     */
    public View[] getPages(Context context) {
        if (mContext != context) {
            releaseMedia();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float w = dm.widthPixels;
            float h = dm.heightPixels;
            boolean isWidthScreen = h / w < 1.6f;
            mFirst = new GuideViewFirst(context, w, h, isWidthScreen);
            mSecond = new GuideViewSecond(context, w, h, isWidthScreen);
            mLast = new GuideViewFifth(context, w, h);
            mContext = context;
        }
        return new View[]{mFirst, mSecond, mLast};
    }

    public GuideViewFifth getLastPage() {
        return mLast;
    }

    public void releaseMedia() {
        if (mContext == null) {
            return;
        }
        // Off the screen first, so that no layout reaches a page without its images.
        for (View page : new View[]{mFirst, mSecond, mLast}) {
            if (page.getParent() instanceof ViewGroup) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
        }
        mFirst.releaseImageResource();
        mSecond.releaseImageResource();
        mLast.releaseImageResource();
        mFirst = null;
        mSecond = null;
        mLast = null;
        mContext = null;
    }
}
