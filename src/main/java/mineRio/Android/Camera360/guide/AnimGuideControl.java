/*
 * Drives the first-run guide. A pager shows the pages that AnimGuideMediaControl builds, and the
 * skip button reports skipGuide. The last page handles its own touches: a tap on its start button
 * reports startCkick, and a fast leftward fling reports guideFinish. The last page's animation
 * only starts between startAnim and stopAnim, either when that page is selected or from startAnim
 * itself. Until a listener is set, every event is dropped.
 */
package mineRio.Android.Camera360.guide;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renbenix.camera360.guide.GuideViewFifth;

import mineRio.Android.Camera360.R;

/**
 * Runs the guide in layout_first_init: its pages swipe in a pager, the skip button leaves at once,
 * and on the last page the start button, or a swipe on past it, ends the guide.
 */
public class AnimGuideControl {

    public interface GuideListener {
        /** Swiped on past the last page. */
        void guideFinish();

        /** The skip button. */
        void skipGuide();

        /** The start button of the last page. */
        void startCkick();
    }

    private final ViewPager mPager;
    private final View[] mPages;
    private final GuideViewFifth mLastPage;
    private GuideListener mListener;
    private boolean mRunning = false;
    /**
     * True while the current touch on the last page began inside the start button, so UP and
     * CANCEL release the button only then.
     */
    private boolean mStartPressed = false;

    public AnimGuideControl(Activity activity, View root) {
        mPages = AnimGuideMediaControl.instance().getPages(activity);
        mLastPage = AnimGuideMediaControl.instance().getLastPage();
        mPager = (ViewPager) root.findViewById(R.id.guide_pager);
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Android refuses to add a view that still has a parent, and these pages can still
                // sit in an earlier container, so each page is detached first.
                View page = mPages[position];
                if (page.getParent() instanceof ViewGroup) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only reaching the last page while the guide is running starts its animation.
                if (mRunning && position == mPages.length - 1) {
                    mLastPage.startAnimation();
                }
            }
        });
        root.findViewById(R.id.guide_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.skipGuide();
                }
            }
        });
        final GestureDetector detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling counts only if it goes left faster than 800 px/s and more sideways than
                // up or down. For example, velocityX -1000 with velocityY 300 ends the guide, but
                // velocityX -900 with velocityY -1200 does not.
                if (velocityX < -800f && Math.abs(velocityX) > Math.abs(velocityY) && mListener != null) {
                    mListener.guideFinish();
                    return true;
                }
                return false;
            }
        });
        mLastPage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event goes to the fling detector first, whether or not it lands on the
                // start button.
                detector.onTouchEvent(event);
                boolean onStart = event.getX() >= mLastPage.getStartX1() && event.getX() <= mLastPage.getStartX2()
                        && event.getY() >= mLastPage.getStartY1() && event.getY() <= mLastPage.getStartY2();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mStartPressed = onStart;
                        if (onStart) {
                            mLastPage.startBtnDown();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mStartPressed) {
                            mStartPressed = false;
                            mLastPage.startBtnUp();
                            // A click needs both DOWN and UP inside the button; lifting outside it
                            // only releases the button's look.
                            if (onStart && mListener != null) {
                                mListener.startCkick();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (mStartPressed) {
                            mStartPressed = false;
                            mLastPage.startBtnUp();
                        }
                        break;
                }
                // Claiming every event keeps the rest of each gesture coming to this listener and
                // its detector.
                return true;
            }
        });
    }

    public void setGuideListener(GuideListener listener) {
        mListener = listener;
    }

    public void startAnim() {
        mRunning = true;
        // onPageSelected does not fire for the page already showing, so the animation is started
        // here when the guide resumes on the last page.
        if (mPager.getCurrentItem() == mPages.length - 1) {
            mLastPage.startAnimation();
        }
    }

    public void stopAnim() {
        // This only stops later page selections from starting the animation.
        mRunning = false;
    }
}
