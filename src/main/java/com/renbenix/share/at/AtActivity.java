/*
 * Runs a screen where the user picks accounts to mention on each bound site, with one title tab
 * and one pager page per site from BindManager.getAtList and a per-site selection count capped at
 * MAX_AT_COUNT. When a page is first shown, its list is loaded through AtManager with mAtsFetcher
 * as the callback. Results come back as Handler messages that build the page's AtListAdapter, and
 * the loaded AtBean is kept as the page view's tag. Typing filters the current page locally,
 * except on the sina page, where non-empty text starts a server search keyed by its first
 * character. While a load runs, mStartFetch turns navigation into cancellation. finishAt encodes
 * the selections into the result Intent and updates each site's recent list.
 */
package com.renbenix.share.at;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.os.AsyncTask;
import com.renbenix.share.ShareAccess;
import com.renbenix.share.bind.BindManager;
import com.renbenix.share.net.ServiceConnection;
import com.renbenix.share.website.WebSiteInfoBean;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

import mineRio.Android.Camera360.R;

public class AtActivity extends Activity {

    private static final String TAG = "AtActivity";

	/**
	 * Handler message codes: FAIL ends a load with an optional toast, SHOW_ATTENTION installs a
	 * built row list, and AFTER_FETCH_ATS reattaches the search watcher.
	 */
	private static final int FAIL = 2;
	private static final int SHOW_ATTENTION = 1;
	private static final int AFTER_FETCH_ATS = 3;
	/**
	 * MAX_AT_COUNT caps selections per site in the item click handler. LASTEST_COUNT is the size
	 * removeLatest trims the recent keys toward.
	 */
	private static final int MAX_AT_COUNT = 20;
	private static final int LASTEST_COUNT = 8;

	private ViewPager mPager;// 页卡内容
	private ViewGroup mTitleView; // 主要内容
	private List<View> mViewList = new ArrayList<View>();// 页卡视图集合
	private List<WebSiteInfoBean> mAtList; // 网站列表对象
	private EditText mEditText; // 搜索框对象
	private View mBtnClear; // 清除按钮对象
	/**
	 * Index of the current site, shared by mAtList, the mTitleView children and mViewList, which
	 * onCreate fills in the same order; it is set by notifyListDataChanged.
	 */
	private int position;
	/**
	 * UIDs chosen on an earlier visit, taken from the launching Intent. They set the initial tab
	 * counts and preselect rows on the first load, after which they are set to null.
	 */
	private String[] mLastSelectedSina;
	private String[] mLastSelectedQq;
	/**
	 * Selected count per site. onCreate keys it by site_name, while the click handler and
	 * updateCachedCount read and write it with AtAttentionBean.getSite().
	 */
	private HashMap<String, Integer> mCurSiteAtCount = null;
	/**
	 * Extra keys for the result Intent built in finishAt; the two UID keys are also read from the
	 * launching Intent in onCreate.
	 */
	public static final String AT_VALUE = "at_value";
	public static final String AT_NAME = "at_name";
	public static final String IS_AT = "is_at";
	public static final String AT_QQ_UIDS = "at_qq_uids"; // qq用户id
	public static final String AT_SINA_UIDS = "at_sina_uids"; // sina用户id
	/**
	 * Sina server-search state: the result for mSearchFirstKey, or null while mSearchTask is still
	 * pending or after clearSinaSearchCache.
	 */
	private AtBean mSearchResultAtBean;
	private AsyncTask mSearchTask;
	private String mSearchFirstKey;
	/**
	 * Pager page of the current site; its tag holds the loaded AtBean, or null until the first
	 * load finishes.
	 */
	private View mNowMiddle;
	/**
	 * mCanceledResult makes the next fetch callback be dropped once after discardFetchResult.
	 * mStartFetch is true from fetchListData until the Handler processes SHOW_ATTENTION or FAIL.
	 */
	private boolean mCanceledResult = false;
	private boolean mStartFetch = false;
	private boolean isPaused = false;
	/**
	 * Passed to ShareAccess.showToast and never assigned here, so it stays 0.
	 */
	private int mNowOrientation = 0;
	
	/**
	 * Pages are the prebuilt views from mViewList. instantiateItem returns the view itself as the
	 * page key, which isViewFromObject compares by identity.
	 */
	public class MyPagerAdapter extends PagerAdapter {// ViewPager适配器
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Nothing is saved, so restoreState has nothing to read back.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	public class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Swiping to a page highlights its title and loads it if needed. While a load runs,
		 * discardFetchResult cancels that load instead, and the title highlight is not moved.
		 */
		@Override
		public void onPageSelected(int position) {
			if (!discardFetchResult()) {
				notifyListDataChanged(mTitleView.getChildAt(position));
			}
		}

	}

