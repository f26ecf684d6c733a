/*
 * Draws a small handle icon scaled to 24dp and decides whether a touch falls on it, using the
 * photo's own matrix. initData must run after mPicture is assigned in order to derive mScale, and
 * setInitScale then applies that scale. isContain tests a square around the photo's (width,
 * height) corner rather than using this class's own matrix.
 */
package com.renbenix.camera360.puzzle.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import com.renbenix.album.utils.PGAlbumUtils;

public class FreePuzzleRotateDrawable {
	
	public Matrix matrix = new Matrix();
	private int mWidth,mHeight;
	boolean isNeedDraw=false;
	Bitmap mPicture;
	
	/**
	 * 缩放比缩放控件
	 */
	private float mScale;
	
	public void setInitScale(float px,float py) {
		// mScale stays 0 until initData runs, so without that call this does nothing. setTranslate
		// replaces the whole matrix, so any scaling applied here is lost if setTranslate is called
		// afterwards.
		if (mScale!=0) {
			matrix.postScale(mScale, mScale, px, py);
		}
	}
	
	public float getScale(Matrix imatrix) {
		float[] matrixValues = new float[9];
		imatrix.getValues(matrixValues);
		float scale = (float) Math.sqrt(Math.pow(matrixValues[0], 2)
				+ Math.pow(matrixValues[3], 2));
		return scale;
	}
	
	private Path path=new Path();
	public boolean isContain(FreePuzzleBitmapDrawable drawable,float x, float y) {
		float left=drawable.getWidth();
		float bottem=drawable.getHeight();
		Matrix temp = drawable.matrix;
		
		float scale=getScale(temp);
		// The half-size of the hit square in picture units is two thirds of the icon size divided
		// by the photo's scale, with int truncation, so on screen it stays near two thirds of the
		// icon whatever the zoom. For example, mWidth 48 at scale 2 gives 24, then 16 units, which
		// is 32px.
		float right=left+2*Float.valueOf(mWidth/scale).intValue()/3;
		left=left-2*Float.valueOf(mWidth/scale).intValue()/3;
		float top=bottem-2*Float.valueOf(mWidth/scale).intValue()/3;
		bottem=bottem+2*Float.valueOf(mHeight/scale).intValue()/3;
		
		float[] topLeft=new float[2];
		topLeft[0]=left;
		topLeft[1]=top;
		
		float[] bottemLeft=new float[2];
		bottemLeft[0]=left;
		bottemLeft[1]=bottem;
		
		float[] topRight=new float[2];
		topRight[0]=right;
		topRight[1]=top;
		
		float[] bottermRight=new float[2];
		bottermRight[0]=right;
		bottermRight[1]=bottem;
		
		temp.mapPoints(topLeft);
		temp.mapPoints(bottemLeft);
		temp.mapPoints(topRight);
		temp.mapPoints(bottermRight);
		
		path.reset();
		path.moveTo(topLeft[0], topLeft[1]);
		path.lineTo(bottemLeft[0], bottemLeft[1]);
		path.lineTo(bottermRight[0], bottermRight[1]);
		path.lineTo(topRight[0], topRight[1]);
		path.close();
		
		RectF bounds=new RectF();
		path.computeBounds(bounds, true);
		Region region=new Region();
		region.setEmpty();
		// Uses the same region clipping and int truncation as FreePuzzleBitmapDrawable.isContain,
		// so the square follows the photo's rotation.
		region.setPath(path, new Region((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom));
		return region.contains((int)x, (int)y);
	}
	public FreePuzzleRotateDrawable(){
		super();
		mWidth=PGAlbumUtils.dpToPixel(24);
		mHeight=PGAlbumUtils.dpToPixel(24);
	}
	
	public void initData(){
		// Fails if mPicture is still null. For example, a 96px-wide icon with mWidth 48 gives
		// mScale 0.5.
		mScale=mWidth/(float)mPicture.getWidth();
	}
	
	public int getmWidth() {
		return mWidth;
	}
	public int getmHeight() {
		return mHeight;
	}
	
	public void setTranslate(float dx,float dy){
		matrix.setTranslate(dx, dy);
	}
	
	public void drawBitmap(Canvas canvas){
		canvas.drawBitmap(mPicture, matrix, null);
	}
}
