/*
 * Shows promoters as one-line text links in a ViewFlipper that alternates between two TextViews.
 * The constructor either uses data the service has preloaded or requests it asynchronously. Either
 * way onDataReceived filters the list, wraps it in a PromoterPager and builds the views. On each
 * showNext the TextView not currently displayed gets the pager's next item, and the displayed item
 * is reported as an impression. Text size comes from a fixed sp value or from a static table keyed
 * by size names and numbers.
 */
package com.umeng.newxp.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.umeng.common.Log;
import com.umeng.newxp.DataLoadState;
import com.umeng.newxp.Promoter;
import com.umeng.newxp.common.ExchangeConstants;
import com.umeng.newxp.common.ExchangeHelper;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.controller.PromoterPager;
import com.umeng.newxp.net.ReportRequest;
import com.umeng.newxp.net.XpReportClient;
import com.umeng.newxp.resources.AnimationResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文字链接内部实现类。管理文字链接的显示、切换动画、广告展示图上报。
 * 
 */
public class PromoterTextFlipper {
	/**
	 * Shared by all instances; the first constructor that finds it null or empty fills it.
	 */
	protected static Map<String, Float> textSizes;
	private static final int FLIP_DURATION = 300;
	private static final int DEFAULT_TEXT_COLOR = 0xff000000;
	private static final int DEFAULT_TEXT_SIZE = 14;
	public ExchangeDataService dataService;
	public ViewGroup container;
	public Context context;
	int layoutType;
	/**
	 * A positive value overrides the size table and is applied in sp; zero or negative means the
	 * table is used.
	 */
	private int fixedTextSize;

	public PromoterTextFlipper(Context context, ViewGroup adContainer, int layoutType, int fixedTextSize,
			ExchangeDataService service) {
		this.context = context;
		this.container = adContainer;
		this.dataService = service;
		this.layoutType = layoutType;
		this.fixedTextSize = fixedTextSize;
		
		if (textSizes == null || textSizes.size() == 0) {
			initTextSizes();
		}

		TextFlipperDataListener listener = new TextFlipperDataListener(this);
		// Preloaded data is used only when its status is EXIST and its list is non-null. Otherwise
		// an asynchronous request is made, and its callback reaches onDataReceived through
		// TextFlipperDataListener.
		if (dataService.preloadData == null
				|| dataService.preloadData.status != DataLoadState.LoadStatus.EXIST) {
			dataService.requestDataAsyn(this.context, listener);
		} else {
			List<Promoter> list = dataService.preloadData.getDataList();
			if (list == null) {
				dataService.requestDataAsyn(this.context, listener);
			} else {
				// Here onDataReceived runs synchronously, so the views are built and added before
				// the constructor returns.
				onDataReceived(list);
			}
		}
	}

	private List<Promoter> promoters;

	/**
	 * The pager is created even for an empty filtered list, but then no views are built, so
	 * flipper and both text views stay null.
	 */
	final void onDataReceived(List<Promoter> list) {
		promoters = filterPromoters(list);
		pager = new PromoterPager(promoters);
		if (promoters == null || promoters.size() == 0) {
			return;
		}
		initViews(container);
	}
	private TextView secondTextView;
	private PromoterPager pager;
	private ViewFlipper flipper;

	PromoterPager.PromoterItem firstItem;
	PromoterPager.PromoterItem secondItem;
	TextView firstTextView;

