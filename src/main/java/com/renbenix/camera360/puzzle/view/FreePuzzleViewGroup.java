/*
 * Lays out the first child centred inside this group, at the largest size that keeps the
 * background bitmap's aspect ratio. setBgBitmapSize has to supply the bitmap size before layout;
 * each onLayout then fits that size into the group's own width and height.
 */
package com.renbenix.camera360.puzzle.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.renbenix.Camera360Lib.log.GLogger;

public class FreePuzzleViewGroup extends ViewGroup{
	
	private static final String TAG="FreePuzzleViewGroup";
	private float mBgBitmapWidth=0;
	private float mBgBitmapHeight=0;
	
	public FreePuzzleViewGroup(Context context) {
		super(context);
	}
	
	public FreePuzzleViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public FreePuzzleViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 按背景图宽高比将其缩放到 w*h 区域内（居中适配），并更新背景图尺寸
	 */
	private void reSizeFreePuzzleViewSize(int w,int h) {
		Matrix tempMatrix=new Matrix();
		RectF mTempSrc=new RectF(0, 0, mBgBitmapWidth, mBgBitmapHeight);
		RectF mTempDst=new RectF(0, 0, w, h);
		// CENTER keeps the aspect ratio, so 1000×500 fitted into 800×800 gives 800×400. The fitted
		// size overwrites the stored size but keeps the same ratio, so later layouts still fit
		// correctly.
		tempMatrix.setRectToRect(mTempSrc, mTempDst, ScaleToFit.CENTER);
		tempMatrix.mapRect(mTempSrc);
		mBgBitmapWidth=mTempSrc.width();
		mBgBitmapHeight=mTempSrc.height();
		GLogger.i(TAG, "mTempSrc = "+mTempSrc);
		GLogger.i(TAG, "mFreePuzzleViewWidth = "+mBgBitmapWidth);
		GLogger.i(TAG, "mFreePuzzleViewHeight = "+mBgBitmapHeight);
	}
	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		GLogger.i(TAG, "layout l = "+l+" t= "+t+" r = "+r+" b = "+b);
		reSizeFreePuzzleViewSize(r-l ,b-t);
		// Centring offsets: for the 800×400 example in an 800×800 group, the child gets
		// (0,200)–(800,600). Only the child at index 0 is laid out, and at least one child must
		// exist.
		int left = (int) ((r-l-mBgBitmapWidth)/2.0f);
		int top = (int) ((b-t-mBgBitmapHeight)/2.0f);
		int right = (int) (left+mBgBitmapWidth);
		int bottem = (int) (top+mBgBitmapHeight);
		GLogger.i(TAG, "new layout l = "+left+" t= "+top+" r = "+right+" b = "+bottem);
		getChildAt(0).layout(left,top, right, bottem);
	}
			
	public void setBgBitmapSize(float width,float height) {
		mBgBitmapWidth=width;
		mBgBitmapHeight=height;
	}
	
}
