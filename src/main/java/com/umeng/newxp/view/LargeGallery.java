/*
 * Swipeable full-size gallery with one page per promoter. work gets promoters either from
 * preloaded data or through an async request. applyPromoters keeps only display type 1 and caps
 * the list at ten. loadAllPages builds every page at once and reports load start, failure and
 * finish to the LoadListener. When autoPlay is on and there are several pages, a chain of
 * AutoFlipThread ticks calls timeup, which flips pages back and forth. That chain stops while the
 * window is hidden and restarts when it becomes visible again.
 */
package com.umeng.newxp.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.umeng.common.Log;
import com.umeng.common.net.ImageLoader;
import com.umeng.newxp.DataLoadState;
import com.umeng.newxp.Promoter;
import com.umeng.newxp.controller.AutoFlipThread;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.controller.FlipTimer;
import com.umeng.newxp.controller.XpListenersCenter;
import com.umeng.newxp.res.Ids;
import com.umeng.newxp.res.Layouts;
import com.umeng.newxp.view.widget.SwipeView;

import java.util.List;

public class LargeGallery extends SwipeView implements FlipTimer.TimeupListener {
    static final String TAG = LargeGallery.class.getName();
    /**
     * Upper bound on pages; applyPromoters trims the list down to this size.
     */
    private final int maxPages = 10;
    Context context;
    boolean autoPlay = true;
    boolean touching;
    LargeGalleryConfig config;
    AutoFlipThread timer;
    ExchangeDataService dataService;
    List<Promoter> promoters;

    OnTouchListener touchListener;
    private LoadListener loadListener;
    /**
     * Step for the next auto flip, either +1 or -1. It starts at -1 so the first flip from page 0
     * turns it to +1.
     */
    private int scrollDirection = -1;
    private OnTouchListener defaultTouchListener;

    /**
     * Reverses direction at either end. With 4 pages: 0→1→2→3, at 3 the step flips to -1, giving
     * 2→1→0, and then it flips back to +1.
     */
    private int computeNextPage(int pos) {
        if (pos == promoters.size() - 1 || pos == 0) {
            scrollDirection = scrollDirection == 1 ? -1 : 1;
        }
        return pos + scrollDirection;
    }


    private ViewGroup createPageView(int pos) {
        return (ViewGroup) onLoadPage(promoters.get(pos));
    }

    /**
     * Stores the list itself and filters and trims it in place, so the caller's list is changed
     * too. A null or filtered-empty list reports failure and builds no pages.
     */
    void applyPromoters(List<Promoter> promoters) {
        this.promoters = promoters;
        if (this.promoters == null) {
            notifyLoadFailed();
            return;
        }
        filterPromoters(this.promoters);
        if (this.promoters.size() == 0) {
            notifyLoadFailed();
            return;
        }
        if (this.promoters.size() > maxPages) { //过滤大于十页的元素
            // Index 9 is removed until ten remain. For 13 items 0..12, items 9, 10 and 11 go,
            // leaving 0..8 and 12.
            int flag = 9;
            while (this.promoters.size() > maxPages) {
                this.promoters.remove(flag);
            }
        }

        loadAllPages();

        if (this.promoters.size() > 1 && autoPlay) {
            timer = new AutoFlipThread(this);
            timer.start();
        }

    }

    private void initTouchListener() {
        defaultTouchListener = new GalleryTouchListener(this);
        setOnTouchListener(defaultTouchListener);
    }

    private void refreshPageControl() {
        setPageControl(getPageControl());
    }

