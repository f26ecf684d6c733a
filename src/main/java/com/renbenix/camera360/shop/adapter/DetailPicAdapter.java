/*
 * Feeds a cycling gallery of detail pictures in which each item is an image URL shown in a
 * LoadingPictureView. A view is set up once, with its crop and fit chosen by mType and its load
 * and reload listeners bound. Every getView call rewrites the view's tag to LOADING_PICTURE_TAG
 * plus the position, and the callbacks read that tag back through getTagPosition, so a reused view
 * resolves to the item it currently shows. The URL's "at" query value is shown as a label, and
 * each completed load is reported to OnPictureLoadingFinishListener.
 */
package com.renbenix.camera360.shop.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renbenix.camera360.base.BaseCycleArrayAdapter;
import com.renbenix.camera360.lib.ui.CorpTopBottomImageLoaderView;
import com.renbenix.camera360.shop.view.LoadingPictureView;

import java.util.HashMap;
import java.util.Map;

import mineRio.Android.Camera360.R;

/**
 * 产品或模板加载大图适配器
 */
public class DetailPicAdapter extends BaseCycleArrayAdapter<String>{

	/**
	 * An item equal to this value keeps its loading state when its load fails.
	 */
	public static final String ALWAYS_LOADING_URL = "always_loading";
	private static final String PARA_AT_NAME = "at";
	public static final String LOADING_PICTURE_TAG = "loading_picture_";

	private int mType;
	private OnPictureLoadingFinishListener mListener;

	public DetailPicAdapter(int type) {
		super();
		mType = type;
	}

	@Override
	public int getAutoScrollTime(int position) {
		// Returned for every position.
		return Integer.MAX_VALUE;
	}

	@Override
	public int getRealCount() {
		// The real count is the same as getCount.
		return getCount();
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			final LoadingPictureView loadingPictureView = (LoadingPictureView) View.inflate(parent.getContext(), R.layout.loading_picture_view, null);
			
			// mType 1 crops and fits to the bottom, 0 to the top, and any other value keeps the
			// view's default.
			if(mType == 1){
				loadingPictureView.getImageView().setFillType(CorpTopBottomImageLoaderView.CorpType.BOTTOM_CROP, CorpTopBottomImageLoaderView.FitType.BOTTOM_FIT);
			}else if(mType == 0){
				loadingPictureView.getImageView().setFillType(CorpTopBottomImageLoaderView.CorpType.TOP_CROP, CorpTopBottomImageLoaderView.FitType.TOP_FIT);
			}

			loadingPictureView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.MATCH_PARENT));
			//开始即加载动画
			loadingPictureView.loading();			
			
			convertView = loadingPictureView;
			
			loadingPictureView.setImageLoadingListener(new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					loadingPictureView.loading();
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// The position comes from the tag at callback time, not from the position this
					// view was created for.
					if (!getItem(getTagPosition(loadingPictureView)).equals(ALWAYS_LOADING_URL)) {
						loadingPictureView.onLoadingFail();
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// A non-empty ImageView tag is parsed as an effect id, so "7" calls
					// setEffectBitmap with 7; otherwise the bitmap is set as the original.
					if (loadingPictureView.getImageView().getTag() != null && !loadingPictureView.getImageView().getTag().equals("")) {
						int effectId = Integer.valueOf(loadingPictureView.getImageView().getTag().toString());
						loadingPictureView.setEffectBitmap(loadedImage, effectId);
					}else{
						loadingPictureView.setOriBitmap(loadedImage);
					}
					loadingPictureView.onLoadingComplete();
					if (mListener != null) {
						mListener.onLoadingFinish(getTagPosition(loadingPictureView), imageUri);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					loadingPictureView.onLoadingFail();
				}
			});

			//重新加载
			loadingPictureView.setOnReloadClickListener(new LoadingPictureView.OnReloadClickListener() {
				@Override
				public void onReloadClick() {
					loadingPictureView.setImageUrl(getItem(getTagPosition(loadingPictureView)));
					loadingPictureView.loading();
				}
			});
		}
		final LoadingPictureView item = (LoadingPictureView) convertView;
		// The tag is set before setImageUrl, so callbacks from this load resolve to this position.
		item.setTag(LOADING_PICTURE_TAG + position);
		item.setImageUrl(getItem(position));
		String name = getUrlArgs(getItem(position)).get(PARA_AT_NAME);
		// The label is set only for a non-empty "at" value.
		if (name != null && !"".equals(name)) {
			item.setAtNameText(name);
			item.showAtNameText();
		}
		return convertView;
	}

	/**
	 * Splits on "?" and then on "&" and "=", so "a.jpg?at=foo&w=2" gives {at=foo, w=2}. Only the
	 * text between the first and second "?" is read, pairs without a value are skipped, and values
	 * are not URL-decoded.
	 */
	private static Map<String, String> getUrlArgs(String urlString) {
		String[] p = urlString.split("\\?");
		Map<String, String> arg = new HashMap<String, String>();
		if (p.length > 1) {
			String[] args = p[1].split("&");
			for (int i = 0; i < args.length; i++) {
				String pps[] = args[i].split("=");
				if (pps.length > 1) {
					arg.put(pps[0], pps[1]);
				}
			}
		}
		return arg;
	}

	private static int getTagPosition(View view) {
		// Strips the prefix and parses the rest, so "loading_picture_12" gives 12.
		return Integer.parseInt(view.getTag().toString().substring(LOADING_PICTURE_TAG.length()));
	}
	/**
	 * 设置图片加载完成监听
	 */
	public void setListener(OnPictureLoadingFinishListener mListener) {
		this.mListener = mListener;
	}

	public interface OnPictureLoadingFinishListener {
		public void onLoadingFinish(int position, String imageUri);
	}
}
