/*
 * Runs staggered slide animations that hide or show the children of an edit menu container, plus
 * one paired slide that swaps two horizontal scroll bars. Each public method builds one listener
 * per view and posts one delayed message per view to a single Handler. The Handler creates the
 * TranslateAnimation and starts it only while the shared BaseAnimationListener is still actioning.
 * The per-view listener posts one finish message when the view flagged last ends, and that finish
 * step clears the container or calls actionFinish. Calling cancel on a BaseAnimationListener stops
 * every queued step and end callback that checks it.
 */
package us.renbenix.androidsdk.pgedit;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;

import com.renbenix.camera360.adapter.AnimationAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑主菜单页动画类
 */
public class PGEditMenuAnimation {

    public static final long INTERVAL_TIME_200 = 200;
    /** 每个动画播放的间隔时间 */
    private static final long INTERVAL_TIME = 50;

    /**
     * Message codes for mHandler. Each hide or show step and each finish step has its own code, so
     * the view work runs later on the Handler's thread and never inside the caller.
     */
    private static final int HIDE_VIEW_DOWN = 1;
    private static final int HIDE_VIEW_FINISH = 2;
    private static final int SHOW_VIEW_RIGHT_TO_LEFT = 3;
    private static final int SHOW_VIEW_RIGHT_TO_LEFT_FINISH = 4;
    private static final int HIDE_VIEW_LEFT_TO_RIGHT = 5;
    private static final int SHOW_VIEW_UP = 6;
    private static final int SHOW_VIEW_FINISH_FOR_UP_AND_DOWN_TOGETHER = 7;
    private static final int HIDE_VIEW_FINISH_FOR_UP_AND_DOWN_TOGETHER = 8;

    /**
     * Replaced on each call of hideAndShowViewTogetherForUpAndDownAnimation, so only the newest
     * pair is held.
     */
    private Animation mLastShowAnimation;
    private Animation mLastHideAnimation;

    /**
     * Listener of the newest staggered run. hideViewForLeftToRightAnimation cancels it before
     * starting, so steps of an older run that are still queued find isActioning false and do
     * nothing.
     */
    private BaseAnimationListener mLastBaseAnimationListener;