    /**
     * Requires a non-empty promoter list, because page 0 is reported directly. The page-change
     * listener is told about page 0 before the swipe listener is installed. timeLine slots 2 and 3
     * record the start and end of page building.
     */
    protected void loadAllPages() {
        dataService.timeLine[2] = System.currentTimeMillis();
        for (int i = 0, size = promoters == null ? 0 : promoters.size(); i < size; i++) {
            addView(createPageView(i), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));    //初始的时候加载全部的内存
            Log.info(TAG, "load page  " + i);
        }
        refreshPageControl();
        XpListenersCenter.onPageChangedListener pageChangedListener = config.getPageChangedListener();
        if (pageChangedListener != null)
            pageChangedListener.onPageChanged(0, promoters.get(0), config.getParent());
        setOnPageChangedListener(new GallerySwipeListener(this, pageChangedListener));
        notifyLoadFinished();
        dataService.timeLine[3] = System.currentTimeMillis();
    }

    /**
     * Walks backwards so each removal cannot shift an entry not yet checked. Only display_type 1
     * is kept.
     */
    protected void filterPromoters(final List<Promoter> promoters) {
        for (int i = promoters.size(); i > 0; i--) {
            Promoter promoter = promoters.get(i - 1);
            if (promoter.display_type != 1) {
                promoters.remove(promoter);
                Log.info(TAG, "filter the promoter " + promoter.ad_words);
            }
        }
    }

    protected void notifyLoadStart() {
        if (loadListener != null) {
            loadListener.onLoadStart();
        }
    }

    protected void notifyLoadFinished() {
        if (loadListener != null) {
            loadListener.onLoadFinished();
        }
    }

    protected void notifyLoadFailed() {
        if (loadListener != null) {
            loadListener.onLoadFailed();
        }
    }


    /**
     * Inflates a fresh page and starts an async image load. GalleryBindCallback receives the page
     * and its progress bar. Clicking the page goes to GalleryItemClickListener for this promoter.
     */
    public View onLoadPage(Promoter promoter) {
        final ViewGroup pageComponent = (ViewGroup) inflate(context, Layouts.largeGalleryPage(context), null);
        ImageView imageView = (ImageView) pageComponent.findViewById(Ids.largeGalleryImage(context));
        ProgressBar progressBar = (ProgressBar) pageComponent.findViewById(Ids.largeGalleryProgress(context));
        if (imageView.getDrawable() == null) {
            ImageLoader.loadImage(context, imageView, promoter.img, false, new GalleryBindCallback(this, pageComponent, progressBar));
        }
        pageComponent.setOnClickListener(new GalleryItemClickListener(this, promoter));
        return pageComponent;

    }


    public interface LoadListener {
        void onLoadStart();

        void onLoadFailed();

        void onLoadFinished();
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * Only the internal GalleryTouchListener is registered with the view. Any other listener,
     * including null, is just stored in touchListener.
     */
    @Override
    public final void setOnTouchListener(OnTouchListener l) {
        if (l == null || l != defaultTouchListener) {
            this.touchListener = l;
            return;
        }
        super.setOnTouchListener(l);
    }

    /**
     * Schedules a new AutoFlipThread, even when this tick skips the flip, so ticking continues
     * until autoPlay or visibility allow a flip. Ticking ends while the window is gone or hidden
     * and starts again when it becomes visible.
     */
    @Override
    public void timeup() {
        if (getWindowToken() == null || getWindowVisibility() != View.VISIBLE) {
            timer = null;
            return;
        }
        ViewGroup group = (ViewGroup) getParent();
        // Counts as visible only if the parent exists, some part of it is on screen, and its
        // window is visible. With no parent it is never visible.
        final boolean visible = group == null ? false : group.getLocalVisibleRect(new Rect()) && group.getWindowVisibility() == View.VISIBLE;

        // A tick while touching, paused, off screen or empty skips the flip but still schedules
        // the next tick below.
        if (getChildCount() > 0 && !touching && autoPlay && visible) {
            int pos = getCurrentPage();
            Log.info(TAG, "timeup pos=" + pos);
            int next = computeNextPage(getCurrentPage());
            smoothScrollToPage(next);
        }

        timer = new AutoFlipThread(this);
        timer.start();


    }

    /**
     * Restarts the tick chain that timeup ended by clearing timer. The null check keeps a second
     * chain from starting while one runs.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE && timer == null && autoPlay && promoters != null && promoters.size() > 1) {
            timer = new AutoFlipThread(this);
            timer.start();
        }
    }

    public LargeGallery(Context context) {
        super(context);
        this.context = context;
    }

    public LargeGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LargeGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }


    /**
     * A null config is replaced with defaults. Preloaded promoters are used only when their status
     * is EXIST and the list is non-null; otherwise data comes from an async request whose listener
     * receives the result. The touch listener and the load-start notice come before either path.
     */
    public void work(ExchangeDataService dataService, LargeGalleryConfig config) {
        if (config == null) {
            config = new LargeGalleryConfig();
        }
        this.config = config;
        this.dataService = dataService;

        initTouchListener();
        notifyLoadStart();
        //发起网络请求.加载数据.数据组装
        GalleryDataListener listener = new GalleryDataListener(this);
        if (this.dataService.preloadData != null && this.dataService.preloadData.status == DataLoadState.LoadStatus.EXIST) {
            List<Promoter> pre = this.dataService.preloadData.getPromoters();
            if (pre != null) {
                applyPromoters(pre);
            } else
                this.dataService.requestDataAsyn(context, listener);
        } else
            this.dataService.requestDataAsyn(context, listener);

    }
}
