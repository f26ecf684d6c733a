/*
 * Builds the pages of a store pager in which each list entry becomes either a camera-product page
 * or an ad page, chosen by its runtime type in instantiateItem. Both kinds load their cover
 * through loadImage, which tries the network URL's memory and disk cache first, and otherwise
 * loads a local icon path and then the network image. When a cover arrives, MyImageLoadingListener
 * shows it and starts BlurAsyncTask, which shrinks and blurs it off the main thread. The task then
 * stores the result per position and reports it through OnBlurBitmapProcessListener. destroyItem
 * drops that entry and clears the cover, which it finds through the page view's tag.
 */
package com.renbenix.camera360.shop.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renbenix.album.data.utils.BitmapUtils;
import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.adv.Business;
import com.renbenix.camera360.adv.interaction.InteractionFactory;
import com.renbenix.camera360.camera.activity.AdsActivity;
import com.renbenix.camera360.camera.model.plugin.CameraModeTable;
import com.renbenix.camera360.camera.model.plugin.CameraPluginManager;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.shop.activity.CameraModeDetailActivity;
import com.renbenix.camera360.shop.activity.CameraStoreActiviry;
import com.renbenix.camera360.shop.model.entity.ProductCategoryV2;
import com.renbenix.camera360.sony.SonyGuideActivity;
import com.renbenix.camera360.ui.CenterLockViewPagerAdapter;
import com.renbenix.lib.ApiHelper;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.lib.os.AsyncTask;
import com.renbenix.lib.util.PhoneInfo;
import com.renbenix.share.util.GaussianBlurUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import mineRio.Android.Camera360.R;
import mineRio.Android.Camera360.activity.CameraMainActivity;

public class CameraShopPagerAdapter extends CenterLockViewPagerAdapter
{
	private static final String TAG = CameraShopPagerAdapter.class.getSimpleName();
	/**
	 * Applied to each loaded cover before display and blurring, but only when
	 * ApiHelper.HARDWARE_ACCELERATED_OOM is set.
	 */
	private static final float BLUR_BACKGROUND_BITMAP_SCALE = 0.71f;
	/**
	 * Shrink factor before blurring, so a 1000x800 cover is blurred as a 100x80 bitmap.
	 */
	private static final float BLUR_ORIGIN_BITMAP_SCALE = 0.10f;

