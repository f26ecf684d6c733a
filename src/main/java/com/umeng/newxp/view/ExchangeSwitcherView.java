/*
 * Renders a banner of promoter icons on two grids held in a ViewSwitcher and rotates between them
 * on a timer. The constructor asks the data service for promoters asynchronously;
 * ExchangeDataListener then sets promoterController and promoters and calls initView, which
 * inflates the layout, fills both grids through populateGrid and adds the result to the container.
 * Each timeup call shows the other grid and refills the hidden one, either at once or, with
 * animations enabled, from AnimationPair.onAnimationEnd. Each non-empty fill sends one report per
 * promoter shown. currentGrid, adapter and flipCount are shared between these paths.
 */
package com.umeng.newxp.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.umeng.common.net.ImageLoader;
import com.umeng.common.util.DisplayUtil;
import com.umeng.newxp.Promoter;
import com.umeng.newxp.res.AnimationRes;
import com.umeng.newxp.res.LayoutRes;
import com.umeng.newxp.res.ViewIds;
import com.umeng.newxp.common.Rotate3dAnimation;
import com.umeng.newxp.common.RequestUtils;
import com.umeng.newxp.controller.ClickHandler;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.controller.PromoterController;
import com.umeng.newxp.controller.PromoterController.PromoterItem;
import com.umeng.newxp.controller.RefreshTask;
import com.umeng.newxp.controller.RefreshTimer.OnTimeupListener;
import com.umeng.newxp.net.ExchangeRequest;
import com.umeng.newxp.net.XpReportClient;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 该view实现了前台页面的主体, 包括gridview及翻页动画, 定时器回调时翻页
 */
public class ExchangeSwitcherView implements OnTimeupListener {

    private Context context;
    private ViewGroup container;// 将要插入内容的view
    View rootView; // 本view中用于显示内容的view
    /**
     * Both grids ask the controller for this many items per fill, and the first grid is set to
     * this many columns.
     */
    private static final int COLUMN_COUNT = 3;

    private ViewSwitcher switcher;
    /**
     * Counts flips; its parity picks which switcher child timeup shows next.
     */
    private int flipCount = 0;
    private GridView firstGrid;
    private GridView secondGrid;
    private GridView currentGrid;

    private Animation fadeAnimation;
    
    /**
     * Adapter of the grid filled most recently; populateGrid overwrites it on every non-empty
     * fill.
     */
    private PromoterAdapter adapter;

    /**
     * Animation pairs built only when animationEnabled is set; randomAnimation picks among them.
     */
    private Map<Integer, AnimationPair> animationMap;
    private ExchangeDataService dataService;
    /**
     * Static and initialised to false; while it stays false the constructor loads no animations,
     * fadeAnimation stays null and timeup refills grids directly.
     */
    private static boolean animationEnabled = false;

    /**
     * Length in milliseconds of every AnimationPair made with the two-argument constructor, and of
     * the two rotation pairs.
     */
    private static int DEFAULT_DURATION = 1000;
    int slotType;
    List<Promoter> promoters;
    PromoterController promoterController;
    private android.view.View.OnClickListener clickListener;

    public ExchangeSwitcherView(Context context, ViewGroup container, int type,
            ExchangeDataService service) {
        this.context = context;
        this.container = container;
        slotType = type;
        // Animations are loaded before the data request whose callback calls initView, where a
        // pair is first picked.
        if (animationEnabled) {
            initAnimations();

            fadeAnimation = AnimationUtils.loadAnimation(this.context,
                    AnimationRes.getFadeAnim(this.context));
            // Gives the icon animation handed to ImageLoader in PromoterAdapter.getView a length
            // of 2000 ms.
            fadeAnimation.setDuration(2000);
        }

        this.dataService = service;
        ExchangeDataListener listener = new ExchangeDataListener(this);
        // The request is asynchronous. Until the listener calls initView, rootView stays null and
        // timeup only reschedules.
        this.dataService.requestDataAsyn(this.context, listener);

    }

