/*
 * Arranges a login home screen as a custom ViewGroup: two full-width buttons stacked up from the
 * bottom edge and four account-related children stacked down from the top. onFinishInflate binds
 * the children and fills in the photo-count text. onMeasure sizes each child from the view's
 * height or width and turns the gap ratios into pixel gaps, and onLayout places the children using
 * those sizes and gaps. When the children plus the gaps do not fit, onMeasure keeps shrinking the
 * gap ratios through reComputeTheRatio, and because the ratio fields are changed in place, the
 * shrinking carries over into later measure passes.
 */
package com.renbenix.camera360.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renbenix.camera360.save.sandbox.SandBoxSql;

import mineRio.Android.Camera360.R;

public class PGLoginHomeView extends ViewGroup {

	/**
	 * 内容放不下时，每次重新计算各间距比例所乘的缩放系数
	 */
	private static final float SCALE_RATIO = 0.95f;
	
	/**
	 * Bound in onFinishInflate; every measure and layout method dereferences these, so the
	 * inflated layout must contain all six ids.
	 */
	private Button mRegisterButton;
	private Button mLoginButton;
	private TextView mAccountText;
	private AccountImageViewAlias mAccountImage;
	private TextView mAccountIntroduceText;
	private TextView mCameraNumberIntroduceText;
	
	/**
	 * 按钮高度占视图高度的比例
	 */
	private float mBtnHeightRatio = 0.082397f;

	/**
	 * 注册，登录按钮对应homeview底部的距离高度，百分比
	 */
	private float mLoginBtnToBottomRatio = 0.0299625f;
	/**
	 * Rescaled in place by reComputeTheRatio, unlike the login gap ratio, which keeps its initial
	 * value.
	 */
	private float mRegisterBtnToBottomRatio = 0.1029962f;
	
	/**
	 * 按钮到底部的距离
	 */
	private int mRegisterBtnToBottom = 0;
	/**
	 * Pixel gaps derived from the ratios in onMeasure and read by getAllMeasureHeight and
	 * onLayout; they stay zero until the first measure pass.
	 */
	private int mLoginBtnToBottom = 0;

	/**
	 * 账号文字到上面的高度百分比
	 */
	private float mAccountTextToTopRatio = 0.0393258f;
	private int mAccountTextToTop = 0;

	/**
	 * 照相机头像和margintop的距离
	 */
	private float mAccountImageToTopRatio = 0.082397f;
	
	/**
	 * 头像高度的比例
	 */
	private float mAccountImageHeightRatio = 0.3193258f;
	private int mAccountImageToTop = 0;;

	/**
	 * 账号文字的底部马上就是介绍
	 */
	private float mAccountIntroduceToTopRatio = 0.0187266f;
	private int mAccountIntroduceToTop = 0;

	/**
	 * 照相介绍下面是已拍照片数量的说明
	 */
	private float mCameraNumbeIntroduceToTopRatio = 0.0411985f;
	private int mCameraNumbeIntroduceToTop = 0;

	/**
	 * 内边距
	 */
	private int mInnerPadding = 0;
	
	public PGLoginHomeView(Context context) {
		super(context);
		init();
	}

	public PGLoginHomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PGLoginHomeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Sums every child's measured height plus its gap to get the height the stacked layout needs,
	 * which onMeasure compares with the available height. The result is only meaningful after the
	 * children have been measured and the gap fields set.
	 */
	private int getAllMeasureHeight() {
		int totalHeight = 0;
		
		/**
		 * 注册
		 */
		int offset = mRegisterBtnToBottom;
		int height = mRegisterButton.getMeasuredHeight();
		totalHeight += offset;
		totalHeight += height;
		
		offset = mLoginBtnToBottom;
		height = mLoginButton.getMeasuredHeight();
		totalHeight += offset;
		totalHeight += height;
		
		offset = mAccountTextToTop;
		height = mAccountText.getMeasuredHeight();
		totalHeight += offset;
		totalHeight += height;
		
		offset = mAccountImageToTop;
		height = mAccountImage.getMeasuredHeight();
		totalHeight += offset;
		totalHeight += height;
		
		offset = mAccountIntroduceToTop;
		height = mAccountIntroduceText.getMeasuredHeight();
		totalHeight += offset;
		totalHeight += height;
		
		offset = mCameraNumbeIntroduceToTop;
		height = mCameraNumberIntroduceText.getMeasuredHeight();
		totalHeight += offset;
		totalHeight += height;
		
		return totalHeight;
	}
	
