/*
 * Holds one photo for the free-form puzzle together with the Matrix that places it on the view,
 * and checks gestures against that placement. initData sets the starting scale, rotation and
 * offset and derives the allowed scale range. postScale and postTranslate try each change on a
 * copy of the matrix and apply it only if the copy passes checkScaleValid or checkBoundsValid.
 * Drawing, hit testing and the corner and distance helpers all map the picture's untransformed
 * width-by-height rectangle through that same matrix, and several of them reuse one scratch Path
 * field.
 */
package com.renbenix.camera360.puzzle.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.FloatMath;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.Util;

public class FreePuzzleBitmapDrawable {
	/**
	 * Maps picture pixel coordinates to view coordinates; it is public, and
	 * FreePuzzleRotateDrawable.isContain reads it directly.
	 */
	public Matrix matrix = new Matrix();
	// 图片原始大小 未经过变化
	float width;
	float height;
	int priority;

	/**
	 * Defaults that stay in force until initData replaces them with a range relative to the
	 * initial scale.
	 */
	float minScale = 0.2f;
	float maxScale = 2.0f;
	Bitmap mPicture;
	/**
	 * Scratch path shared by checkBoundsValid, checkScaleValid and isContain, each of which resets
	 * it before use.
	 */
	private Path path = new Path();
	/**
	 * Cached results of getMaxDistance and getMinDistance, where 0 means not yet computed.
	 */
	private float maxDistance,minDistance;
	/**
	 * @param picture 图片
	 * @param priority 
	 */
	public FreePuzzleBitmapDrawable(Bitmap picture,int priority) {
		this.mPicture = picture;
		this.priority=priority;
		width = picture.getWidth();
		height = picture.getHeight();
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public int getPriority() {
		return priority;
	}

	/** 配置图片的matrix  
	 * 
	 * @param dx x方向偏移量
	 * @param dy y方向偏移量
	 * @param degrees 旋转角度
	 * @param scale 初始缩放比例
	 */
	public void initData(float dx, float dy, float degrees, float scale) {
		// setScale discards any earlier transform, so initData rebuilds the placement from
		// scratch. The rotation pivot is the bottom-left corner after scaling (height 300 at scale
		// 0.5 pivots at (0,150)), so that corner stays put until the final translate.
		matrix.setScale(scale, scale);
		float[] bottemLeft=new float[2];
		bottemLeft[0]=0;
		bottemLeft[1]=height;
		matrix.mapPoints(bottemLeft);
		matrix.postRotate(degrees, bottemLeft[0], bottemLeft[1]);
		matrix.postTranslate(dx, dy);
		// Example: an initial scale of 0.5 allows scales from about 0.167 to 4. getMaxDistance and
		// getMinDistance cache values built from these limits, so they give the new range only if
		// first called after initData.
		minScale=scale/3;
		maxScale=scale*8.0f;
	}

	public float getScale(Matrix matrix) {
		float[] matrixValues = new float[9];
		matrix.getValues(matrixValues);
		// For a uniformly scaled and rotated matrix, index 0 is s·cosθ and index 3 is s·sinθ, so
		// the root gives s whatever the rotation; scale 2 at 90° gives (0, 2), which yields 2.
		float scale = (float) Math.sqrt(Math.pow(matrixValues[0], 2)
				+ Math.pow(matrixValues[3], 2));
		return scale;
	}

	/** 本类的matrix缩放动作 
	 * @param sx
	 * @param sy
	 * @param px
	 * @param py
	 */
	public void postScale(float sx, float sy, float px, float py,int viewWidth,int viewHeight) {
		// Trial copy: the real matrix changes only if the scaled result is valid, so a rejected
		// pinch step leaves the photo exactly as it was.
		Matrix matrixtemp=new Matrix();
		matrixtemp.set(matrix);
		matrixtemp.postScale(sx, sy, px, py);
		if (checkScaleValid(matrixtemp, viewWidth, viewHeight)) {
			matrix.postScale(sx, sy, px, py);
		}
	}

	/** 本类的matrix 平移动作
	 * @param dx
	 * @param dy
	 * @param viewWidth
	 * @param viewHeight
	 */
	public void postTranslate(float dx, float dy,int viewWidth,int viewHeight) {
		// Same trial-copy pattern as postScale, but checked against bounds only, so translation is
		// not limited by the scale range.
		Matrix matrixtemp=new Matrix();
		matrixtemp.set(matrix);
		matrixtemp.postTranslate(dx, dy);
		if (checkBoundsValid(matrixtemp, viewWidth, viewHeight)) {
			matrix.postTranslate(dx, dy);
		}
	}

	/** 本类的matrix 旋转动作
	 * @param degrees
	 * @param px
	 * @param py
	 * @return
	 */
	public boolean postRotate(float degrees, float px, float py) {
		// Rotation is applied with no validity check.
		return matrix.postRotate(degrees, px, py);
	}
	/**
	 * 传进来的matrix是原始matrix经过变换后得到的。用于合法性验证
	 * @param matrixtemp
	 * @param viewWidth
	 * @param viewHeight
	 * @return
	 */
	private boolean checkBoundsValid(Matrix matrixtemp, int viewWidth,
			int viewHeight) {
		// Corners are mapped and joined in the order (0,0), (0,h), (w,h), (w,0), which gives the
		// rotated quad; its axis-aligned bounds are what gets tested.
		RectF boundRctf = new RectF(0, 0, viewWidth, viewHeight);
		
		float[] topLeft=new float[2];
		topLeft[0]=0;
		topLeft[1]=0;
		
		float[] bottemLeft=new float[2];
		bottemLeft[0]=0;
		bottemLeft[1]=height;
		
		float[] bottemRight=new float[2];
		bottemRight[0]=width;
		bottemRight[1]=0;
		
		float[] topRight=new float[2];
		topRight[0]=width;
		topRight[1]=height;
		
		matrixtemp.mapPoints(topLeft);
		matrixtemp.mapPoints(bottemLeft);
		matrixtemp.mapPoints(bottemRight);
		matrixtemp.mapPoints(topRight);
		path.reset();
		path.moveTo(topLeft[0], topLeft[1]);
		path.lineTo(bottemLeft[0], bottemLeft[1]);
		path.lineTo(topRight[0], topRight[1]);
		path.lineTo(bottemRight[0], bottemRight[1]);
		path.close();
		RectF pathRect=new RectF();

		path.computeBounds(pathRect, true);

		// The central fifth of the bounds (40% trimmed from each side) must overlap the view, so
		// most of the photo may leave the screen but not all of it.
		if (!isIntersectRange(boundRctf, pathRect, 0.4f)) {
			return false;
		}
		return true;
	}
	/**
	 * 检验放缩的合法性
	 * @param matrixtemp
	 * @param viewWidth
	 * @param viewHeight
	 * @return
	 */
	private boolean checkScaleValid(Matrix matrixtemp, int viewWidth,
			int viewHeight) {
		RectF boundRctf = new RectF(0, 0, viewWidth, viewHeight);
		
		float scale = getScale(matrixtemp);
		// Checked first, so an out-of-range scale is rejected before any path is built.
		if (scale < minScale || scale>maxScale) {
			return false;
		}
		
		float[] topLeft=new float[2];
		topLeft[0]=0;
		topLeft[1]=0;
		
		float[] bottemLeft=new float[2];
		bottemLeft[0]=0;
		bottemLeft[1]=height;
		
		float[] bottemRight=new float[2];
		bottemRight[0]=width;
		bottemRight[1]=0;
		
		float[] topRight=new float[2];
		topRight[0]=width;
		topRight[1]=height;
		
		matrixtemp.mapPoints(topLeft);
		matrixtemp.mapPoints(bottemLeft);
		matrixtemp.mapPoints(bottemRight);
		matrixtemp.mapPoints(topRight);
		
		path.reset();
		path.moveTo(topLeft[0], topLeft[1]);
		path.lineTo(bottemLeft[0], bottemLeft[1]);
		path.lineTo(topRight[0], topRight[1]);
		path.lineTo(bottemRight[0], bottemRight[1]);
		path.close();
		RectF pathRect=new RectF();
		path.computeBounds(pathRect, true);
		if (!isIntersectRange(boundRctf, pathRect, 0.4f)) {
			return false;
		}
		// Also rejects a zoom once the rotated bounds grow past 130% of the view in either
		// direction; in a 1080-wide view the bounds may be at most 1404 wide.
		if (pathRect.width()>boundRctf.width()*1.3f || pathRect.height()>boundRctf.height()*1.3f) {
			return false;
		}
		return true;
	}
	
	private static boolean isIntersectRange(RectF rect1,RectF rect2,float reduceRatio){
		// rect2 is trimmed on each side by reduceRatio of its size; 0.4 on a box running from 0 to
		// 100 leaves 40..60. The comparisons are strict, so edges that only touch do not count as
		// overlap.
		float offsetX=reduceRatio*rect2.width();
		float offsetY=reduceRatio*rect2.height();
		RectF res=new RectF();
		res.set(rect2.left+offsetX, rect2.top+offsetY, rect2.right-offsetX, rect2.bottom-offsetY);
		if ((rect1.left < res.right) && (res.left < rect1.right)
				&& (rect1.top < res.bottom) && (res.top < rect1.bottom)) {
			return true;
		}
		return false;
	}

	public Bitmap getPicture() {
		return mPicture;
	}

	public void setTranslate(float dx,float dy){
		// Replaces the whole matrix with a pure translation, dropping any scale and rotation.
		matrix.setTranslate(dx, dy);
	}
	
	public void drawBitmap(Canvas canvas){
		// Logs the matrix on every draw call.
		GLogger.i("FreePuzzleBitmapDrawable ", "matrix = "+matrix.toString());
		canvas.drawBitmap(mPicture, matrix, null);
	}
	
	/**绘制白色背景边框*/
	public void drawWhiteBgBitmap(Canvas canvas){
		Path path=new Path();
		// The margin is 2dp divided by the current scale, so after mapping it is about 2dp on
		// screen; 6px at scale 2 becomes 3 picture units. The quad is filled white, so when it is
		// drawn before drawBitmap only the margin shows around the photo.
		float margin=Util.dpToPixel(2)/getScale(matrix);
		float[] topLeft=new float[2];
		topLeft[0]=0-margin;
		topLeft[1]=0-margin;
		
		float[] bottemLeft=new float[2];
		bottemLeft[0]=0-margin;
		bottemLeft[1]=height+margin;
		
		float[] bottemRight=new float[2];
		bottemRight[0]=width+margin;
		bottemRight[1]=0-margin;
		
		float[] topRight=new float[2];
		topRight[0]=width+margin;
		topRight[1]=height+margin;
		
		matrix.mapPoints(topLeft);
		matrix.mapPoints(bottemLeft);
		matrix.mapPoints(bottemRight);
		matrix.mapPoints(topRight);
		path.moveTo(topLeft[0], topLeft[1]);
		path.lineTo(bottemLeft[0], bottemLeft[1]);
		path.lineTo(topRight[0], topRight[1]);
		path.lineTo(bottemRight[0], bottemRight[1]);
		path.close();
		Paint paint=new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		canvas.drawPath(path, paint);
	}
	public float[] getRightBottomPoint(){
		// Maps the picture's (width, height) corner to view coordinates;
		// FreePuzzleRotateDrawable.isContain centres its hit area on this same corner.
		float[] bottemRight=new float[2];
		bottemRight[0]=width;
		bottemRight[1]=height;
		
		matrix.mapPoints(bottemRight);
		return bottemRight;
	}
	
	public float getMaxDistance(){
		// Computed once, from whatever maxScale holds at the first call; later initData calls do
		// not refresh it. The result is half the scaled diagonal: width 400, height 300 and
		// maxScale 2 give an 800×600 rect, and corner (800,600) minus centre (400,300) gives 500.
		if (maxDistance!=0) {
			return maxDistance;
		}
		
		Matrix tempMatrix = new Matrix();
		tempMatrix.setScale(maxScale, maxScale);
		
		RectF res = new RectF(0, 0, width, height);
		tempMatrix.mapRect(res);
		
		float[] temp=new float[2];
		temp[0]=width;
		temp[1]=height;
		tempMatrix.mapPoints(temp);
		
		float x = temp[0] - res.centerX();
		float y = temp[1] - res.centerY();
		maxDistance = FloatMath.sqrt((x * x + y * y));
		return maxDistance;
	}
	public float getMinDistance(){
		// Same cached half-diagonal as getMaxDistance, built with minScale instead.
		if (minDistance!=0) {
			return minDistance;
		}
		
		Matrix tempMatrix = new Matrix();
		tempMatrix.setScale(minScale, minScale);
		
		RectF res = new RectF(0, 0, width, height);
		tempMatrix.mapRect(res);
		
		float[] temp=new float[2];
		temp[0]=width;
		temp[1]=height;
		tempMatrix.mapPoints(temp);
		
		float x = temp[0] - res.centerX();
		float y = temp[1] - res.centerY();
		minDistance = FloatMath.sqrt((x * x + y * y));
		return minDistance;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
	public boolean isContain(float x, float y) {
		float[] topLeft=new float[2];
		topLeft[0]=0;
		topLeft[1]=0;
		
		float[] bottemLeft=new float[2];
		bottemLeft[0]=0;
		bottemLeft[1]=height;
		
		float[] bottemRight=new float[2];
		bottemRight[0]=width;
		bottemRight[1]=0;
		
		float[] topRight=new float[2];
		topRight[0]=width;
		topRight[1]=height;
		
		matrix.mapPoints(topLeft);
		matrix.mapPoints(bottemLeft);
		matrix.mapPoints(bottemRight);
		matrix.mapPoints(topRight);
		
		path.reset();
		path.moveTo(topLeft[0], topLeft[1]);
		path.lineTo(bottemLeft[0], bottemLeft[1]);
		path.lineTo(topRight[0], topRight[1]);
		path.lineTo(bottemRight[0], bottemRight[1]);
		path.close();
		RectF bounds=new RectF();
		path.computeBounds(bounds, true);
		// The clip region is the path's bounds truncated to ints, and the touch point is truncated
		// as well, so the test runs on whole pixels of the rotated quad rather than on its
		// bounding box.
		Region region=new Region();
		region.setEmpty();
		region.setPath(path, new Region((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom));
		return region.contains((int)x, (int)y);
	}

}