	/**
	 * Blurred covers keyed by page position. Filled after each blur finishes for a page that is
	 * still shown and dropped in destroyItem.
	 */
	private SparseArray<Bitmap> mBlurBitmap;
	private CameraStoreActiviry mActivity;
	/**
	 * Entries are ProductCategoryV2 or Business.Item, and adapter positions are indexes into this
	 * list; instantiateItem treats any entry that is not a ProductCategoryV2 as a Business.Item.
	 */
	private List<Object> mProduceList;
	/**
	 * Shared by every load, including the network follow-up loads that the listener starts.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
	private String mCurrGuid;
	private OnBlurBitmapProcessListener mListener;
	private InteractionFactory mInteractionFactory;

	public CameraShopPagerAdapter(CameraStoreActiviry activity, List<Object> produceList)
	{
		mBlurBitmap = new SparseArray<>();
		mActivity = activity;
		mProduceList = produceList;
		mInteractionFactory = new InteractionFactory(activity);
	}

	private View initViewForCameraItem(Activity activity, final ProductCategoryV2 product, int position)
	{
		View view = activity.getLayoutInflater().inflate(R.layout.camera_store_page_item_camera, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.camera_store_bg_iv);
		View loadLayer = view.findViewById(R.id.camera_shop_load_layer);
		TextView moreRecommendTV = (TextView) view.findViewById(R.id.camera_shop_load_tip_camera_mode);
		// The local icon path for this guid is tried before the cover URL, and loadLayer is hidden
		// once a load completes.
		loadImage(imageView, CameraModeTable.getCameraIconCache(product.guid), product.cover, position, loadLayer);

		Button btn = (Button) view.findViewById(R.id.camera_store_btn_use);
		TextView upAtNameTv = (TextView) view.findViewById(R.id.camera_shop_tv_at);
		// Shows the cover URL's "at" query parameter as the label.
		upAtNameTv.setText(Uri.parse(product.cover).getQueryParameter("at"));

		moreRecommendTV.setText(product.name);

		DisplayMetrics outMetrics = PhoneInfo.obtainDisplayMetrics(activity);
		// Height over width, so 1280x800 gives 1.6 and the layout is unchanged, while 1024x768
		// gives about 1.33, which is at most 1.5, so the button is aligned to the parent's right
		// edge.
		float screen_scale = 1.0f * outMetrics.heightPixels / outMetrics.widthPixels;
		if (screen_scale <= 1.5f)
		{
			RelativeLayout.LayoutParams clearParam = (RelativeLayout.LayoutParams)btn.getLayoutParams();
			clearParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			btn.setLayoutParams(clearParam);

		}
		btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A CAMERA product opens its camera mode, except for one guid that opens
				// SonyGuideActivity for a result under REQUEST_CODE_SONY instead; an APP product
				// sets the static statistics fields and then passes its link to an interaction
				// with source 0.
				if ("CAMERA".equals(product.type))
				{
					// Mark this plugin has been seen.
					CameraPluginManager.getInstance().clearNewFlagInDB(product.guid);

					if (!product.guid.equals("7b3b6b04486f12d95690f533f5253a74")) {
						CameraMainActivity.startActivityFromStore(v.getContext(), product.guid);
						UmengStatistics.Store.storeModeLayOpen(product.guid);
					} else {
						Activity activity = ((Activity)v.getContext());
						activity.startActivityForResult(new Intent(activity, SonyGuideActivity.class), CameraStoreActiviry.REQUEST_CODE_SONY);
						UmengStatistics.Store.storeModeLayOpen(product.guid);
					}
				}
				else if ("APP".equals(product.type))
				{
					UmengStatistics.Store.mGUid = product.guid;
					UmengStatistics.Store.mFromStoreWhere = 0;
					mInteractionFactory.create(product.link).onClick(product.link, 0);
				}
			}
		});

		// Tapping the cover opens the product's detail screen for a result.
		imageView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CameraModeDetailActivity.startActivityForResult((Activity) v.getContext(),
					product.guid);
			}
		});

		// destroyItem reads this tag to find the ImageView whose bitmap it clears.
		view.setTag(imageView);

		return view;
	}

	private View initForBussinessItem(Activity activity, final Business.Item businessItem, int position)
	{
		View view = activity.getLayoutInflater().inflate(R.layout.camera_store_page_item_bussniess, null);

		Button btn = (Button) view.findViewById(R.id.camera_store_bussiness_btn_more_recommend);
		ImageView imageView = (ImageView) view.findViewById(R.id.camera_store_bussiness_bg_iv);
		// Ad pages pass no local path and no load layer, so only the network URL is used.
		loadImage(imageView, null, businessItem.imageUrl.url, position, null);

		btn.setText(R.string.camera_store_more_recommend);

		final String link = businessItem.imageUrl.link;
		// An http link on an OUT_LINK item opens through ACTION_VIEW, any other non-null link goes
		// through the interaction factory with source 3, and a null link opens the ad list.
		if (link != null)
		{
			if (link.startsWith("http") && "OUT_LINK".equals(businessItem.type))
			{
				imageView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						UmengStatistics.Another.anotherCameraDetailADImgClick(businessItem.guid + businessItem.name);
						Uri uri = Uri.parse(link);
						Intent intent = new Intent(Intent.ACTION_VIEW,
							uri);
						mActivity.startActivity(intent);
					}
				});
			}
			else
			{
				imageView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						UmengStatistics.Another.anotherCameraDetailADImgClick(businessItem.guid + businessItem.name);
						mInteractionFactory.create(link).onClick(businessItem.imageUrl.link, 3);
					}
				});
			}
		}
		else
		{
			imageView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					UmengStatistics.Another.anotherCameraDetailADImgClick(businessItem.guid + businessItem.name);
					gotoAppList(v, businessItem);
				}
			});
		}

		// The button always opens the ad list, whatever the item's link.
		btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UmengStatistics.Another.anotherCameraDetailADBtnClick();
				gotoAppList(v, businessItem);
			}
		});

		view.setTag(imageView);

		return view;
	}

	private void gotoAppList(View v, Business.Item businessItem)
	{
		String artId = "default";
		// The statistics id is id followed by name, so id "12" and name "Lens" give "12Lens"; if
		// either is null, "default" is used.
		if (businessItem.id != null && businessItem.name != null) {
			artId = businessItem.id + businessItem.name;
		}
		UmengStatistics.AppAd.appAdClick(artId);
		Intent intent = new Intent(v.getContext(), AdsActivity.class);
		v.getContext().startActivity(intent);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// Runs before the null check, so the blurred entry is dropped even when there is no view
		// to remove.
		mBlurBitmap.remove(position);
		if (object == null)
		{
			return;
		}

		View view = (View) object;
		container.removeView(view);
		// Relies on the tag set by both init methods and clears the image so the removed page no
		// longer holds the cover.
		ImageView imageView = (ImageView) view.getTag();
		imageView.setImageBitmap(null);

		GLogger.i(TAG, " release blur bitmap : " + position);
	}

	/**
	 * Null until a blur for that position has finished while its page was attached, and again
	 * after destroyItem.
	 */
	public Bitmap getBlurBitmapAt(int position)
	{
		return mBlurBitmap.get(position);
	}