	private void init() {
		// Pixel padding kept on both sides of the text and image children; the buttons span the
		// full width.
		mInnerPadding = (int) getResources().getDimension(R.dimen.pg_login_home_inner_padding);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		mRegisterButton = (Button) findViewById(R.id.id_pg_login_home_register);
		mLoginButton = (Button) findViewById(R.id.id_pg_login_home_login);
		
		mAccountText = (TextView) findViewById(R.id.id_login_home_camera360_account);
		mAccountImage = (AccountImageViewAlias) findViewById(R.id.id_login_home_camera360_account_icon);
		mAccountIntroduceText = (TextView) findViewById(R.id.id_login_home_camera360_account_introduce);
		mCameraNumberIntroduceText = (TextView) findViewById(R.id.id_camera360_picture_number_introduce);
		
		// Stays 0 when the count query throws, so a failed lookup hides the text just like a count
		// of zero.
		int mCameraNumber = 0;
		try {
			mCameraNumber = SandBoxSql.getInstance().getPhotoCount();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mCameraNumberIntroduceText.setText(getResources().getString(R.string.camera360_picture_number_introduce, mCameraNumber));
		
		// INVISIBLE rather than GONE: the text is still measured, counted in getAllMeasureHeight
		// and given its slot in onLayout.
		if (mCameraNumber == 0) {
			if (mCameraNumberIntroduceText.getVisibility() != View.INVISIBLE) 
				mCameraNumberIntroduceText.setVisibility(View.INVISIBLE);
		} else {
			if (mCameraNumberIntroduceText.getVisibility() != View.VISIBLE)
				mCameraNumberIntroduceText.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Sizes are relative to this view, so the children are positioned from 0 rather than from
		// l and t.
		int totalHeight = b - t;
		int width = r - l;
		
		/**
		 * 注册
		 */
		int offset = mRegisterBtnToBottom;
		int height = mRegisterButton.getMeasuredHeight();
		// Example at height 1000: button height (int)(1000*0.082397)=82 and register gap
		// (int)(1000*0.1029962)=102, so the register button spans 816 to 898.
		int top = totalHeight - offset - height;
		int bottom = top + height;
		mRegisterButton.layout(0, top, width, bottom);
		
		// 登录按钮在注册按钮上方，两个按钮高度相同
		offset = mLoginBtnToBottom; 
		// Reuses the register button's height; with a login gap of (int)(1000*0.0299625)=29, the
		// login button spans 705 to 787 in the same example.
		top = top - offset - height;
		bottom = top + height;
		mLoginButton.layout(0, top, width, bottom);
		
		// The top children stack downward in this order: account text, introduction, image, then
		// photo-count text, each gap measured from the previous child's bottom.
		offset = mAccountTextToTop;
		top = offset;
		height = mAccountText.getMeasuredHeight();
		bottom = top + height;
		mAccountText.layout(0, top, width, bottom);
		
		offset = mAccountIntroduceToTop;
		top = bottom + offset;
		height = mAccountIntroduceText.getMeasuredHeight();
		bottom = top + height;
		mAccountIntroduceText.layout(
				mInnerPadding, top, width - mInnerPadding, bottom);
		
		offset = mAccountImageToTop;
		top = bottom + offset;
		height = mAccountImage.getMeasuredHeight();
		bottom = top + height;
		mAccountImage.layout(
				mInnerPadding, top, width - mInnerPadding, bottom);
		
		offset = mCameraNumbeIntroduceToTop;
		top = bottom + offset;
		height = mCameraNumberIntroduceText.getMeasuredHeight();
		bottom = top + height;
		mCameraNumberIntroduceText.layout(
				mInnerPadding, top, width - mInnerPadding, bottom);
	}
	
	private void measureButton(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Both buttons get the same exact height, a fixed share of the available height, and the
		// full width.
		int itemHeight = (int) (height * mBtnHeightRatio);
		
		int itemWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int itemHeightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
		
		mRegisterButton.measure(itemWidthSpec, itemHeightSpec);
		mLoginButton.measure(itemWidthSpec, itemHeightSpec);
	}
	
	private void measureAccountText(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int itemWidth = width - 2 * mInnerPadding;
		
		int itemWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
		// UNSPECIFIED lets each text take its natural height, so only the gaps can adapt when
		// space runs short.
		int itemHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		mAccountText.measure(itemWidthSpec, itemHeightSpec);
		mCameraNumberIntroduceText.measure(itemWidthSpec, itemHeightSpec);
	}
	
	private void measureAccountImage(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int itemWidth = width - 2 * mInnerPadding;
		int itemHeight = (int) (height * mAccountImageHeightRatio);

		int itemWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth - 2 * mInnerPadding, MeasureSpec.EXACTLY);
		int itemHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		mAccountImage.measure(itemWidthSpec, itemHeightSpec);
	}
	
	private void measureAccountIntroduce(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int itemWidth = width - 2 * mInnerPadding;

		int itemWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth - 2 * mInnerPadding, MeasureSpec.EXACTLY);
		int itemHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		mAccountIntroduceText.measure(itemWidthSpec, itemHeightSpec);
	}
	
