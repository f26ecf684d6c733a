/*
 * Flips between three pages for one picture: child 0 shows the loading animation, child 1 the
 * picture loaded from a URL, and child 2 a failure view whose taps are passed on as reload
 * requests. Callers move between the pages with loading, onLoadingComplete and onLoadingFail, and
 * the image loader listener they set is handed straight to the picture view. An original bitmap
 * and an effect bitmap with its index are only stored here for other code to read back and do not
 * change what is displayed.
 */
package com.renbenix.camera360.shop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renbenix.camera360.lib.ui.CorpTopBottomImageLoaderView;

import mineRio.Android.Camera360.R;

public class LoadingPictureView extends ViewFlipper {

	private CorpTopBottomImageLoaderView mPictureImage;
	private LoadingView mLoadingView;
	private TextView mAtText;
	private LoadingFailView mLoadingFailView;
	private Bitmap mEffectBitmap;
	private Bitmap mOriBitmap;
	/**
	 * Stays -1 until setEffectBitmap supplies an index.
	 */
	private int mEffectIndex = -1;
	private OnReloadClickListener mListener;

	public LoadingPictureView(Context context) {
		this(context, null);
	}

	public LoadingPictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Bitmap getEffectBitmap() {
		return mEffectBitmap;
	}

	public int getEffectIndex() {
		return mEffectIndex;
	}

	public CorpTopBottomImageLoaderView getImageView() {
		return mPictureImage;
	}

	public Bitmap getOriBitmap() {
		return mOriBitmap;
	}

	/**
	 * True only while the loading page (child 0, the one loading() selects) is showing.
	 */
	public boolean isLoadinging() {
		if (getDisplayedChild() == 0) {
			return true;
		}
		return false;
	}

	public void loading() {
		setDisplayedChild(0);
		// Restarts the loading animations on each call, even if that page was already showing.
		mLoadingView.startAnimation();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Every id looked up here must exist among the inflated children, or the following calls
		// on a null field throw.
		mPictureImage = (CorpTopBottomImageLoaderView) findViewById(R.id.picture_image);
		mPictureImage.setCacheInMemory(false);
		mPictureImage.setRate(0.914f);
		mAtText = (TextView) findViewById(R.id.picture_at_name);
		mLoadingView = (LoadingView) findViewById(R.id.loading_view);
		mLoadingFailView = (LoadingFailView) findViewById(R.id.loading_fail_view);
		// The listener is read at click time, so it may be set before or after inflation; with
		// none set a tap does nothing.
		mLoadingFailView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onReloadClick();
				}
			}
		});
	}

	public void onLoadingComplete() {
		setDisplayedChild(1);
	}

	public void onLoadingFail() {
		setDisplayedChild(2);
		mLoadingFailView.startAnimtion();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec is replaced by an exact display width, so the parent's width limit is
		// ignored while the height spec passes through; on a 1080-pixel-wide display this view
		// measures 1080 wide even inside a 500-pixel parent.
		int width = getResources().getDisplayMetrics().widthPixels;
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setAtNameText(String name) {
		// Prefixes the name with "@ ", so "foo" becomes "@ foo".
		mAtText.setText("@ " + name);
	}

	public void setEffectBitmap(Bitmap bitmap, int index) {
		// No checks: a null bitmap or any index is stored as given, and the pair is replaced
		// together.
		mEffectBitmap = bitmap;
		mEffectIndex = index;
	}

	public void setImageBitmap(Bitmap bitmap) {
		mPictureImage.setImageBitmap(bitmap);
	}

	public void setImageLoadingListener(ImageLoadingListener listener) {
		mPictureImage.setImageLoadingListener(listener);
	}

	public void setImageUrl(String url) {
		mPictureImage.setImageUrl(url);
	}

	public void setOnReloadClickListener(OnReloadClickListener listener) {
		mListener = listener;
	}

	public void setOriBitmap(Bitmap bitmap) {
		mOriBitmap = bitmap;
	}

	public void showAtNameText() {
		mAtText.setVisibility(View.VISIBLE);
	}

	public interface OnReloadClickListener {
		void onReloadClick();
	}
}
