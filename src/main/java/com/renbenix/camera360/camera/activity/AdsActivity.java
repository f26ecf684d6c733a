/*
 * Shows an app recommendation screen with two tabs, each backed by a list filled by the Umeng
 * exchange service and, when ad items exist, topped by a banner of advertisement items. onStart
 * resolves each tab's views by building resource ids from the tab names, picks a language suffix,
 * sets static exchange options and opens the first tab. listviewchange shows the chosen tab and
 * hides the other, building a tab's list only the first time it is shown. Analytics events are
 * sent on create, on each tab switch, on banner select and click, and on pause and resume.
 */
package com.renbenix.camera360.camera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.renbenix.camera360.adv.AdvertisementModel;
import com.renbenix.camera360.adv.interaction.InteractionFactory;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.shop.adapter.ShopBannerAdapter;
import com.renbenix.camera360.shop.view.BannerView;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.share.util.ShareModuleUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.newxp.common.ExchangeConstants;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.controller.XpListenersCenter;
import com.umeng.newxp.view.ExchangeViewManager;

import java.util.List;

import mineRio.Android.Camera360.R;

/***
 * 推荐应用，一些应用推荐到此界面
 */
public class AdsActivity extends Activity implements TabHost.OnTabChangeListener {

	private TitleView mTitleView;

	/**
	 * All per-tab arrays share the index of mArray, so index i is the same tab everywhere; sizing
	 * them from the static mArray works because static fields are set before instance fields.
	 */
	private View[] mViewArray = new View[mArray.length];
	public static final String[] mArray = {"zuixin", "bibei" };
	/**
	 * Keyword prefix for each tab, joined with the language letter, so tab 0 with the zh check
	 * passing gives "nc".
	 */
	private static final String[] mArray2 = { "n", "m" };
	/**
	 * Exchange codes per tab, in mArray order.
	 */
	private static final String[] mCodeArray = {
	"40461",
			"40463"
	};

	private View[] mImageViewArray = new View[mArray.length];

	private Button[] mButtonArray = new Button[mArray.length];
	private ImageView[] mImgArray = new ImageView[mArray.length];
	private ViewGroup[] mRLArray = new ViewGroup[mArray.length];
	
	

	private String language;
	private AdvertisementModel mAdvertisementModel;