	private void reComputeTheRatio(int totalHeight) {
		// Multiplies each gap ratio by SCALE_RATIO and recomputes the pixel gaps from the given
		// height; for example, 0.1029962 becomes about 0.0978464, so at height 1000 the register
		// gap drops from 102 to 97. The login gap is not touched.
		mRegisterBtnToBottomRatio = mRegisterBtnToBottomRatio * SCALE_RATIO;
		mAccountTextToTopRatio = mAccountTextToTopRatio * SCALE_RATIO;
		mAccountImageToTopRatio = mAccountImageToTopRatio * SCALE_RATIO;
		mAccountIntroduceToTopRatio = mAccountIntroduceToTopRatio * SCALE_RATIO;
		mCameraNumbeIntroduceToTopRatio = mCameraNumbeIntroduceToTopRatio * SCALE_RATIO;
		mRegisterBtnToBottom = (int) (totalHeight * mRegisterBtnToBottomRatio);
		mAccountTextToTop = (int) (totalHeight * mAccountTextToTopRatio);
		mAccountImageToTop = (int) (totalHeight * mAccountImageToTopRatio);
		mAccountIntroduceToTop = (int) (totalHeight * mAccountIntroduceToTopRatio);
		mCameraNumbeIntroduceToTop = (int) (totalHeight * mCameraNumbeIntroduceToTopRatio);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Only the spec sizes are read, whatever the spec mode, and those sizes become this view's
		// measured size.
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		measureButton(widthMeasureSpec, heightMeasureSpec);
		measureAccountText(widthMeasureSpec, heightMeasureSpec);
		measureAccountImage(widthMeasureSpec, heightMeasureSpec);
		measureAccountIntroduce(widthMeasureSpec, heightMeasureSpec);
		
		//margintop，marginbottom值乘以比例，给其他布局用的
		mLoginBtnToBottom = (int) (height * mLoginBtnToBottomRatio);
		mRegisterBtnToBottom = (int) (height * mRegisterBtnToBottomRatio);
		mAccountTextToTop = (int) (height * mAccountTextToTopRatio);
		mAccountImageToTop = (int) (height * mAccountImageToTopRatio);
		mAccountIntroduceToTop = (int) (height * mAccountIntroduceToTopRatio);
		mCameraNumbeIntroduceToTop = (int) (height * mCameraNumbeIntroduceToTopRatio);
		
		int totalHeight = getAllMeasureHeight();
		
		// Only the gaps shrink; the child heights stay fixed, so this loop ends once the heights
		// plus the gaps fall below the available height, or once the shrinking gaps are all 0.
		while (true) {
			if (totalHeight < height || mRegisterBtnToBottom + mAccountTextToTop + mAccountImageToTop
					+ mAccountIntroduceToTop + mCameraNumbeIntroduceToTop == 0) {
				Log.i("test", "xxxxallMeasureHeight=" + totalHeight + ",height=" + height);
				
				setMeasuredDimension(width, height);
				return;
			} else {
				reComputeTheRatio(height);
			}
			
			totalHeight = getAllMeasureHeight();
		}
	}

}