    /** Handler请参考
     * {@link #HIDE_VIEW_DOWN}
     * {@link #HIDE_VIEW_FINISH}
     * {@link #HIDE_VIEW_LEFT_TO_RIGHT}
     * {@link #SHOW_VIEW_FINISH_FOR_UP_AND_DOWN_TOGETHER}
     * {@link #HIDE_VIEW_FINISH_FOR_UP_AND_DOWN_TOGETHER}
     * {@link #SHOW_VIEW_RIGHT_TO_LEFT}
     * {@link #SHOW_VIEW_RIGHT_TO_LEFT_FINISH}
     * {@link #SHOW_VIEW_UP}
     */
    private Handler mHandler = new Handler() {
        // Built with the no-argument constructor, so it uses the Looper of the thread that creates
        // this object, and every step below runs on that thread. Because dispatchMessage itself is
        // overridden, messages are handled here instead of through handleMessage or posted
        // callbacks.
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case HIDE_VIEW_DOWN: {
                    // Slides the view 250 px down from its place over 400 ms. The listener then
                    // hides the view or, for the last view, posts HIDE_VIEW_FINISH.
                    TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 250);
                    animation.setDuration(400);
                    HideAnimationListener listener = (HideAnimationListener) msg.obj;
                    animation.setAnimationListener(listener);
                    // A cancelled run skips the start. With no animation running the listener
                    // never fires, so no finish is posted for that view.
                    if (listener.getBaseAnimationListener().isActioning()) {
                        listener.getView().startAnimation(animation);
                    }
                    break;
                }
                case HIDE_VIEW_FINISH: {
                    // Posted by the last view's HideAnimationListener right after it stored the
                    // parent through setViewGroup. removeAllViews therefore clears the whole
                    // container at once, on-screen and off-screen children alike, before
                    // actionFinish runs.
                    BaseAnimationListener listener = (BaseAnimationListener) msg.obj;
                    listener.getViewGroup().removeAllViews();
                    listener.actionFinish();
                    break;
                }
                case HIDE_VIEW_LEFT_TO_RIGHT: {
                    // Slides right by 1000 px in only 200 ms, so the staggered views leave
                    // quickly.
                    TranslateAnimation animation = new TranslateAnimation(0, 1000, 0, 0);
                    animation.setDuration(200);
                    HideAnimationListener listener = (HideAnimationListener) msg.obj;
                    animation.setAnimationListener(listener);
                    if (listener.getBaseAnimationListener().isActioning()) {
                        listener.getView().startAnimation(animation);
                    }
                    break;
                }
                case SHOW_VIEW_UP: {
                    // Starts 250 px below its place and rises into position over 400 ms.
                    TranslateAnimation animation = new TranslateAnimation(0, 0, 250, 0);
                    animation.setDuration(400);
                    ShowAnimationListener listener = (ShowAnimationListener) msg.obj;
                    animation.setAnimationListener(listener);
                    if (listener.getBaseAnimationListener().isActioning()) {
                        // The view is added only when its turn comes, so it first appears already
                        // at the start of its slide. A cancelled run adds nothing.
                        listener.getParentView().addView(listener.getView());
                        listener.getView().startAnimation(animation);
                    }
                    break;
                }
                case SHOW_VIEW_FINISH_FOR_UP_AND_DOWN_TOGETHER: {
                    // msg.obj is the animation handed to onAnimationEnd, so a cancelled show skips
                    // actionFinish.
                    IDPhotoTranslateAnimation animation = (IDPhotoTranslateAnimation) msg.obj;
                    if (!animation.isCancel()) {
                        animation.getBaseAnimationListener().actionFinish();
                    }
                    break;
                }
                case HIDE_VIEW_FINISH_FOR_UP_AND_DOWN_TOGETHER: {
                    IDPhotoTranslateAnimation animation = (IDPhotoTranslateAnimation) msg.obj;
                    if (!animation.isCancel()) {
                        // After a cancel the hide bar's visibility is left as it is.
                        animation.getView().setVisibility(View.GONE);
                    }
                    break;
                }
                case SHOW_VIEW_RIGHT_TO_LEFT: {
                    // Duration grows with the view's index in arg1: 150 ms plus 50 ms per index.
                    // With three views the delays are 0, 50 and 100 ms and the durations 150, 200
                    // and 250 ms. They end at 150, 250 and 350 ms, so the last view, which carries
                    // the finish, ends last.
                    TranslateAnimation animation = new TranslateAnimation(900, 0, 0, 0);
                    animation.setDuration(150 + (msg.arg1) * INTERVAL_TIME);
                    ShowAnimationListener listener = (ShowAnimationListener) msg.obj;
                    animation.setAnimationListener(listener);
                    if (listener.getBaseAnimationListener().isActioning()) {
                        listener.getParentView().addView(listener.getView());
                        listener.getView().startAnimation(animation);
                    }
                    break;
                }
                case SHOW_VIEW_RIGHT_TO_LEFT_FINISH: {
                    // Finish step for both show paths. It only calls actionFinish and leaves the
                    // container untouched.
                    BaseAnimationListener listener = (BaseAnimationListener) msg.obj;
                    listener.actionFinish();
                    break;
                }
            }
        }
    };

    /**
     * 隐藏view --- 同一时间上下移动(其中hideView将被隐藏,而showView将产生一向上移入的动画)
     * @param hideView 此view将被隐藏
     * @param showView 将执行一向上移入的动画
     * @param viewGroup showViews的父view
     * @param listener 事件回调
     * @param showViews 将被显现出的view列表
     */
    public void hideAndShowViewTogetherForUpAndDownAnimation(final HorizontalScrollView hideView, HorizontalScrollView
            showView, final ViewGroup viewGroup, BaseAnimationListener listener, List<View> showViews) {
        // The container is refilled with showViews before the bar becomes visible, so the items
        // are in place during the slide.
        viewGroup.removeAllViews();
        for (View v : showViews) {
            viewGroup.addView(v);
        }
        showView.setVisibility(View.VISIBLE);
        // The show bar rises from 100 px below over 200 ms while the hide bar sinks 110 px over
        // the same 200 ms, so both move together.
        IDPhotoTranslateAnimation showAnimation = new IDPhotoTranslateAnimation(0, 0, 100, 0);
        showAnimation.setDuration(200);
        showAnimation.setBaseAnimationListener(listener);
        mLastShowAnimation = showAnimation;
        // End work is posted to mHandler rather than done in the callback. The message carries the
        // animation so its cancel flag and listener can be read later.
        mLastShowAnimation.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mHandler.obtainMessage(SHOW_VIEW_FINISH_FOR_UP_AND_DOWN_TOGETHER, animation).sendToTarget();
            }
        });
        showView.startAnimation(mLastShowAnimation);

        IDPhotoTranslateAnimation hideAnimation = new IDPhotoTranslateAnimation(0, 0, 0, 110);
        hideAnimation.setDuration(200);
        // The hide animation carries its view so the finish step can set that view GONE.
        hideAnimation.setView(hideView);
        mLastHideAnimation = hideAnimation;
        mLastHideAnimation.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mHandler.obtainMessage(HIDE_VIEW_FINISH_FOR_UP_AND_DOWN_TOGETHER, animation).sendToTarget();
            }
        });

        hideView.startAnimation(mLastHideAnimation);
    }

    /**
     * 隐藏view --- 向下移动
     * @param viewGroup 父view
     * @param listener 事件回调
     */
    public void hideViewForDownAnimation(ViewGroup viewGroup, BaseAnimationListener listener) {
        // Unlike hideViewForLeftToRightAnimation, no earlier run is cancelled here; only the field
        // is replaced.
        mLastBaseAnimationListener = listener;
        PGSDKLog.i("hideViewForDownAnimation");
        List<View> mViewList = new ArrayList<View>();
        // Children are collected from the highest index down. The highest-index child starts at
        // delay 0, and child 0, last in the list, starts last; since every step lasts 400 ms, it
        // also ends last. An empty container posts nothing, so actionFinish is never called.
        for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
            mViewList.add(viewGroup.getChildAt(i));
        }
        // 最后的view播放完整动画,需要进行额外回调
        for (int i = 0; i < mViewList.size(); i++) {
            HideAnimationListener hideAnimationListener = new HideAnimationListener();
            hideAnimationListener.setParentView(viewGroup);
            hideAnimationListener.setView(mViewList.get(i));
            hideAnimationListener.setHandler(mHandler);
            hideAnimationListener.setAction(HIDE_VIEW_FINISH);
            hideAnimationListener.setBaseAnimationListener(listener);
            // Only the view that ends last triggers the finish. The others just go INVISIBLE when
            // their slide ends.
            if (i == mViewList.size() - 1) {
                hideAnimationListener.setLast(true);
            } else {
                hideAnimationListener.setLast(false);
            }
            // 最后的view播放完整动画，需要进行回调
            Message msg = new Message();
            msg.what = HIDE_VIEW_DOWN;
            msg.obj = hideAnimationListener;
            // Step i waits 50 ms times i, for example 0, 50 and 100 ms for three views.
            mHandler.sendMessageDelayed(msg, INTERVAL_TIME * i);
        }
    }

    /**
     * 隐藏view --- 向右移动
     * @param scrollView 父view滑动的容器
     * @param viewGroup 父view
     * @param listener 事件回调
     */
    public void hideViewForLeftToRightAnimation(HorizontalScrollView scrollView, ViewGroup viewGroup, BaseAnimationListener
            listener) {
        if (mLastBaseAnimationListener != null) {
            mLastBaseAnimationListener.cancel();
        }
        mLastBaseAnimationListener = listener;
        PGSDKLog.i("hideViewForLeftToRightAnimation");
        // Visible window in scroll content coordinates, from scrollX to scrollX plus width. With
        // scrollX 300 and width 720 the window is 300 to 1020, so a child spanning 1000 to 1200
        // counts as visible.
        int left = scrollView.getScrollX();
        int right = left + scrollView.getWidth();
        List<View> mViewList = new ArrayList<View>();
        for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
            View child = viewGroup.getChildAt(i);
            // Only children overlapping the window animate. Off-screen children are removed
            // together with the rest in the finish step.
            if (child.getRight() >= left && child.getLeft() <= right) {
                mViewList.add(viewGroup.getChildAt(i));
            }
        }

        for (int i = 0; i < mViewList.size(); i++) {
            HideAnimationListener hideAnimationListener = new HideAnimationListener();
            hideAnimationListener.setParentView(viewGroup);
            hideAnimationListener.setView(mViewList.get(i));
            hideAnimationListener.setHandler(mHandler);
            hideAnimationListener.setAction(HIDE_VIEW_FINISH);
            hideAnimationListener.setBaseAnimationListener(listener);
            if (i == mViewList.size() - 1) {
                hideAnimationListener.setLast(true);
            } else {
                hideAnimationListener.setLast(false);
            }
            // 最后的view播放完整动画，需要进行回调
            Message msg = new Message();
            msg.what = HIDE_VIEW_LEFT_TO_RIGHT;
            msg.obj = hideAnimationListener;
            msg.arg1 = i;
            // Uses the same 50 ms stagger as the downward hide. Each slide lasts 200 ms, so the
            // last view in the list ends last.
            mHandler.sendMessageDelayed(msg, INTERVAL_TIME * i);
        }
    }

    /**
     * 显示view --- 向左移动
     * @param mViewList 待显示的view列表
     * @param viewGroup 待显示view的父view
     * @param listener 事件回调
     */
    public void showViewForRightToLeftAnimation(List<View> mViewList, ViewGroup viewGroup, BaseAnimationListener
            listener) {
        mLastBaseAnimationListener = listener;
        PGSDKLog.i("showViewForRightToLeftAnimation");
        // These views are not in the container yet. Each is added by the Handler when its delayed
        // step runs, in list order.
        for (int i = 0; i < mViewList.size(); i++) {
            ShowAnimationListener showAnimationListener = new ShowAnimationListener();
            showAnimationListener.setView(mViewList.get(i));
            showAnimationListener.setHandler(mHandler);
            showAnimationListener.setAction(SHOW_VIEW_RIGHT_TO_LEFT_FINISH);
            showAnimationListener.setParentView(viewGroup);
            showAnimationListener.setBaseAnimationListener(listener);
            // The last view has the longest delay and, through arg1, the longest duration, so it
            // ends last and carries the finish.
            if (i == mViewList.size() - 1) {
                showAnimationListener.setLast(true);
            } else {
                showAnimationListener.setLast(false);
            }

            // 最后的view需要进行有回调
            Message msg = new Message();
            msg.what = SHOW_VIEW_RIGHT_TO_LEFT;
            msg.obj = showAnimationListener;
            msg.arg1 = i;
            mHandler.sendMessageDelayed(msg, INTERVAL_TIME * i);
        }
    }

    /**
     * 显示view --- 向上移动
     * @param mViewList  待显示的view列表
     * @param viewGroup 待显示view的父view
     * @param listener 事件回调
     */
    public void showViewForUp(List<View> mViewList, ViewGroup viewGroup, BaseAnimationListener listener) {
        mLastBaseAnimationListener = listener;
        PGSDKLog.i("showViewForUp");
        // Each view rises for a fixed 400 ms after a delay of 50 ms times its index, so the last
        // view ends last. Its finish reuses SHOW_VIEW_RIGHT_TO_LEFT_FINISH, which only calls
        // actionFinish.
        for (int i = 0; i < mViewList.size(); i++) {
            ShowAnimationListener showAnimationListener = new ShowAnimationListener();
            showAnimationListener.setView(mViewList.get(i));
            showAnimationListener.setHandler(mHandler);
            showAnimationListener.setAction(SHOW_VIEW_RIGHT_TO_LEFT_FINISH);
            showAnimationListener.setParentView(viewGroup);
            showAnimationListener.setBaseAnimationListener(listener);
            if (i == mViewList.size() - 1) {
                showAnimationListener.setLast(true);
            } else {
                showAnimationListener.setLast(false);
            }

            // 最后的view需要进行有回调
            Message msg = new Message();
            msg.what = SHOW_VIEW_UP;
            msg.obj = showAnimationListener;
            msg.arg1 = i;
            mHandler.sendMessageDelayed(msg, INTERVAL_TIME * i);
        }
    }

    /**
     * 动画回调接口
     */
    public interface MenuAnimationActionListener {

        /**
         * 动画播放完毕回调
         */
        public void actionFinish();

    }

    /**
     * 动画的基类
     */
    public static class BaseAnimationListener implements MenuAnimationActionListener {

        /**
         * Starts true, and only cancel() sets it false. Nothing resets it, so a cancelled listener
         * stays cancelled and a new run needs a new listener.
         */
        protected boolean actioning = true;
        /**
         * Set by the last HideAnimationListener just before it posts HIDE_VIEW_FINISH. The finish
         * step reads it to know which container to clear.
         */
        protected ViewGroup mViewGroup;

        /**
         * 动画播放完毕回调
         */
        @Override
        public void actionFinish() {

        }

        /**
         * 取消当前动画
         */
        public void cancel() {
            // Only flips the flag. Animations already running keep going, but their end callbacks
            // and every queued step check isActioning and stop.
            actioning = false;
        }

        public ViewGroup getViewGroup() {
            return mViewGroup;
        }

        public boolean isActioning() {
            return actioning;
        }

        public void setViewGroup(ViewGroup viewGroup) {
            this.mViewGroup = viewGroup;
        }

    }

    /**
     * 隐藏view动画的监听实现类,主要描述动画播放流程的回调逻辑
     */
    public static class HideAnimationListener extends AnimationAdapter {

        private View view;
        private ViewGroup parentView;
        private Handler handler;
        private int action;
        private boolean isLast;
        private BaseAnimationListener baseAnimationListener;

        public BaseAnimationListener getBaseAnimationListener() {
            return baseAnimationListener;
        }

        public View getView() {
            return view;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // After a cancel the listener neither hides the view nor posts a finish.
            if (!baseAnimationListener.isActioning()) {
                return;
            }
            // The last view hands its parent to the shared listener and posts the finish action,
            // which clears the container. Other views go INVISIBLE so they do not reappear at
            // their place once their animation ends.
            if (isLast) {
                baseAnimationListener.setViewGroup(parentView);
                handler.obtainMessage(action, baseAnimationListener).sendToTarget();
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }

        public void setAction(int action) {
            this.action = action;
        }

        public void setBaseAnimationListener(BaseAnimationListener baseAnimationListener) {
            this.baseAnimationListener = baseAnimationListener;
        }

        public void setHandler(Handler handler) {
            this.handler = handler;
        }

        public void setLast(boolean isLast) {
            this.isLast = isLast;
        }

        public void setParentView(ViewGroup parentView) {
            this.parentView = parentView;
        }

        public void setView(View view) {
            this.view = view;
        }

    }

    /**
     * 显示view动画的监听实现类,主要描述动画播放流程的回调逻辑
     */
    public static class ShowAnimationListener extends AnimationAdapter {

        private View view;
        private ViewGroup parentView;
        private Handler handler;
        private int action;
        private boolean isLast;
        private BaseAnimationListener baseAnimationListener;

        public BaseAnimationListener getBaseAnimationListener() {
            return baseAnimationListener;
        }

        public ViewGroup getParentView() {
            return parentView;
        }

        public View getView() {
            return view;
        }

        public boolean isLast() {
            return isLast;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (!baseAnimationListener.isActioning()) {
                return;
            }
            // Shown views stay where they are, and only the last one posts the finish action.
            // Unlike the hide listener, it sets no ViewGroup on the shared listener.
            if (isLast) {
                handler.obtainMessage(action, baseAnimationListener).sendToTarget();
            }
        }

        public void setAction(int action) {
            this.action = action;
        }

        public void setBaseAnimationListener(BaseAnimationListener baseAnimationListener) {
            this.baseAnimationListener = baseAnimationListener;
        }

        public void setHandler(Handler handler) {
            this.handler = handler;
        }

        public void setLast(boolean isLast) {
            this.isLast = isLast;
        }

        public void setParentView(ViewGroup parentView) {
            this.parentView = parentView;
        }

        public void setView(View view) {
            this.view = view;
        }

    }

    /**
     * 证件照Translate动画，主要在取消动画时，需要做响应的逻辑控制
     */
    public static class IDPhotoTranslateAnimation extends TranslateAnimation {

        private View mView;
        private BaseAnimationListener mBaseAnimationListener;
        private boolean isCancel;
        private boolean isEnterChild;

        public IDPhotoTranslateAnimation(float xFromDelta, float xToDelta, float yFromDelta, float yToDelta) {
            super(xFromDelta, xToDelta, yFromDelta, yToDelta);
        }

        public IDPhotoTranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue, int
                fromYType, float fromYValue, int toYType, float toYValue) {
            super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
        }

        public IDPhotoTranslateAnimation(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void cancel() {
            // The flag is set before super.cancel(), so any end callback arising from the cancel
            // already sees isCancel true and the finish messages skip their work.
            isCancel = true;
            super.cancel();
        }

        public BaseAnimationListener getBaseAnimationListener() {
            return mBaseAnimationListener;
        }

        public boolean getEnterChild() {
            return isEnterChild;
        }

        public View getView() {
            return mView;
        }

        public boolean isCancel() {
            return isCancel;
        }

        public void setBaseAnimationListener(BaseAnimationListener baseAnimationListener) {
            this.mBaseAnimationListener = baseAnimationListener;
        }

        public void setEnterChild(boolean isEnterChild) {
            this.isEnterChild = isEnterChild;
        }

        public void setView(View mView) {
            this.mView = mView;
        }
    }
}
