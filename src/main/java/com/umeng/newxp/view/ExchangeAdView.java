/*
 * Shows promoters in a two-slot banner and swaps between the slots on a timer. The constructor
 * takes preloaded promoters or asks the data service for them. Either way the list ends in
 * onPromotersReceived, which builds a PromoterPager, inflates and attaches the layout, and starts
 * AutoFlipThread if there is more than one promoter. Each timeup call flips the ViewSwitcher and
 * refills the hidden slot with the pager's next promoter. It then reports the newly shown promoter
 * and schedules the next flip. The fields firstAd and secondAd record what each slot holds; the
 * click listener and the reports read them.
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
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.umeng.common.Log;
import com.umeng.common.net.ImageLoader;
import com.umeng.common.util.DensityUtil;
import com.umeng.common.util.FileSizeFormatter;
import com.umeng.newxp.DataLoadState;
import com.umeng.newxp.Promoter;
import com.umeng.newxp.common.ExchangeConstants;
import com.umeng.newxp.common.FlipAnimation;
import com.umeng.newxp.common.ReportInfo;
import com.umeng.newxp.controller.AutoFlipThread;
import com.umeng.newxp.controller.ExchangeActionHandler;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.controller.FlipScheduler;
import com.umeng.newxp.controller.PromoterPager;
import com.umeng.newxp.net.ReportRequest;
import com.umeng.newxp.net.XpReportClient;
import com.umeng.newxp.resources.AnimationResolver;
import com.umeng.newxp.resources.DrawableIds;
import com.umeng.newxp.res.LayoutIds;
import com.umeng.newxp.res.ViewIds;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Banner view that alternates between two promoters.
 */
public class ExchangeAdView implements FlipScheduler.TimeupListener {

	/**
	 * When true, the animation map is built and the hidden slot is refilled when the in-animation
	 * ends; when false, timeup refills it right after the switch.
	 */
	private static boolean useAnimation = true;
	/**
	 * Duration in milliseconds given to each animation pair, including the flip pairs built in
	 * initAnimations.
	 */
	private static int animDuration = 800;

	View.OnClickListener clickListener;
	private Context context;
	private ViewGroup container;
	View rootView;
	ViewSwitcher switcher;

	/**
	 * The pager items currently bound to the first and second slot; bindSlot overwrites one of
	 * them each time a slot is refilled.
	 */
	PromoterPager.PromoterItem firstAd, secondAd;
	int slotIndex;
	ExchangeDataService dataService;
	private PromoterPager adController;
	private List<Promoter> promoters;
	/**
	 * Counts completed flips; its parity picks the next child, so the switcher alternates 1, 0, 1,
	 * 0 starting from child 0.
	 */
	private int flipCount = 0;
	/**
	 * Becomes true the first time timeup sees the banner attached to a window, so a later detach
	 * can stop the flip loop.
	 */
	private boolean wasAttached = false;
	/**
	 * In/out animation pairs keyed by the value promoters carry in anim_in.
	 */
	private Map<Integer, SwitchAnimations> animations;

	/**
	 * Pairs an in-animation with an out-animation and listens to the in-animation. When it ends,
	 * the slot that has just slid out of view is rebound with the next promoter.
	 */
	class SwitchAnimations implements AnimationListener {
		Animation inAnimation, outAnimation;

		public SwitchAnimations(Animation in, Animation out) {
			this.inAnimation = in;
			this.outAnimation = out;
			outAnimation.setDuration(animDuration);
			inAnimation.setDuration(animDuration);
			inAnimation.setAnimationListener(this);
		}