    /**
     * Refills one grid. The first grid's id selects firstGrid with slot 0, and any other id
     * selects secondGrid with slot 1. Both branches ask promoterController for COLUMN_COUNT items,
     * so it must already be set.
     */
    private void populateGrid(int id) {
        List<PromoterItem> promoterList;
        int slot = 0;
        currentGrid = null;
        if (id == ViewIds.getFirstGridId(context)) {
            promoterList = promoterController.getPromoterList(COLUMN_COUNT);
            slot = 0;
            currentGrid = firstGrid;
            // Only the first grid's column count is set here; the second keeps its existing count.
            currentGrid.setNumColumns(COLUMN_COUNT);
        } else {
            promoterList = promoterController.getPromoterList(COLUMN_COUNT);
            slot = 1;
            currentGrid = secondGrid;
        }

        // On a null or empty list nothing is reported and the grid keeps its previous items,
        // because the adapter is left untouched.
        if (promoterList == null || promoterList.size() == 0) {
            return;
        }

        // 逐个上报promoter
        for (PromoterItem item : promoterList) {
            // Each item gets its own request of type 0 at position 0 carrying only that promoter.
            // build() completes it before the asynchronous send, which has no callback.
            ExchangeRequest request = new ExchangeRequest.Builder(context)
                    .setType(0).setPosition(0)
                    .setTimeConsuming(dataService.getTimeConsuming()).setPage(1)
                    .setAdType(slotType).setPromoters(new Promoter[] { item.promoter })
                    .setHeaders(RequestUtils.build(context, dataService))
                    .setSlotId(dataService.slot_id)
                    .setSessionId(dataService.sessionId).build();

            new XpReportClient(context).sendAsync(request, null);
        }

        // Once a grid has an adapter it is reused: later fills swap its item list and notify it,
        // so the slot recorded at creation stays. The cast expects the grid to hold only a
        // PromoterAdapter.
        adapter = (PromoterAdapter) currentGrid.getAdapter();
        if (adapter == null) {
            adapter = new PromoterAdapter(context, promoterList, slot);
            currentGrid.setAdapter(adapter);
        } else {
            adapter.items = promoterList;
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * promoter被点击
     */
    final void onPromoterClick(PromoterItem item, View view) {
        // The listener from setClickListener runs first, even for a null item. Only a non-null
        // item goes on to ClickHandler with this view's slotType.
        if (clickListener != null) {
            clickListener.onClick(view);
        }

        if (item == null) {
            return;
        }

        ClickHandler.handle(item, context, dataService, slotType, false, 0);
    }

    private void initAnimations() {
        // Keys 3, 4, 1, 2 and 6 pair resource in and out animations through the two-argument
        // constructor, so each lasts DEFAULT_DURATION.
        animationMap = new HashMap<Integer, AnimationPair>();
        animationMap.put(
                3,
                new AnimationPair(AnimationUtils.loadAnimation(context,
                        AnimationRes.getAnimIn1(context)), AnimationUtils
                        .loadAnimation(context,
                                AnimationRes.getAnimOut1(context))));
        animationMap.put(
                4,
                new AnimationPair(AnimationUtils.loadAnimation(context,
                        AnimationRes.getAnimIn2(context)), AnimationUtils
                        .loadAnimation(context,
                                AnimationRes.getAnimOut2(context))));
        animationMap.put(
                1,
                new AnimationPair(AnimationUtils.loadAnimation(context,
                        AnimationRes.getAnimIn3(context)), AnimationUtils
                        .loadAnimation(context,
                                AnimationRes.getAnimOut3(context))));
        animationMap.put(
                2,
                new AnimationPair(AnimationUtils.loadAnimation(context,
                        AnimationRes.getAnimIn4(context)), AnimationUtils
                        .loadAnimation(context,
                                AnimationRes.getAnimOut4(context))));
        animationMap.put(
                6,
                new AnimationPair(AnimationUtils.loadAnimation(context,
                        AnimationRes.getAnimIn6(context)), AnimationUtils
                        .loadAnimation(context,
                                AnimationRes.getAnimOut6(context))));

        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        new DisplayUtil(context);
        // Both rotations pivot at the horizontal centre of the screen and at half of the 55 dp
        // banner height used in initView. On a 480 px wide display the pivot x is 480 / 2 = 240.
        int height = DisplayUtil.dpToPx(55);
        // The incoming rotation runs from -90 to 0 degrees and the outgoing one from 0 to 90.
        Rotate3dAnimation ra1 = new Rotate3dAnimation(-90, 0,
                display.getWidth() / 2, height / 2, true, true);
        ra1.setInterpolator(new AccelerateInterpolator());
        Rotate3dAnimation ra2 = new Rotate3dAnimation(0, 90,
                display.getWidth() / 2, height / 2, false, true);
        ra2.setInterpolator(new AccelerateInterpolator());
        animationMap.put(7, new AnimationPair(ra1, ra2,
                DEFAULT_DURATION));

        // Pair 8 repeats pair 7's angles and pivot and differs only in the last constructor flag.
        Rotate3dAnimation ra3 = new Rotate3dAnimation(-90, 0,
                display.getWidth() / 2, height / 2, true, false);
        ra3.setInterpolator(new AccelerateInterpolator());
        Rotate3dAnimation ra4 = new Rotate3dAnimation(0, 90,
                display.getWidth() / 2, height / 2, false, false);
        ra4.setInterpolator(new AccelerateInterpolator());
        animationMap.put(8, new AnimationPair(ra3, ra4,
                DEFAULT_DURATION));
    }

    /**
     * 从动画库中随机选区一个动画效果
     */
    private AnimationPair randomAnimation() {
        // With no map, as when animationEnabled is false, each call loads a fresh pair from the
        // first resource animations.
        if (animationMap == null || animationMap.size() == 0)
            return new AnimationPair(AnimationUtils.loadAnimation(context,
                    AnimationRes.getAnimIn1(context)), AnimationUtils
                    .loadAnimation(context, AnimationRes.getAnimOut1(context)));
        Collection<AnimationPair> values = animationMap.values();
        int size = animationMap.size();
        AnimationPair[] pairs = values.toArray(new AnimationPair[0]);
        // Values are copied to an array and one is picked uniformly. With the seven entries built
        // by initAnimations, each has a 1 in 7 chance.
        return pairs[new Random().nextInt(size)];
    }

    protected void initView() {
        // Must run after promoterController is set, because populateGrid below reads it.
        rootView = View.inflate(context, LayoutRes.getSwitcherLayout(context),
                null);
        switcher = (ViewSwitcher) rootView.findViewById(ViewIds
                .getSwitcherId(context));
        // Child 0, the first grid, shows first, so timeup's first flip moves to child 1.
        switcher.setDisplayedChild(0);
        // Each grid is looked up by the shared grid id inside its own container, so each container
        // must hold its own view with that id.
        firstGrid = (GridView) switcher.findViewById(
                ViewIds.getFirstGridId(context)).findViewById(
                ViewIds.getGridViewId(context));
        secondGrid = (GridView) switcher.findViewById(
                ViewIds.getSecondGridId(context)).findViewById(
                ViewIds.getGridViewId(context));

        // One listener serves both grids and reads the item from whichever grid was tapped.
        ItemClickListener itemListener = new ItemClickListener(ExchangeSwitcherView.this);
        firstGrid.setOnItemClickListener(itemListener);
        secondGrid.setOnItemClickListener(itemListener);

        // Both grids are filled up front, so the hidden one is ready before the first flip.
        populateGrid(ViewIds.getFirstGridId(context));
        populateGrid(ViewIds.getSecondGridId(context));

        if (animationEnabled) {
            AnimationPair pair = randomAnimation();
            switcher.setInAnimation(pair.inAnimation);
            switcher.setOutAnimation(pair.outAnimation);
        }

        new DisplayUtil(context);
        int height = DisplayUtil.dpToPx(55);
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Color.alpha(0) is 0, so the wrapper's background is fully transparent.
        layout.setBackgroundColor(Color.alpha(0));
        // Each call adds another wrapper to the container. rootView sits in it at full width and a
        // fixed height of 55 dp.
        container.addView(layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, height);
        layout.addView(rootView, params);
    }

    /**
     * onPromoterClick notifies this listener before handling any tap; passing null stops that.
     */
    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 定时器回调时调用本方法, 包括翻页及请求动作
     */

    @Override
    public void timeup() {

        // Flips only once initView has run and the banner is at least partly on screen in a
        // visible window. Otherwise the tick is skipped, and the next one is still scheduled
        // below.
        if (rootView != null
                && rootView.getLocalVisibleRect(new Rect())
                && rootView.getWindowVisibility() == View.VISIBLE) {
            if (!ExchangeUtils.isBusy()) {
                // Post-increment alternates the target: flipCount 0 gives index 1, then 1 gives
                // index 0, and so on. Parity keeps alternating across overflow, because
                // Integer.MAX_VALUE is odd and Integer.MIN_VALUE is even.
                int index = flipCount++ % 2 == 0 ? 1 : 0;
                if (animationEnabled) {
                    AnimationPair pair = randomAnimation();
                    switcher.setInAnimation(pair.inAnimation);
                    switcher.setOutAnimation(pair.outAnimation);
                }

                // Without animations the hidden grid is refilled right after the switch. With
                // them, the refill waits for the end of the in animation in AnimationPair.
                switcher.setDisplayedChild(index);
                if (!animationEnabled) {
                    // Showing child 0 refills the second grid and showing child 1 refills the
                    // first, so the refill always lands on the grid just hidden.
                    switch (index) {
                    case 0:
                        populateGrid(ViewIds.getSecondGridId(context));

                        break;
                    case 1:
                        populateGrid(ViewIds.getFirstGridId(context));
                        break;
                    default:
                        break;
                    }
                }

            }
        }

        // 安排下一次回调
        new RefreshTask(this).start();
    }

    /**
     * 用于设计过度的动画
     */
    class AnimationPair implements Animation.AnimationListener {
        /**
         * The in and out animations are set on the switcher together. Only the in animation gets
         * this pair as its listener, so the refill runs once per flip.
         */
        Animation inAnimation;
        Animation outAnimation;

        public AnimationPair(Animation inAnimation, Animation outAnimation) {
            super();
            this.inAnimation = inAnimation;
            this.outAnimation = outAnimation;
            this.outAnimation.setDuration(DEFAULT_DURATION);
            this.inAnimation.setDuration(DEFAULT_DURATION);
            this.inAnimation.setAnimationListener(this);
        }

        public AnimationPair(Animation inAnimation, Animation outAnimation,
                long duration) {
            super();
            this.inAnimation = inAnimation;
            this.outAnimation = outAnimation;
            this.outAnimation.setDuration(duration);
            this.inAnimation.setDuration(duration);
            this.inAnimation.setAnimationListener(this);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Refills whichever grid is now hidden: child 0 showing means the second grid, child 1
            // showing means the first.
            switch (switcher.getDisplayedChild()) {
            case 0:
                populateGrid(ViewIds.getSecondGridId(context));
                break;
            case 1:
                populateGrid(ViewIds.getFirstGridId(context));
                break;
            }

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }

    /**
     * Adapter for one grid. populateGrid replaces items in place, and gridType holds the slot, 0
     * or 1, given at creation.
     */
    public class PromoterAdapter extends BaseAdapter {
        private Context context;
        public List<PromoterItem> items;
        public int gridType = -1;

        public PromoterAdapter(Context context, List<PromoterItem> items,
                int type) {
            this.context = context;
            this.items = items;
            this.gridType = type;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids come from each PromoterItem's own id, not from the position.
            return items.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new item layout on each call. fadeAnimation, passed to ImageLoader below,
            // is null unless animations were enabled when the view was built.
            ViewGroup group = (ViewGroup) LinearLayout.inflate(context,
                    LayoutRes.getGridItemLayout(context), null);
            ImageView iconView = (ImageView) group.findViewById(ViewIds
                    .getIconId(context));
            TextView titleView = (TextView) group.findViewById(ViewIds
                    .getTitleId(context));
            titleView.setSelected(true);
            PromoterItem item = items.get(position);

            // view填充数据
            ImageLoader.display(context, iconView, item.promoter.icon, false,
                    null, fadeAnimation);
            titleView.setText(item.promoter.title);

            return group;
        }
    }

}