	/**
	 * Returns null when title or url is empty, leaving the TextView with no text. Otherwise a
	 * single PromoterClickableSpan covers the whole title.
	 */
	private SpannableString buildLinkText(Promoter extra) {
		if (TextUtils.isEmpty(extra.title)
				|| TextUtils.isEmpty(extra.url)) {
			return null;
		} else {
			SpannableString span = new SpannableString(extra.title);
			span.setSpan(new PromoterClickableSpan(this, extra), 0,
					extra.title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return span;
		}
	}
	
	/**
	 * Keeps only promoters with display_type 2 and non-empty title, url, text_size and text_color,
	 * in their original order.
	 */
	protected List<Promoter> filterPromoters(List<Promoter> list){
		List<Promoter> results = new ArrayList<Promoter>();
		for(Promoter p : list){
			if(p.display_type == 2 && !TextUtils.isEmpty(p.title) &&
					!TextUtils.isEmpty(p.url) && !TextUtils.isEmpty(p.text_size) &&
					!TextUtils.isEmpty(p.text_color)){
				results.add(p);
			}
		}
		return results;
	}

	/**
	 * Sets the link text, then the size. A text_size of "小四" or "12" both give 12pt via the table;
	 * any key not in the table gives 14sp.
	 */
	private void applyTextStyle(TextView textView, Promoter p) {
		SpannableString ss = buildLinkText(p);
		textView.setText(ss);
		if(fixedTextSize > 0){
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fixedTextSize);
		}else{
			try {
				Float size = textSizes.get(p.text_size);
				// A text_size missing from the table is handled like a parse failure: it goes to
				// the catch, is logged, and the text gets the default size in sp.
				if (size == null) {
					throw new NumberFormatException(p.text_size);
				}
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, size);
			} catch (NumberFormatException e) {
				Log.e(ExchangeConstants.LOG_TAG, "Hypertextlink adapter textsize error:" + p.text_size);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
			}
		}
	}
	

	/**
	 * Reports the item of whichever TextView is displayed, then loads the pager's next promoter
	 * into the other view and its item slot. When getCurrentView returns null, the first view is
	 * refilled and secondItem is reported.
	 */
	protected void showNext() {
		TextView currentView = (TextView) flipper.getCurrentView();
		PromoterPager.PromoterItem item = pager.nextItem();
		TextView textView = null;
		if(currentView != null && currentView == firstTextView){
			textView = secondTextView;
			reportImpression(firstItem);
			secondItem = item;
		}else{
			textView = firstTextView;
			reportImpression(secondItem);
			firstItem = item;
		}
		
		applyTextStyle(textView, item.promoter);
	}

	/**
	 * Both animations run for 300 ms; only the out animation gets a FlipAnimationListener holding
	 * this flipper.
	 */
	private void setupAnimations(ViewFlipper mFlipper) {
		Animation in = AnimationUtils.loadAnimation(context,
				AnimationResolver.getInAnimationRes(context));
		Animation out = AnimationUtils.loadAnimation(context,
				AnimationResolver.getOutAnimationRes(context));
		out.setAnimationListener(new FlipAnimationListener(this));

		in.setDuration(FLIP_DURATION);
		out.setDuration(FLIP_DURATION);

		mFlipper.setInAnimation(in);
		mFlipper.setOutAnimation(out);
	}

	protected void initViews(ViewGroup adContainer) {
		// Slots 2 and 3 of timeLine record the clock before and after view construction.
		dataService.timeLine[2] = System.currentTimeMillis();
		flipper = new ViewFlipper(context);

		ViewGroup.LayoutParams flipperParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Debug mode flips every 3000 ms instead of the configured refresh interval.
		flipper.setFlipInterval(ExchangeConstants.DEBUG_MODE ? 3000
				: ExchangeConstants.REFRESH_INTERVAL);
		flipper.setLayoutParams(flipperParams);

		firstTextView = new TextView(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		firstTextView.setSingleLine(true);
		firstTextView.setTextColor(DEFAULT_TEXT_COLOR);
		firstTextView.setEllipsize(TextUtils.TruncateAt.END);
		
		firstTextView.setLayoutParams(params);

		secondTextView = new TextView(context);
		ViewGroup.LayoutParams secondParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		secondTextView.setSingleLine(true);
		secondTextView.setTextColor(DEFAULT_TEXT_COLOR);
		secondTextView
				.setEllipsize(TextUtils.TruncateAt.END);
		
		secondTextView.setLayoutParams(secondParams);

		// Needs both TextViews to exist already; it fills them with the pager's first two items.
		setupTextViews();

		// 动画部分
		setupAnimations(flipper);

		flipper.addView(firstTextView);
		flipper.addView(secondTextView);

		// With a single promoter the first view is shown statically and never flips.
		if (promoters.size() > 1) {
			flipper.startFlipping();
		}

		adContainer.addView(flipper);
		dataService.timeLine[3] = System.currentTimeMillis();
		// The first visible item is reported once the flipper has been added to the container.
		reportImpression(firstItem);
	}

	private void setupTextViews() {
		TextView currentTextView = firstTextView;
		TextView nextTextView = secondTextView;
		// Two consecutive pager items are taken, one for each TextView.
		firstItem = pager.nextItem();
		secondItem = pager.nextItem();
		applyTextStyle(currentTextView, firstItem.promoter);
		applyTextStyle(nextTextView, secondItem.promoter);
		
		currentTextView.setLinksClickable(true);
		if(currentTextView.getLinksClickable()){
			// LinkMovementMethod is what delivers taps on the text to the PromoterClickableSpan.
			currentTextView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		nextTextView.setLinksClickable(true);
		if(nextTextView.getLinksClickable()){
			nextTextView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
	
	// font size names and numbers mapped to sizes in points
	private void initTextSizes(){
		// Lookups are exact string matches against text_size, so a value such as "12.0" or " 12"
		// is not found and falls back to the default size.
		textSizes = new HashMap<String, Float>();
		textSizes.put("初号", 40.0f);
		textSizes.put("小初", 36.0f);
		textSizes.put("一号", 26.0f);
		textSizes.put("小一", 24.0f);
		textSizes.put("二号", 22.0f);
		textSizes.put("小二", 18.0f);
		textSizes.put("三号", 16.0f);
		textSizes.put("小三", 15.0f);
		textSizes.put("四号", 14.0f);
		textSizes.put("小四", 12.0f);
		textSizes.put("五号", 10.5f);
		textSizes.put("小五", 9.0f);
		textSizes.put("六号", 7.5f);
		textSizes.put("小六", 6.5f);
		textSizes.put("七号", 5.5f);
		textSizes.put("八号", 5.0f);
		
		textSizes.put("5", 5.0f);
		textSizes.put("5.5", 5.5f);
		textSizes.put("6.5", 6.5f);
		textSizes.put("7.5", 7.5f);
		textSizes.put("8", 8.0f);
		textSizes.put("9", 9.0f);
		textSizes.put("10", 10.0f);
		textSizes.put("10.5", 10.5f);
		textSizes.put("11", 11.0f);
		textSizes.put("12", 12.0f);
		textSizes.put("14", 14.0f);
		textSizes.put("16", 16.0f);
		textSizes.put("18", 18.0f);
		textSizes.put("20", 20.0f);
		textSizes.put("22", 22.0f);
		textSizes.put("24", 24.0f);
		textSizes.put("26", 26.0f);
		textSizes.put("28", 28.0f);
		textSizes.put("36", 36.0f);
		textSizes.put("48", 48.0f);
		textSizes.put("72", 72.0f);
	}
	
	/**
	 * Builds a report for just this item's promoter, using the service's timing, slot and session
	 * and this flipper's layout type, and sends it asynchronously with no callback.
	 */
	private void reportImpression(PromoterPager.PromoterItem item){
		ReportRequest.ReportRequestBuilder builder = new ReportRequest.ReportRequestBuilder(context);
		ReportRequest imr = builder.withType(0)
				.withSource(0).withState(0).setTimeConsuming(dataService.getTimeConsuming()).withLayoutType(layoutType)
				.withPromoters(new Promoter[]{item.promoter}).withExtra(ExchangeHelper.getExtra(context, dataService)).withSlotId(dataService.slot_id)
				.withSessionId(dataService.sessionId).build();

		new XpReportClient(context).sendAsync(imr, null);
	}
}