		public SwitchAnimations(Animation in, Animation out, long duration) {
			this.inAnimation = in;
			this.outAnimation = out;
			outAnimation.setDuration(duration);
			inAnimation.setDuration(duration);
			inAnimation.setAnimationListener(this);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// If child 0 is now shown, the second slot is hidden and gets refilled; if child 1 is
			// shown, the first slot is.
			switch (ExchangeAdView.this.switcher.getDisplayedChild()) {
			case 0:
				bindSlot(ViewIds.secondSlot(context));
				break;
			case 1:
				bindSlot(ViewIds.firstSlot(context));
				break;
			default:
				;
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	};

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the context of the activity
	 * @param container
	 *            the container of this view
	 * @param slotIndex
	 *            which parent slot index
	 * @param dataService
	 *            the service that supplies the promoters
	 */
	public ExchangeAdView(Context context, ViewGroup container, int slotIndex,
			ExchangeDataService dataService) {
		this.context = context;
		this.container = container;
		this.slotIndex = slotIndex;

		// Must run before any call that reaches show(), because the preloaded path below calls
		// show() from inside this constructor and show reads the animation map.
		if (useAnimation)
			initAnimations();
		this.dataService = dataService;

		PromoterListReceiver listener = new PromoterListReceiver(this);
		if (dataService.initializeListener != null)
			dataService.initializeListener.onStartRequestData(slotIndex);

		// Preloaded promoters are used right away only when their status is EXIST and the list is
		// non-null; every other case falls back to an async request answered through
		// PromoterListReceiver.
		if (dataService.preloadData != null
				&& dataService.preloadData.status == DataLoadState.LoadStatus.EXIST) {
			List<Promoter> prs = dataService.preloadData.getPromoters();
			if (prs == null) {
				dataService.requestDataAsyn(context, listener);
			} else {
				onPromotersReceived(prs);
			}

		} else {
			dataService.requestDataAsyn(context, listener);
		}
	}

	/**
	 * Fills one slot from the pager's next item and records that item in firstAd or secondAd. With
	 * display_type 1 the slot shows only the full background image. Otherwise the icon and flipper
	 * are shown over the standalone background. An icon image is loaded only for display_type 0.
	 */
	private void bindSlot(int slot) {
		View v = rootView.findViewById(slot);

		ImageView bgView = (ImageView) v
				.findViewById((ViewIds.bannerBackground(context)));
		bgView.setAlpha(ExchangeConstants.banner_alpha);

		ViewFlipper vf = (ViewFlipper) v.findViewById((ViewIds.flipper(context)));
		vf.setFlipInterval(10000);

		ImageView adIcon = (ImageView) v
				.findViewById((ViewIds.adIcon(context)));

		// Each call advances the pager, so the two calls in show() fill the slots with two
		// consecutive promoters.
		PromoterPager.PromoterItem item = adController.next();
		Promoter ad = item.promoter;
		if (slot == ViewIds.firstSlot(context)) {
			firstAd = item;
		} else {
			secondAd = item;
		}

		if (ad.display_type == 0) {
			Log.debug(ExchangeConstants.LOG_TAG, "result: adIconUrl: " + ad.icon);
			ImageLoader.load(context, adIcon, ad.icon, false);
		}

		if (ad.display_type == 1) {
			vf.setVisibility(View.GONE);
			adIcon.setVisibility(View.GONE);
			if (bgView != null) {
				bgView.setImageDrawable(null);
				ImageLoader.load(context, bgView, ad.img, false);
			}
		} else {
			adIcon.setVisibility(View.VISIBLE);
			vf.setVisibility(View.VISIBLE);
			bgView.setImageResource(DrawableIds.getStandaloneBg(context));
		}

		TextView tv = (TextView) v
				.findViewById((ViewIds.title(context)));
		tv.setText(ad.title);

		TextView size = (TextView) v
				.findViewById((ViewIds.size(context)));

		// When sizes are turned off the size view is set to GONE, and this method never makes it
		// visible again.
		if (ExchangeConstants.show_size) {
			String sizeStr = FileSizeFormatter.format(context, ad.size);
			size.setText(sizeStr);
		} else {
			size.setVisibility(View.GONE);
		}

		tv = (TextView) v
				.findViewById((ViewIds.adWords(context)));
		tv.setText(ad.ad_words);
	}

	void openAd(PromoterPager.PromoterItem item) {
		if (item == null) {
			return;
		}
		Log.debug(ExchangeConstants.LOG_TAG, "package name:" + item.promoter.app_package_name + "  adName:" + item.promoter.title);
		ExchangeActionHandler.handleAction(item, context, dataService, slotIndex, false,
				0);
	}

	/**
	 * Ignores a null list and returns before show() when the list is empty, so nothing is inflated
	 * or attached then. With exactly one promoter the banner is shown but never flips.
	 */
	void onPromotersReceived(List<Promoter> promotersReceived) {
		if (promotersReceived == null) {
			return;
		}
		adController = new PromoterPager(promotersReceived);

		promoters = promotersReceived;

		if (promoters == null || promoters.size() == 0) {
			return;
		}

		show();

		if (promotersReceived.size() > 1)
			new AutoFlipThread(this).start();
	}

	/**
	 * Registers pairs under keys 1, 2, 3, 4, 6, 7 and 8; an anim_in value outside these keys falls
	 * back to a random pair.
	 */
	private void initAnimations() {
		animations = new HashMap<Integer, SwitchAnimations>();
		animations.put(3, new SwitchAnimations(
				AnimationUtils.loadAnimation(context,
						AnimationResolver.coverLeftIn(context)), AnimationUtils
						.loadAnimation(context,
								AnimationResolver.coverLeftOut(context))));

		animations.put(4, new SwitchAnimations(
				AnimationUtils.loadAnimation(context,
						AnimationResolver.coverRightIn(context)), AnimationUtils
						.loadAnimation(context,
								AnimationResolver.coverRightOut(context))));
		animations.put(1, new SwitchAnimations(
				AnimationUtils.loadAnimation(context,
						AnimationResolver.pushRightIn(context)), AnimationUtils
						.loadAnimation(context,
								AnimationResolver.pushRightOut(context))));

		animations.put(2, new SwitchAnimations(
				AnimationUtils.loadAnimation(context,
						AnimationResolver.pushLeftIn(context)), AnimationUtils
						.loadAnimation(context,
								AnimationResolver.pushLeftOut(context))));

		animations.put(6, new SwitchAnimations(
				AnimationUtils.loadAnimation(context,
						AnimationResolver.scaleIn(context)), AnimationUtils
						.loadAnimation(context,
								AnimationResolver.scaleOut(context))));

		// custom flip animations around the banner's center
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		new DensityUtil(context);
		// The pivot is the middle of the banner. For example, a 1080-pixel-wide display gives
		// centerX 540, and 55dp at density 3 is 165 pixels, so centerY is 82 after integer
		// division.
		float centerX = display.getWidth() / 2;
		float centerY = DensityUtil.dip2px(55F) / 2;
		// Keys 7 and 8 each pair a quarter-turn in (from -90 to 0 degrees) with a quarter-turn out
		// (from 0 to 90 degrees). The two keys differ only in the last constructor flag.
		FlipAnimation rotationIn = new FlipAnimation(-90, 0, centerX, centerY,
				true, true);
		rotationIn.setInterpolator(new AccelerateInterpolator());

		FlipAnimation rotationOut = new FlipAnimation(0, 90, centerX, centerY,
				false, true);
		rotationOut.setInterpolator(new AccelerateInterpolator());

		animations.put(7, new SwitchAnimations(
				rotationIn, rotationOut, animDuration));

		rotationIn = new FlipAnimation(-90, 0, centerX, centerY, true, false);
		rotationIn.setInterpolator(new AccelerateInterpolator());

		rotationOut = new FlipAnimation(0, 90, centerX, centerY, false, false);
		rotationOut.setInterpolator(new AccelerateInterpolator());

		animations.put(8, new SwitchAnimations(
				rotationIn, rotationOut, animDuration));
	}

	/**
	 * Returns a cover-left pair when no map exists; otherwise it picks one registered pair
	 * uniformly, for example an index from 0 to 6 with seven entries.
	 */
	private SwitchAnimations randomAnimation() {
		if (animations == null || animations.size() == 0)
			return new SwitchAnimations(AnimationUtils.loadAnimation(context,
					AnimationResolver.coverLeftIn(context)), AnimationUtils
					.loadAnimation(context, AnimationResolver.coverLeftOut(context)));

		Collection<SwitchAnimations> s = animations.values();
		int size = animations.size();
		SwitchAnimations[] array = s.toArray(new SwitchAnimations[0]);

		return array[(new Random().nextInt(size))];

	}

	/**
	 * Displays the banner and reports the first promoter.
	 */
	protected void show() {
		// Timestamps before inflating and after attaching the banner are stored in timeLine slots
		// 2 and 3 for the service to use.
		dataService.timeLine[2] = System
				.currentTimeMillis();
		rootView = View
				.inflate(context,
						LayoutIds.banner(context), null);
		switcher = (ViewSwitcher) rootView
				.findViewById((ViewIds.switcher(context)));
		// Child 0 must be displayed before binding so that the first flip's parity logic and the
		// click mapping line up with firstAd.
		switcher.setDisplayedChild(0);
		
		bindSlot(ViewIds.firstSlot(context));
		bindSlot(ViewIds.secondSlot(context));

		if (useAnimation) {
			SwitchAnimations animation = null;
			// Uses firstAd's anim_in when it is positive and registered; otherwise a random pair.
			// This sets the animation for the first flip.
			int animId = this.firstAd.promoter.anim_in;
			if (animId > 0 && animations.containsKey(animId)) {
				animation = animations.get(animId);
			} else {
				animation = randomAnimation();
			}

			switcher.setInAnimation(animation.inAnimation);
			switcher.setOutAnimation(animation.outAnimation);

		}

		rootView.setOnClickListener(new AdClickListener(this));

		DensityUtil dp = new DensityUtil(context);
		int height = dp.dip2px(55);

		// The banner sits at the bottom of a transparent wrapper 55dp high that is added to the
		// caller's container.
		RelativeLayout layout = new RelativeLayout(context);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, height));
		layout.setBackgroundColor(Color.alpha(0));
		container.addView(layout);

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		layout.addView(rootView, lp);