	/**
	 * The page position of the camera product with that guid (ad pages before it count). Returns 0
	 * for a null guid and for no match.
	 */
	public int getCameraIndex(String currGuid)
	{
		int index = 0;
		if (currGuid != null)
		{
			for (Object object : mProduceList)
			{
				// Ad entries also advance the index, so in [ad, camA, camB] the guid of camB gives
				// 2.
				if (object instanceof ProductCategoryV2)
				{
					ProductCategoryV2 product = (ProductCategoryV2) object;
					if (!currGuid.equals(product.guid))
					{
						index++;
						continue;
					}
					else
					{
						return index;
					}
				}
				else
				{
					index++;
				}
			}
		}

		return 0;
	}

	@Override
	public int getCount()
	{
		return mProduceList.size();
	}

	public Object getItem(int position)
	{
		if (position < mProduceList.size())
		{
			return mProduceList.get(position);
		}
		return null;
	}

	@Override
	public float getPageWidth(int position)
	{
		// Each page fills 80% of the pager width.
		return 0.8f;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		Object object = mProduceList.get(position);
		View view = null;
		if (object instanceof ProductCategoryV2)
		{
			// Both init methods cast the container's context to Activity, so the pager must be
			// hosted by one.
			view = initViewForCameraItem((Activity) container.getContext(), (ProductCategoryV2) object, position);
		}
		else
		{
			view = initForBussinessItem((Activity) container.getContext(), (Business.Item) object, position);
		}

		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		if (view == (View) object)
		{
			return true;
		}
		return false;
	}

	/**
	 * Every path goes through ImageLoader.loadImage with a MyImageLoadingListener, so a cache hit
	 * still reaches the listener and gets blurred. The order is the memory cache of netUrl, then
	 * its disk cache, then localUrl followed by netUrl, and otherwise netUrl alone.
	 */
	private void loadImage(ImageView imageView, String localUrl, String netUrl, int position, View loadLayer)
	{
		// 优先查找在内存中的缓存
		ImageLoader imageLoader = ImageLoader.getInstance();
		MemoryCache cache = imageLoader.getMemoryCache();
		// The cached bitmap only proves that netUrl is in memory; the loader fetches it again for
		// the callback.
		Bitmap blurBitmap = cache.get(netUrl);
		if (blurBitmap != null)
		{
			imageLoader.loadImage(netUrl, mOptions, new MyImageLoadingListener(imageView, null, true, position, loadLayer));
			return;
		}

		DiskCache diskCache = imageLoader.getDiskCache();
		File file = diskCache.get(netUrl);
		if (file != null && file.exists())
		{
			imageLoader.loadImage(netUrl, mOptions, new MyImageLoadingListener(imageView, null, true, position, loadLayer));
			return;
		}

		if (localUrl != null && !localUrl.isEmpty())
		{
			// Passing netUrl with net=false makes the listener request the network image after
			// this local load completes or fails.
			imageLoader.loadImage(localUrl, mOptions, new MyImageLoadingListener(imageView, netUrl, false, position, loadLayer));
		}
		else
		{
			imageLoader.loadImage(netUrl, mOptions, new MyImageLoadingListener(imageView, null, true, position, loadLayer));
		}
	}

	public void setCurrentGuid(String currentGuid)
	{
		mCurrGuid = currentGuid;
	}

	public void setOnBlurBitmapProcessListener(OnBlurBitmapProcessListener listener)
	{
		mListener = listener;
	}

	public interface OnBlurBitmapProcessListener
	{
		/**
		 * netBitmap is true when the blurred source was loaded from the network URL or its cache,
		 * and false for a local icon.
		 */
		void onBlurBimapProcessed(int position, Bitmap bitmap, boolean netBitmap);
	}