	/**
	 * 切换滑动列表页
	 */
	public void switchWebSite(View view) {
		// A tap during a load only cancels the load. Otherwise the tapped title's index among the
		// mTitleView children is found, and the pager moves there; onPageSelected then updates the
		// highlight and loads the page.
		if (discardFetchResult()) {
			return;
		}
		for (int i = 0; i < mTitleView.getChildCount(); i++) {
			View child = mTitleView.getChildAt(i);
			if (view.equals(child)) {
				mPager.setCurrentItem(i);
			}
		}
	}

	/**
	 * 返回@页
	 */
	public void atResult(View view) {
		// Closes without calling setResult, so no selection is returned. A tap during a load only
		// cancels the load.
		if (discardFetchResult()) {
			return;
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, as the platform requires window features to be requested
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ab_share_at);
		DisplayMetrics dm = new DisplayMetrics();
		AtActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		mLastSelectedSina = getIntent().getStringArrayExtra(AT_SINA_UIDS);
		mLastSelectedQq = getIntent().getStringArrayExtra(AT_QQ_UIDS);
		mTitleView = (ViewGroup) findViewById(R.id.newshare_title);
		mPager = (ViewPager) findViewById(R.id.vPager);
		// One entry per site, and its order defines the page index used everywhere as position.
		mAtList = BindManager.getAtList(getApplicationContext());
		mEditText = (EditText) findViewById(R.id.ashow_search_et);
		mBtnClear = findViewById(R.id.btn_clear);
		mCurSiteAtCount = new HashMap<String, Integer>();
		// The watcher is attached here before any load. Each fetch detaches it and the
		// AFTER_FETCH_ATS message reattaches it.
		mEditText.addTextChangedListener(mTextChangeListener);
		mBtnClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearSearchParam();
			}
		});
		
		// This empty view is used only on the sina page, whose list stays empty until the user
		// types. mSinaSearchEmptyContent is toggled by the text watcher.
		this.mSinaSearchEmptyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ab_share_at_empty, null);
		this.mSinaSearchEmptyContent = this.mSinaSearchEmptyView.findViewById(R.id.empty_content);

		for (WebSiteInfoBean site : mAtList) {
			View titleChild = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.ab_share_at_title_item, null);
			View middleView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.ab_share_at_list, null);
			TextView siteName = (TextView) titleChild
					.findViewById(R.id.newshare_title_sitename);
			TextView siteCount = (TextView) titleChild
					.findViewById(R.id.newshare_title_count);
			siteName.setText(site.site_name);
			// The initial count is the number of UIDs passed in for that site; for example, three
			// sina UIDs show (3). Other site codes start at 0.
			int cachedCount = 0;
			if ("sina".equalsIgnoreCase(site.site_code)) {
				cachedCount = mLastSelectedSina == null ? 0
						: mLastSelectedSina.length;
			} else if ("qq".equalsIgnoreCase(site.site_code)) {
				cachedCount = mLastSelectedQq == null ? 0 : mLastSelectedQq.length;
			}
			mCurSiteAtCount.put(site.site_name, cachedCount);
			siteCount.setText(String.format("(%d)", cachedCount));
			// The title's tag is its page, so notifyListDataChanged can go from a title to the
			// page whose tag holds the data.
			titleChild.setTag(middleView);
			mViewList.add(middleView);
			LinearLayout.LayoutParams layoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			// A weight of 1 on every title splits the title bar evenly between the sites.
			layoutParams.weight = 1;
			titleChild.setLayoutParams(layoutParams);
			titleChild.setOnClickListener(mChangeWebOnClick);
			mTitleView.addView(titleChild);
		}
		// 设置ViewPager适配器
		mPager.setAdapter(new MyPagerAdapter(mViewList));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// The page listener is set after setCurrentItem(0), so the first page is highlighted and
		// loaded directly here. With no sites, getChildAt(0) is null, and notifyListDataChanged
		// returns on the empty title bar.
		notifyListDataChanged(mTitleView.getChildAt(0));
	}

	private void notifyListDataChanged(View view) {

		// With no titles there is nothing to select; this covers onCreate when the site list is
		// empty.
		if (mTitleView == null || mTitleView.getChildCount() <= 0) {
			return;
		}
		for (int i = 0; i < mTitleView.getChildCount(); i++) {
			View child = mTitleView.getChildAt(i);
			TextView siteName = (TextView) child
					.findViewById(R.id.newshare_title_sitename);
			TextView siteCount = (TextView) child
					.findViewById(R.id.newshare_title_count);
			// Only the title equal to view is highlighted and becomes position. Every other title
			// is reset to white text on a transparent background.
			if (view.equals(child)) {
				position = i;
				siteName.setTextColor(getResources().getColor(
						R.color.bg_share_at));
				siteCount.setTextColor(getResources().getColor(
						R.color.bg_share_at));
				// The first tab gets the left focus shape and any other tab the right one, but a
				// lone tab gets plain white instead.
				if(i == 0){
					child.setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_share_shape_at_site_focus_left));
				}else{
					child.setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_share_shape_at_site_focus_right));
				}
				
				if(mTitleView.getChildCount() == 1){
					child.setBackgroundColor(getResources().getColor(android.R.color.white));
				}
				
				mNowMiddle = (View) child.getTag();
				// A page with no tag has never loaded, so a fetch starts. A loaded page detaches
				// and reattaches the watcher instead. This drops any sina search, and restoring
				// mSearchParam through setText runs afterTextChanged again for the newly current
				// site.
				if (mNowMiddle.getTag() == null) {
					fetchListData(false);
				} else {
					removeTextChangeListener();
					restoreTextChangeListener();
				}
			} else {
				siteName.setTextColor(getResources().getColor(
						android.R.color.white));
				siteCount.setTextColor(getResources().getColor(
						android.R.color.white));
				child.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
			}
		}
	}

	private View mSinaSearchEmptyView;
	private View mSinaSearchEmptyContent;
	private OnClickListener mChangeWebOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switchWebSite(v);
		}
	};

	private OnItemClickListener mOnAttentionListItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (discardFetchResult()) {
				return;
			}

			// The adapter comes from the list view's tag, which the SHOW_ATTENTION handler sets.
			AtListAdapter atListAdapter = (AtListAdapter) parent.getTag();
			if (atListAdapter == null || atListAdapter.getList() == null
					|| position > atListAdapter.getList().size()) {
				return;
			}
			// 列表头部占一个位置
			AtAttentionBean bean = atListAdapter.getList()
					.get(position - 1);
			// Group header rows are not selectable.
			if (bean.isTag()) {
				return;
			}
			// Selecting is refused once the bean's site reaches MAX_AT_COUNT, so the 21st pick
			// only shows a toast. Deselecting is always allowed.
			if (!bean.isSelected() && mCurSiteAtCount.get(bean.getSite()) >= MAX_AT_COUNT) {
				ShareAccess.showToast(AtActivity.this, getString(R.string.warn_toast_at_count_limit), mNowOrientation);
				return;
			}
			bean.setSelected(!bean.isSelected());
			atListAdapter.notifyDataSetChanged();
			updateCachedCount(bean);
			// Rows from a sina search belong to mSearchResultAtBean, not to the page's tag. The
			// pick is copied into the page's map because finishAt reads only page tags. An
			// existing entry takes the same state, and a new one is added to the map and moved to
			// the end of the recent keys.
			Object tag = mNowMiddle.getTag();
			if (!(tag instanceof AtBean)) {
				return;
			}
			AtBean atBean = (AtBean) tag;
			AtAttentionBean matchBean = atBean.getmAttentionMap().get(
					bean.getUid());
			if (matchBean != bean) {
				if (matchBean != null) {
					matchBean.setSelected(bean.isSelected());
				} else {
					atBean.getmLastestKeys().remove(bean.getUid());
					atBean.getmLastestKeys().add(bean.getUid());
					atBean.getmAttentionMap().put(bean.getUid(), bean);
				}
			}

		}

	};

	/**
	 * Adds or subtracts one based on the bean's new state, so (4) becomes (5) on a select. The
	 * count is written to the title at position, which is the page the clicked row came from.
	 */
	private void updateCachedCount(AtAttentionBean bean) {
		Integer cachedCount = mCurSiteAtCount.get(bean.getSite());
		cachedCount = bean.isSelected() ? cachedCount + 1 : cachedCount - 1;
		mCurSiteAtCount.put(bean.getSite(), cachedCount);
		View titleView = mTitleView.getChildAt(position);
		TextView siteCount = (TextView) titleView
				.findViewById(R.id.newshare_title_count);
		siteCount.setText(String.format("(%d)", cachedCount));

	}

	private TextWatcher mTextChangeListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// 显示清除按钮
			if (count > 0) {
				mBtnClear.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// An empty field shows the sina prompt content and hides the clear button.
			// onTextChanged shows the button again once characters are inserted.
			if(s ==null || s.length() == 0){
				mSinaSearchEmptyContent.setVisibility(View.VISIBLE);
				mBtnClear.setVisibility(View.GONE);
			}else{
				mSinaSearchEmptyContent.setVisibility(View.GONE);
			}
			// On non-sina pages, any server search is dropped and the page's loaded data is
			// filtered locally. The tag is null before the first load, and searchUserLocal returns
			// early on null.
			if (!"sina".equals(mAtList.get(position).site_code)) {
				clearSinaSearchCache();
				searchUserLocal((AtBean) mNowMiddle.getTag());
			} else {
				if (s == null || s.length() == 0) {
					searchUserLocal((AtBean) mNowMiddle.getTag());
				} else {
					// 新浪按首字符到服务器搜索，首字符相同时复用已有结果或正在进行的请求
					String firstKey = s.toString().substring(0, 1);
					// noInter is true when the first character is unchanged and its search is
					// either still pending or already cached; only otherwise is a new request
					// started. For example, typing "ab" after "a" reuses the "a" search, while "b"
					// cancels it and searches again.
					boolean noInter = firstKey.equals(mSearchFirstKey)
							&& (mSearchTask != null && !mSearchTask.isCancelled())
							&& mSearchResultAtBean == null
							|| firstKey.equals(mSearchFirstKey)
							&& mSearchResultAtBean != null;
					if (!noInter) {
						clearSinaSearchCache();
						searchUserServerForSina(firstKey);
					}
					// A cached result is filtered by the full text. While the request is pending,
					// the list is emptied so that rows from a previous key do not show.
					if (mSearchResultAtBean != null) {
						searchUserLocal(mSearchResultAtBean);
					} else {
						PullToRefreshListView view =
								(PullToRefreshListView) mNowMiddle
										.findViewById(R.id.share_at_list_view);
						if (view.getRefreshableView() != null
								&& view.getRefreshableView().getTag() != null) {
							AtListAdapter atListAdapter = (AtListAdapter) view
									.getRefreshableView().getTag();
							atListAdapter.setList(new ArrayList<AtAttentionBean>());
							atListAdapter.notifyDataSetChanged();
						}
					}

				}

			}
		}

	};
	/**
	 * Search text kept while the watcher is detached during a fetch, and written back by
	 * restoreTextChangeListener.
	 */
	private String mSearchParam = "";

	/**
	 * 清除搜索框的内容
	 */
	private void clearSearchParam() {
		// setText("") runs the watcher, which hides the clear button and refreshes the list for
		// the empty query.
		if (mEditText != null) {
			mEditText.setText("");
		}
	}

	/**
	 * Builds the rows for atBean from the search field, keeping names that contain the query
	 * case-insensitively, or all names when the query is empty. Matches found in the recent list
	 * come first under one header, and the rest follow under a second header. A section with no
	 * rows gets no header, and the result replaces the current page's adapter list if that adapter
	 * exists.
	 */
	public void searchUserLocal(AtBean atBean) {
		List<AtAttentionBean> lf = new ArrayList<AtAttentionBean>();
		List<AtAttentionBean> lp = new ArrayList<AtAttentionBean>();
		if (atBean == null || atBean.getmAttentionMap() == null) {
			return;
		}
		lp.addAll(atBean.getmAttentionMap().values());
		List<AtAttentionBean> lastest = atBean.getLastestAttention();
		String SearchStr = mEditText.getText().toString()
				.toLowerCase(Locale.ENGLISH);// 将字母变为小写，以便于搜索
		GLogger.i(TAG, "searchUserLocal:" + SearchStr);
		if (!"".equals(SearchStr)) {
			for (Iterator<AtAttentionBean> iterator = lp.iterator(); iterator
					.hasNext();) {
				AtAttentionBean info = iterator.next();
				if (!info.getName().toLowerCase(Locale.ENGLISH)
						.contains(SearchStr)) {
					iterator.remove();
				}
			}
		}
		List<AtAttentionBean> lastestFriends = new ArrayList<AtAttentionBean>();
		if (lastest != null) {
			Iterator<AtAttentionBean> iterator = lp.iterator();
			while (iterator.hasNext()) {
				AtAttentionBean bean = iterator.next();
				if (lastest.contains(bean)) {
					lastestFriends.add(bean);
					iterator.remove();
				}
			}
			if (lastestFriends.size() > 0) {
				AtAttentionBean lastestBean = new AtAttentionBean();
				lastestBean.setTag(true);
				lastestBean.setGroupType(getResources().getString(R.string.newshare_at_lastestatpeo));
				lf.add(lastestBean);
				lf.addAll(lastestFriends);
			}
		}
		if (lp.size() > 0) {
			AtAttentionBean attBean = new AtAttentionBean();
			attBean.setTag(true);
			attBean.setGroupType(getResources().getString(R.string.newshare_at_attpeo));
			lf.add(attBean);
			lf.addAll(lp);
		}
		PullToRefreshListView view = (PullToRefreshListView) mNowMiddle
				.findViewById(R.id.share_at_list_view);
		if (view.getRefreshableView() != null
				&& view.getRefreshableView().getTag() != null) {
			AtListAdapter atListAdapter = (AtListAdapter) view
					.getRefreshableView().getTag();
			atListAdapter.setList(lf);
			atListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Cancels a pending sina search and forgets its key and result, so the next non-empty text
	 * starts a new request.
	 */
	public void clearSinaSearchCache() {
		if (mSearchTask != null) {
			mSearchTask.cancel(true);
			mSearchTask = null;
		}
		mSearchResultAtBean = null;
		mSearchFirstKey = null;
	}

	/**
	 * Works only on the sina page; anywhere else it just clears the cache. The key is stored
	 * before the task starts, so later keystrokes see the request as pending.
	 */
	public void searchUserServerForSina(final String firstKey) {
		final WebSiteInfoBean webSiteInfoBean = mAtList.get(position);
		if (!"sina".equals(webSiteInfoBean.site_code)) {
			this.clearSinaSearchCache();
			return;
		}
		mSearchFirstKey = firstKey;
		mSearchTask = new AsyncTask<Object, Object, AtBean>() {

			@Override
			protected AtBean doInBackground(Object... params) {
				// IO and JSON errors are printed and give a null result, which onPostExecute
				// reports with a toast.
				String accessToken = BindManager.getDispatchBean(
						AtActivity.this).getAuth();
				ServiceConnection serviceConnection = ServiceConnection
						.getServiceConnection(AtActivity.this);
				try {
					return serviceConnection.getAtSinaSearch(accessToken,
							webSiteInfoBean, firstKey);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(AtBean atBean) {
				// The result is cached even if the user has left sina or cleared the field. It is
				// shown only when sina is still current and the field is non-empty; otherwise the
				// next keystroke with the same first character reuses it.
				if (atBean != null) {
					AtActivity.this.mSearchResultAtBean = atBean;
					if (mAtList != null && mAtList.size() > AtActivity.this.position
							&& AtActivity.this.position >= 0 && "sina".equals(mAtList.get(AtActivity.this.position).site_code)
							&& mEditText.getText() != null && mEditText.getText().length() > 0) {
						searchUserLocal(mSearchResultAtBean);
					}
				} else if (!isPaused) {
					ShareAccess.showToast(AtActivity.this, getString(R.string.newshare_at_failgetattpeo),
							mNowOrientation);
				}
				// Clearing the task after a null result makes noInter false for the same key, so
				// the next keystroke retries the search.
				mSearchTask = null;
			}
		};
		mSearchTask.execute();

	}

	/**
	 * Builds the result from every loaded page. AT_VALUE joins groups with "|", each group being
	 * the site code, an underscore, then the URL-encoded getAt() values joined by commas; two sina
	 * picks and one qq pick give sina_x,y|qq_z. Pages never loaded add the qq UIDs passed in.
	 */
	public void finishAt(View view) {

		if (discardFetchResult()) {
			return;
		}
		List<View> list = mViewList;
		StringBuilder builder = new StringBuilder();
		Set<String> sinaUids = new HashSet<String>();
		Set<String> qqUids = new HashSet<String>();
		boolean isFirst = true;
		boolean isAppend = false;
		for (View view2 : list) {
			// isFirst is reset per page so each site starts its own group, while isAppend records
			// whether any group came earlier and so needs a separator.
			isFirst = true;
			if (view2.getTag() != null) {
				AtBean atBean = (AtBean) view2.getTag();
				String siteCode = atBean.getSite_code();
				LinkedList<String> oldLastestKeys = atBean.getmLastestKeys();
				int oldLastestSize = oldLastestKeys == null ? 0 : atBean
						.getmLastestKeys().size();
				for (AtAttentionBean mainAtAttentionBean : atBean.getmAttentionMap()
						.values()) {
					if (mainAtAttentionBean.isSelected()) {
						if ("sina".equals(siteCode)) {
							sinaUids.add(mainAtAttentionBean.getUid());
						} else if ("qq".equals(siteCode)) {
							qqUids.add(mainAtAttentionBean.getUid());
						}
						if (isFirst) {
							if (isAppend) {
								builder.append("|");
							}
							isAppend = true;
							isFirst = false;
							builder.append(atBean.getSite_code());
							builder.append("_").append(
									URLEncoder.encode(mainAtAttentionBean.getAt()));
						} else {
							builder.append(",").append(
									URLEncoder.encode(mainAtAttentionBean.getAt()));
						}
						// A picked uid is removed and then appended, which makes it the newest
						// recent key; its selection is cleared afterward.
						if (atBean.getmLastestKeys() != null) {
							atBean.getmLastestKeys().remove(mainAtAttentionBean.getUid());
						}
						addLatest(atBean, mainAtAttentionBean);
						mainAtAttentionBean.setSelected(false);
					} else if ("sina".equals(siteCode)) {
						addLatest(atBean, mainAtAttentionBean);
					}

				}

				// The bean is saved only when its recent list changed size, or always for sina.
				// removeLatest first trims the list from the front, where the oldest keys sit.
				if (atBean.getmLastestKeys() != null) {
					if (atBean.getmLastestKeys().size() != oldLastestSize
							|| "sina".equals(siteCode)) {
						removeLatest(atBean);
						AtManager.saveFile(getApplicationContext(), atBean);
					}
				}
			} else {
				// 未加载的页保留之前选中的qq用户
				if (mLastSelectedQq != null) {
					Collections.addAll(qqUids, mLastSelectedQq);
				}
			}
		}
		Intent intent = new Intent();
		intent.putExtra(AT_VALUE, builder.toString());
		intent.putExtra(IS_AT, true);
		intent.putExtra(AT_SINA_UIDS,
				sinaUids.toArray(new String[sinaUids.size()]));
		intent.putExtra(AT_QQ_UIDS, qqUids.toArray(new String[qqUids.size()]));
		// Result code 1 marks a completed pick, unlike atResult and Back, which set no result.
		setResult(1, intent);
		finish();
	}

	/**
	 * Back during a load cancels the load and consumes the key; otherwise default handling closes
	 * the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (discardFetchResult()) {
				return true;
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * While a load runs, marks its pending callback to be dropped and posts FAIL. The FAIL handler
	 * clears mStartFetch without a toast because mCanceledResult is set, and the true return tells
	 * callers to drop the user's action.
	 */
	private boolean discardFetchResult() {
		if (this.mStartFetch) {
			mCanceledResult = true;
			this.mHandler.obtainMessage(FAIL).sendToTarget();
			return true;
		}
		return false;
	}

	/**
	 * Walks the recent keys from the front, removing unselected or unknown ones until at most
	 * LASTEST_COUNT remain; 11 removable keys lose their first 3. Selected keys are skipped, so
	 * they can leave the list above the limit.
	 */
	private void removeLatest(AtBean atBean) {
		if(atBean.getmLastestKeys() != null){
			int lastestSize = atBean.getmLastestKeys().size();
			for (Iterator<String> iterator = atBean.getmLastestKeys().iterator(); iterator.hasNext();) {
				String item = iterator.next();
				if (lastestSize <= LASTEST_COUNT) {
					break;
				}
				AtAttentionBean bean = atBean.getmAttentionMap().get(item);
				// 选中的用户保留
				if (bean == null || !bean.isSelected()) {
					iterator.remove();
					lastestSize--;
				}
			}
		}
		

	}

	/**
	 * Appends the uid unless it is already present, creating the list on first use; the linear
	 * scan keeps the keys unique.
	 */
	private void addLatest(AtBean atBean, AtAttentionBean bean) {
		if (atBean.getmLastestKeys() == null) {
			atBean.setmLastestKeys(new LinkedList<String>());
		}
		for (Iterator<String> iterator = atBean.getmLastestKeys().iterator(); iterator
				.hasNext();) {
			String item = iterator.next();
			if (item.equals(bean.getUid())) {
				return;
			}
		}
		atBean.getmLastestKeys().add(bean.getUid());
	}

	/**
	 * Callbacks passed to AtManager by each fetch. beforeSave gives the fresh bean the recent keys
	 * of the bean already on the page, so a pull-to-refresh keeps them.
	 */
	private IAtProcess mAtsFetcher = new IAtProcess() {

		@Override
		public void beforeSave(AtBean atBean) {
			if (mCanceledResult) {
				return;
			}
			AtBean oldAtBean = (AtBean) mNowMiddle.getTag();
			if (atBean != null && oldAtBean != null) {
				atBean.setmLastestKeys(oldAtBean.getmLastestKeys());
			}
		}

		@Override
		public void finish(AtBean atBean) {
			if (atBean == null) {
				GLogger.e("AtActivity", "atBean object is null");
				return;
			}
			// A cancelled load is dropped once and the flag is reset, so the next load reports
			// normally.
			if (mCanceledResult) {
				mCanceledResult = false;
				return;
			}
			// Merges the new data with earlier state. Selections come from the old page bean and,
			// once, from the launching Intent; the recent section comes first, then the remaining
			// users, each under a header. Recent users come from the old bean when there is one,
			// so they survive a refresh.
			List<AtAttentionBean> result = new ArrayList<AtAttentionBean>();
			AtBean oldAtBean = (AtBean) mNowMiddle.getTag();
			List<AtAttentionBean> latestList = null;
			Map<String, Boolean> isSelectedMap = new HashMap<String, Boolean>();
			if (oldAtBean != null) {
				latestList = oldAtBean.getLastestAttention();
				if (oldAtBean.getmAttentionMap() != null) {
					for (AtAttentionBean bean : oldAtBean.getmAttentionMap().values()) {
						if (bean.isSelected()) {
							isSelectedMap.put(bean.getUid(), true);
						}
					}
				}
			} else {
				latestList = atBean.getLastestAttention();
			}
			// The tag is set here, so the page counts as loaded before the Handler fills its list
			// view.
			mNowMiddle.setTag(atBean);

			if ("sina".equalsIgnoreCase(atBean.getSite_code())
					&& mLastSelectedSina != null
					&& mLastSelectedSina.length > 0) {
				for (String uid : mLastSelectedSina) {
					isSelectedMap.put(uid, true);
				}
				// Nulling the array applies the Intent's preselection only to the first load of
				// that site.
				mLastSelectedSina = null;
			} else if ("qq".equalsIgnoreCase(atBean.getSite_code())
					&& mLastSelectedQq != null && mLastSelectedQq.length > 0) {
				for (String uid : mLastSelectedQq) {
					isSelectedMap.put(uid, true);
				}
				mLastSelectedQq = null;

			}

			if (latestList != null && latestList.size() > 0) {
				List<AtAttentionBean> latests = new ArrayList<AtAttentionBean>();
				for (Iterator<AtAttentionBean> iterator = latestList.iterator(); iterator
						.hasNext();) {
					AtAttentionBean bean = iterator.next();
					// When nothing is selected, recent rows are cleared; otherwise only matching
					// rows are set, and the other flags are left as they were.
					if (isSelectedMap != null&&!isSelectedMap.isEmpty()) {
						boolean isSelected = isSelectedMap.get(bean.getUid()) != null;
						if (isSelected) {
							bean.setSelected(true);
						}
					} else {
						bean.setSelected(false);
					}
					latests.add(bean);
				}
				if (latests.size() > 0) {
					AtAttentionBean bean = new AtAttentionBean();
					bean.setTag(true);
					bean.setGroupType("最近@的好友");
					result.add(bean);
					result.addAll(latests);
				}
			}
			if (atBean.getmAttentionMap() != null
					&& atBean.getmAttentionMap().values().size() > 0) {
				List<AtAttentionBean> others = new ArrayList<AtAttentionBean>();
				for (Iterator<AtAttentionBean> iterator = atBean
						.getmAttentionMap().values().iterator(); iterator
						.hasNext();) {
					AtAttentionBean bean = iterator.next();
					if (isSelectedMap != null&&!isSelectedMap.isEmpty()) {
						boolean isSelected = isSelectedMap.get(bean.getUid()) != null;
						if (isSelected) {
							bean.setSelected(true);
						}
					}
					// Users already in the recent section are skipped, compared with List.contains
					// and so with AtAttentionBean.equals.
					if (!result.contains(bean)) {
						others.add(bean);
					}
				}
				if (others.size() > 0) {
					AtAttentionBean bean = new AtAttentionBean();
					bean.setTag(true);
					bean.setGroupType("关注的好友");
					result.add(bean);
					result.addAll(others);
				}
			}
			// The rows go to the Handler, which builds the adapter; mStartFetch stays true until
			// then.
			mHandler.obtainMessage(SHOW_ATTENTION, result).sendToTarget();
		}

		@Override
		public void fail() {
			if (mCanceledResult) {
				mCanceledResult = false;
				return;
			}
			GLogger.e("AtActivity", "获取列表失败消息发出");
			mHandler.obtainMessage(FAIL).sendToTarget();
		}

		@Override
		public void beforeThread() {
		}

		// Posts AFTER_FETCH_ATS, which reattaches the watcher and writes back the saved search
		// text.
		@Override
		public void afterThread() {
			GLogger.e("AtActivity", "获取AT列表线程结束");
			mHandler.obtainMessage(AFTER_FETCH_ATS).sendToTarget();
		}
	};
	/**
	 * Created on the activity's thread, so every case runs there and can touch the views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			GLogger.e("AtActivity", "handle message " + msg.what);
			switch (msg.what) {
			case SHOW_ATTENTION:
			    try {
                    final List<AtAttentionBean> atList = (List<AtAttentionBean>)msg.obj;

                    final PullToRefreshListView view = (PullToRefreshListView) mNowMiddle
                            .findViewById(R.id.share_at_list_view);
                    // Each delivery replaces the list's adapter. Sina disables pull-to-refresh and
                    // uses the search prompt as its empty view, while other sites reload with
                    // isPull true when pulled.
                    view.onRefreshComplete();
                    view.setOnItemClickListener(mOnAttentionListItemClick);
                    if ("sina".equals(mAtList.get(position).site_code) ) {
                    	view.setMode(Mode.DISABLED);
                    	view.setEmptyView(mSinaSearchEmptyView);
                    	mSinaSearchEmptyContent.setVisibility(View.VISIBLE);
                    } else {
                    	view.setMode(Mode.PULL_FROM_START);
                    	view.setOnRefreshListener(new OnRefreshListener<ListView>() {

                			@Override
                			public void onRefresh(
                					PullToRefreshBase<ListView> refreshView) {
                				fetchListData(true);
                			}
                			
                		});
                    	view.setEmptyView(null);
                    }
                    AtListAdapter atListAdapter = new AtListAdapter(
                            getApplicationContext(), atList);
                    view.setAdapter(atListAdapter);
                    if (view.getRefreshableView() != null) {
                        view.getRefreshableView().setTag(atListAdapter);
                    }
                } finally {
                    // The finally block clears mStartFetch even if building the list throws, so
                    // navigation is not left blocked.
                    mStartFetch = false;
                }
				break;
			case FAIL:
				try {
					// These early returns still pass through the finally block.
					if (mNowMiddle == null) {
						return;
					}
					PullToRefreshListView listView = (PullToRefreshListView) mNowMiddle
							.findViewById(R.id.share_at_list_view);
					if (listView == null) {
						return;
					}
					listView.onRefreshComplete();
					if (!mCanceledResult && !isPaused) {
						ShareAccess.showToast(AtActivity.this, getString(R.string.newshare_at_failgetattpeo),
								mNowOrientation);
					}
				} finally {
					mStartFetch = false;
				}
				break;
			case AFTER_FETCH_ATS:
				restoreTextChangeListener();
                break;
            default:
                break;
			}
			GLogger.e("AtActivity", "finished handle message " + msg.what);
		}
	};

    /**
     * Saves the current text and detaches the watcher so that loading does not trigger searches.
     * It also drops any sina search, so that search is redone when the text is restored.
     */
    private void removeTextChangeListener() {
    	if (mEditText == null) {
    		return;
    	}
    	Editable params = mEditText.getText();
    	if (params != null && params.toString().length() > 0) {
    		mSearchParam = params.toString();
    	} else {
    		mSearchParam = "";
    	}
		mEditText.removeTextChangedListener(mTextChangeListener);
		GLogger.e(TAG, "remove text watcher :" + mSearchParam);
		clearSinaSearchCache();
	}
    
    /**
     * Reattaching before setText makes the watcher run once on the restored text, so a saved query
     * filters the newly loaded list.
     */
    private void restoreTextChangeListener() {
    	if (mEditText == null) {
    		return;
    	}
    	mEditText.addTextChangedListener(mTextChangeListener);
    	mEditText.setText(mSearchParam);
		GLogger.e(TAG, "restore text watcher :" + mSearchParam);
	}

	/**
	 * Starts a load for the site at position. Sina goes through its own AtManager call and ignores
	 * isPull. Both paths set mStartFetch and detach the watcher first.
	 */
	private void fetchListData(boolean isPull) {
		if ("sina".equals(mAtList.get(position).site_code)) {
			fetchListDataSina();
		} else {
			mStartFetch = true;
			removeTextChangeListener();
			AtManager.getPeoples(mAtList.get(position), this, mAtsFetcher, isPull);
		}
	}

	private void fetchListDataSina() {
		mStartFetch = true;
		removeTextChangeListener();
		AtManager.getPeoplesSina(mAtList.get(position), this, mAtsFetcher);
	}

	@Override
	protected void onDestroy() {
		// Cancels any pending sina search so its result is not delivered to a finished screen.
		clearSinaSearchCache();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		ShareAccess.statOnPause(this);
		// isPaused suppresses the failure toasts while the screen is not in front.
		isPaused = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		ShareAccess.statOnResume(this);
		isPaused = false;
		super.onResume();
	}

	protected void setOrientationIndicator(int orientationIndicator, boolean isSlipping){
		
	}
}