		this.dataService.timeLine[3] = System
				.currentTimeMillis();
		// Reports the first promoter as soon as it is shown, with the same request fields that
		// timeup uses for later flips.
		ReportRequest reportRequest = new ReportRequest.Builder(context)
				.setActionType(0).setPageLevel(0).setLayoutType(3).setSlotIndex(slotIndex)
				.setPromoters(new Promoter[] { firstAd.promoter })
				.setReportInfo(ReportInfo.collect(context, this.dataService))
				.setSlotId(this.dataService.slot_id).setTimeConsuming(dataService.getTimeConsuming())
				.setSessionId(this.dataService.sessionId).build();
		new XpReportClient(context).sendAsync(reportRequest, null);
	}

	public void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}

	/**
	 * Called when the flip interval elapses; switches to the other promoter
	 * while the banner is visible, then schedules the next flip.
	 */
	@Override
	public void timeup() {
		// A flip happens only while the banner is at least partly on screen, its window is visible
		// and no ExchangePopup is showing. Otherwise flipCount stays unchanged and the timer is
		// simply rescheduled below.
		if (rootView != null
				&& rootView.getLocalVisibleRect(new Rect())
				&& rootView.getWindowVisibility() == View.VISIBLE
				&& !ExchangePopup.isPopupShowing()) {
			// reverse display child
			int nextChild = flipCount++ % 2 == 0 ? 1 : 0;

			// The animation is set before setDisplayedChild so that this switch uses it. The id is
			// read from secondAd when flipping to child 0 and from firstAd otherwise, with a
			// random fallback when the id is not positive or not registered.
			if (useAnimation) {
				SwitchAnimations animation = null;
				Promoter tempAd;
				if (nextChild == 0)
					tempAd = secondAd.promoter;
				else
					tempAd = firstAd.promoter;

				int animId = tempAd.anim_in;
				if (animId > 0 && animations.containsKey(animId)) {
					animation = animations.get(animId);
				} else {
					animation = randomAnimation();
				}

				switcher.setInAnimation(animation.inAnimation);
				switcher.setOutAnimation(animation.outAnimation);

			}

			// With animations on, the hidden slot is refilled later in
			// SwitchAnimations.onAnimationEnd, so both items keep their values while the report
			// below is built.
			switcher.setDisplayedChild(nextChild);

			// without animations the hidden slot is refilled here
			if (!useAnimation) {
				// Only the slot that just went out of view is rebound, so the report below still
				// reads the item that is now on screen.
				switch (nextChild) {
				case 0:
					bindSlot(ViewIds.secondSlot(context));
					break;
				case 1:
					bindSlot(ViewIds.firstSlot(context));
					break;
				default:
					;
				}
			}

			// 汇报同步操作，判断是哪个原子，再做汇报操作。
			if (nextChild == 0) {
				ReportRequest reportRequest = new ReportRequest.Builder(
						context).setActionType(0).setPageLevel(0).setLayoutType(3).setSlotIndex(slotIndex)
						.setPromoters(new Promoter[] { firstAd.promoter })
						.setReportInfo(ReportInfo.collect(context, dataService))
						.setSlotId(this.dataService.slot_id)
						.setTimeConsuming(dataService.getTimeConsuming())
						.setSessionId(this.dataService.sessionId).build();
				new XpReportClient(context).sendAsync(reportRequest, null);

				Log.info(ExchangeConstants.LOG_TAG,
						"report " + firstAd.promoter.title);
			} else {
				ReportRequest reportRequest = new ReportRequest.Builder(
						context).setActionType(0).setPageLevel(0).setLayoutType(3).setSlotIndex(slotIndex)
						.setPromoters(new Promoter[] { secondAd.promoter })
						.setReportInfo(ReportInfo.collect(context, this.dataService))
						.setSlotId(this.dataService.slot_id)
						.setTimeConsuming(dataService.getTimeConsuming())
						.setSessionId(this.dataService.sessionId).build();
				new XpReportClient(context).sendAsync(reportRequest, null);
			}

		}

		// Once the banner has been attached and is later detached from its window (screen closed
		// or banner removed), no further flip is scheduled.
		if (rootView != null) {
			// Before the first attach the loop keeps rescheduling itself, so a banner that is
			// added to a window late still starts flipping.
			if (rootView.getWindowToken() != null) {
				wasAttached = true;
			} else if (wasAttached) {
				return;
			}
		}

		// Each flip schedules exactly one new thread, which keeps a single chain of timeup calls
		// alive until the detach check above ends it.
		new AutoFlipThread(this).start();
	}
}