	/**
	 * 处理缓存在sd卡的图片加载完成监听器
	 */
	private class MyImageLoadingListener implements ImageLoadingListener
	{
		private boolean mNet = false;
		private int mPosition = 0;
		/**
		 * Non-null only for a local-first load, where it holds the network URL to load next.
		 */
		private String mUrl = null;
		/**
		 * Held weakly so a pending load does not keep a destroyed page's ImageView alive.
		 */
		private WeakReference<ImageView> mWeakReference = null;
		private View mLoadLayer;

		public MyImageLoadingListener(ImageView loadtarget, String netUrl, boolean net, int position, View loadLayer)
		{
			mNet = net;
			mPosition = position;
			mUrl = netUrl;
			mWeakReference = new WeakReference<ImageView>(loadtarget);
			mLoadLayer = loadLayer;
		}

		/**
		 * 从本地加载图片完毕或从网络加载图片完毕
		 */
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			if (mWeakReference != null)
			{
				ImageView imageSwitcher = mWeakReference.get();
				if (imageSwitcher != null)
				{
					if (ApiHelper.HARDWARE_ACCELERATED_OOM)
					{
						// The displayed bitmap and the one passed to the blur are both the resized
						// copy.
						loadedImage = BitmapUtils.resizeBitmapByScale(loadedImage, BLUR_BACKGROUND_BITMAP_SCALE, false);
					}
					imageSwitcher.setImageBitmap(loadedImage);

					// The blur starts for every completed load, so a local-first page is blurred
					// twice: first from the local icon, then from the network image.
					new BlurAsyncTask(mNet, mPosition, imageSwitcher).execute(loadedImage);

					// 本次加载的是本地图片时，再从网络加载
					if (mUrl != null && !mNet && NetworkUtils.hasInternet(PgCameraApplication.getAppContext()))
					{
						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.loadImage(mUrl, mOptions, new MyImageLoadingListener(imageSwitcher, null, true, mPosition, mLoadLayer));
					}
				}
			}

			// Hidden even if the ImageView has been collected.
			if (mLoadLayer != null) {
				mLoadLayer.setVisibility(View.INVISIBLE);
			}

		}

		@Override
		public void onLoadingStarted(String imageUri, View view)
		{
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason)
		{
			// Only a failed local load chains to the network; a failed network load changes
			// nothing, so the load layer stays visible.
			if (mWeakReference != null)
			{
				ImageView imageSwitcher = mWeakReference.get();
				if (imageSwitcher != null)
				{
					// 本次加载的是本地图片时，再从网络加载
					if (mUrl != null && !mNet && NetworkUtils.hasInternet(PgCameraApplication.getAppContext()))
					{
						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.loadImage(mUrl, mOptions, new MyImageLoadingListener(imageSwitcher, null, true, mPosition, mLoadLayer));
					}
				}
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view)
		{
		}
	}

	/**
	 * 处理高斯模糊处理
	 */
	private class BlurAsyncTask extends AsyncTask<Bitmap, Object, Bitmap>
	{
		private WeakReference<ImageView> mTarget = null;
		private boolean mNet = false;
		private int mPosition = 0;

		public BlurAsyncTask(boolean net, int position, ImageView target)
		{
			mNet = net;
			mPosition = position;
			mTarget = new WeakReference<ImageView>(target);
		}

		@Override
		protected Bitmap doInBackground(Bitmap... bitmaps)
		{
			// Expects exactly one bitmap and produces nothing otherwise.
			if (bitmaps.length != 1)
			{
				return null;
			}

			Bitmap bitmap = bitmaps[0];

			// 将原始的数据压缩到原来的BLUR_ORIGIN_BITMAP_SCALE, 模糊算出的图片实际上就小了。
			Bitmap tmpBitmap = BitmapUtils.resizeBitmapByScale(bitmap, BLUR_ORIGIN_BITMAP_SCALE, false);
			// Radius 20 is applied to the already shrunk copy.
			Bitmap blurBitmap = GaussianBlurUtil.doBlur(tmpBitmap, 20, false);
			return blurBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			if (bitmap == null)
			{
				return;
			}
			// A page destroyed while its blur ran is detached from the window and is not cached.
			ImageView target = mTarget.get();
			if (target != null && target.getWindowToken() != null)
			{
				mBlurBitmap.put(mPosition, bitmap);
			}
			// Called even when the result is not cached, so setOnBlurBitmapProcessListener must be
			// called before the first blur finishes.
			mListener.onBlurBimapProcessed(mPosition, bitmap, mNet);
		}
	}
}