	@Override
	public void onTabChanged(final String tabId) {

	}
	public void back(View v){
		this.finish();
	}
	/**
	 * The view's tag must be non-null and equal one of mArray's names; a tag matching none hides
	 * every tab. Example: tag "bibei" shows index 1 and hides index 0.
	 */
	public void listviewchange(View v) {
		// 设置listView为加载网络图片
		String tag = v.getTag().toString();
		for (int i = 0; i < mArray.length; i++) {
			if (tag.equals(mArray[i])) {
				// A null tag on the list means it has not been built yet; tagging it "ok" below
				// limits this block to the first visit of that view.
				if (mViewArray[i].getTag() == null) {
					final ExchangeDataService dataService = new ExchangeDataService(
							"");
					ExchangeDataService dataService2 = new ExchangeDataService(
							mCodeArray[i]);
					 
					ListView lv = (ListView) mViewArray[i];

					// ONLY_CHINESE is static, so setting it here affects every exchange service
					// used afterward.
					ExchangeConstants.ONLY_CHINESE = false;
					/**
					 * 在关键字后面添加语言类型
					 */
					dataService2.setKeywords(mArray2[i]+language);
					dataService2.autofill = 0;
					dataService.autofill = 0;
					dataService.setKeywords(mArray2[i]+language);
					mViewArray[i].setTag("ok");
					RelativeLayout container = new RelativeLayout(this);
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					// Banner row height is 0.3125 of the screen width: a 720-pixel-wide screen
					// gives Math.round(225.0) = 225.
					AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
							AbsListView.LayoutParams.FILL_PARENT, Math.round(0.3125f * dm.widthPixels));
					container.setLayoutParams(lp);

					dataService.initializeListener = new XpListenersCenter.InitializeListener() {

						@Override
						public void onStartRequestData(int code) {

						}

						@Override
						public void onReceived(int code) {

						}
					};
					// The banner header is added only when the model returns at least one valid
					// item; otherwise the list starts directly with exchange content.
					List<AdvertisementModel.Item> items = mAdvertisementModel.getValidItemsIfNotExistUpdate("ec830992736c66df10aae7ba5381bec5", null);
					if (items!=null && items.size()>0) {
						BannerView view = (BannerView)getLayoutInflater().inflate(R.layout.banner_layout, null);
						final ShopBannerAdapter shopBannerAdapter = new ShopBannerAdapter(2.13f);
						shopBannerAdapter.addAll(items);
						view.setAdapter(shopBannerAdapter);
						view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
								// A click logs the item's area and name, then hands its
								// interaction URI to the handler the factory creates for it.
								AdvertisementModel.Item item = shopBannerAdapter.getItem(pos);
								UmengStatistics.AppAd.appAdBannerClick(item.areaId, item.name);
								new InteractionFactory(AdsActivity.this).create(item.interactionUri).onClick(item.interactionUri, 0);
							}
						});
						view.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
								AdvertisementModel.Item item = shopBannerAdapter.getItem(pos);
								UmengStatistics.AppAd.appAdBannerShow(item.areaId, item.name);
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {

							}
						});
						lv.addHeaderView(view);
					}
					// The exchange manager fills this tab's list inside its container, using the
					// service keyed by tab and language.
					ExchangeViewManager exchangeViewManager = new ExchangeViewManager(
							this, dataService);
					exchangeViewManager.addView(mRLArray[i], lv);
					// 设置间隔时间来动态切换列表网络图片

					exchangeViewManager.setLoopInterval(3001);

				}
				// These visibility changes run on every call, built or not, so switching back to a
				// tab just reveals it again.
				mRLArray[i].setVisibility(View.VISIBLE);
				mImgArray[i].setVisibility(View.VISIBLE);
				mImageViewArray[i].setVisibility(View.VISIBLE);
				// Each visit logs a tab-specific event, with different ids for index 0 and index
				// 1.
				if (i == 0) {
					MobclickAgent.onEvent(this, "b4001");
				} else {
					MobclickAgent.onEvent(this, "b4002");
				}
				

			} else {
				// Hidden tabs use GONE for the container and image, but the _iv view only goes
				// INVISIBLE and keeps its layout space.
				mRLArray[i].setVisibility(View.GONE);
				mImgArray[i].setVisibility(View.GONE);

				mImageViewArray[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ads_main);
		MobclickAgent.onEvent(this, "b4000");
		mTitleView = (TitleView) findViewById(R.id.ads_title);
		mTitleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
			
			@Override
			public void onRightBtnClick() {
				
			}
			
			@Override
			public void onBackClick() {
				finish();
			}
		});
		mTitleView.setTiTleText(getResources().getString(R.string.str_app_recomendation));
		mTitleView.hideRightBtn();

		
		// The model must be set here because listviewchange, first called from onStart, reads it.
		mAdvertisementModel = AdvertisementModel.getInstance();
		UmengStatistics.AppAd.appAdPV();
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the call in onResume so the analytics library sees each visible period.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		/**
		 * 初始化id代码
		 */
		for (int i = 0; i < mArray.length; i++) {
			// Ids are looked up by name: for "zuixin" these are zuixin_lv, zuixin_iv,
			// zuixin_button, zuixin_lv_rl and img_zuixin; getIdentifier returns 0 for a name that
			// does not exist.
			mViewArray[i] = findViewById(getResources().getIdentifier(
					mArray[i] + "_lv", "id", getPackageName()));
			mImageViewArray[i] = findViewById(getResources().getIdentifier(
					mArray[i] + "_iv", "id", getPackageName()));
			mButtonArray[i] = (Button) findViewById(getResources()
					.getIdentifier(mArray[i] + "_button", "id",
							getPackageName()));
			mRLArray[i] = (ViewGroup) (findViewById(getResources()
					.getIdentifier(mArray[i] + "_lv_rl", "id", getPackageName())));
			mImgArray[i] = (ImageView) findViewById(getResources().getIdentifier("img_"+mArray[i], "id",
					getPackageName()));

		}

		/**
		 * 区分赞助商客户语言
		 */
		if (ShareModuleUtil.isZhForNow()) {
			// The language letter must be set before listviewchange runs, since it is appended to
			// the keywords.
			language = "c";
		} else {
			language = "e";
		}
		/**
		 * 设置页面文字颜色
		 */
		ExchangeConstants.text_color = "#000000";
		/**
		 * ***控制页面container是否自适应来自控制台中页面的参数*****
		 */
		ExchangeConstants.CONTAINER_AUTOEXPANDED = true;

		/**
		 * ****关闭数据接口统计调试信息******
		 */
		ExchangeConstants.DEBUG_MODE = false;
		// Opens the first tab on every start; its list is built only on the first call.
		listviewchange(findViewById(R.id.zuixin_button));
	}
}
