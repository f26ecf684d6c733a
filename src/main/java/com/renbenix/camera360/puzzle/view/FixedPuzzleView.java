/*
 * Shows a set of photos inside the cells of a fixed template, optionally framed by a tiled border,
 * scaled to fit the padded view, and lets the user edit the layout by touch. setPuzzlePhotos must
 * run before setTemplate, which fits photo i into template item i; layout then builds mDrawMatrix
 * and its inverse, which drawing and hit-testing share to map between frame-inclusive template
 * coordinates and content coordinates. onTouchEvent drives a state machine on mTouchStatus:
 * one-finger drags pan the touched photo, a pinch scales it, a tap selects it and shows a
 * mirror/rotate popup, and a long press drags a small copy that swaps photos with the cell it is
 * dropped on. save renders the same composition at template resolution into a new bitmap.
 */
package com.renbenix.camera360.puzzle.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.renbenix.camera360.puzzle.model.FixedPuzzlePhotoItem;
import com.renbenix.camera360.puzzle.model.FixedPuzzleTemplate;
import com.renbenix.camera360.puzzle.model.PuzzleFrame;
import com.renbenix.camera360.puzzle.view.PuzzlePopupLayout.ItemType;
import com.renbenix.camera360.puzzle.view.PuzzlePopupLayout.OnPuzzleItemClickListener;
import com.renbenix.lib.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import mineRio.Android.Camera360.R;

/**
 * 	路径指定的拼图框
 */
public class FixedPuzzleView extends View implements OnGestureListener,SimpleScaleGestureDetector.OnScaleGestureListener
{
	
	/**
	 * Parallel to the template's photo items: entry i is drawn in item i. A long-press drop swaps
	 * entries in place in the list passed to setPuzzlePhotos.
	 */
	private List<PuzzlePhotoDrawable> mPuzzlePhotos;
	
	private FixedPuzzleTemplate mFixedPuzzleTemplate;
	
	/**
	 * Border thickness on each side in template units, zero when no frame is loaded; drawing and
	 * hit-testing offset template coordinates by these values.
	 */
	private int mPuzzleFrameW=0;
	private int mPuzzleFrameH=0;
	/**
	 * Fills the whole composition behind the cells: white, or the tiled frame bitmap once a frame
	 * loads.
	 */
	private Paint mPuzzleFramePaint;
	
	/**
	 * Maps frame-inclusive template coordinates to padded content coordinates; the inverse maps
	 * touches back. Both are rebuilt together in updateDrawMatrix.
	 */
	private final Matrix mDrawMatrix;
	private final Matrix mDrawInverseMatrix;
	/**
	 * Bounds of the fitted composition as mapped by mDrawMatrix, truncated to ints; onDraw clips
	 * to it.
	 */
	private final Rect mContentRect;
	
	/**
	 * Red 3dp stroke used to outline the selected cell or the long-press drop target.
	 */
	private Paint mBoundsPaint;
	
	/**
	 * Only fed events while the state is single-pointer or tap-focus.
	 */
	private GestureDetector mSinglePointerDetector;
	
	/**
	 * Only fed events once a second finger has gone down.
	 */
	private SimpleScaleGestureDetector mScaleDetector;
	
	//当前的触摸状态
	private int mTouchStatus=TOUCH_STATUS_NONE;
	/**
	 * LONG_PRESS means a photo is being dragged to another cell; TAP_FOCUS means a photo is
	 * selected and the popup is showing, and it outlasts the gesture that set it.
	 */
	private static final int TOUCH_STATUS_NONE=-1;
	private static final int TOUCH_STATUS_SINGLE_POINTER=0;
	private static final int TOUCH_STATUS_DOUBLE_SCALE=1;
	private static final int TOUCH_STATUS_LONG_PRESS=2;
	private static final int TOUCH_STATUS_TAP_FOCUS=3;
	
	/**
	 * Photo under the current gesture's down point, or null when the touch missed every cell;
	 * cleared on each ACTION_DOWN and set by onDown.
	 */
	private PuzzlePhotoDrawable mTouchFocusDrawable;
	/**
	 * Index into both lists for mTouchFocusDrawable; -1 from ACTION_DOWN until onDown finds a
	 * cell.
	 */
	private int mTouchFocusDrawableIndex;
	/**
	 * Current drag point in template coordinates with the frame offset removed, the same space as
	 * item bounds.
	 */
	private PointF mTouchLongPressPos=new PointF();
	
	private PopupWindow mToolWindow;
	/**
	 * Popup size from dimension resources, used to centre the popup before it has been measured.
	 */
	private int mPopupWidth;
	private int mPopupHeight;
	//记录点击周期开始时已选中的图片索引
	private int mEnterTapFocusDrawableIndex=-1;
	/**
	 * Each constructor creates the final matrices and rect itself before init builds paints,
	 * detectors and the popup.
	 */
	public FixedPuzzleView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mDrawMatrix=new Matrix();
		mDrawInverseMatrix=new Matrix();
		mContentRect=new Rect();
		
		init();
	}
	
	public FixedPuzzleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mDrawMatrix=new Matrix();
		mDrawInverseMatrix=new Matrix();
		mContentRect=new Rect();
		
		init();
	}
	
	public FixedPuzzleView(Context context) {
		super(context);
		
		mDrawMatrix=new Matrix();
		mDrawInverseMatrix=new Matrix();
		mContentRect=new Rect();
		
		init();
	}

	/**
	 * Side effects run only on an actual change: entering TAP_FOCUS shows the popup over the
	 * selected cell, leaving it dismisses the popup. Entering TAP_FOCUS needs a valid
	 * mTouchFocusDrawableIndex.
	 */
	private void changeTouchStatus(int newStatus)
	{
		int oldStatus=mTouchStatus;
		mTouchStatus=newStatus;
		if(oldStatus!=newStatus)
		{
			if(newStatus==TOUCH_STATUS_TAP_FOCUS)
			{
				FixedPuzzlePhotoItem photoItem=mFixedPuzzleTemplate.getPuzzlePhotoItems().get(mTouchFocusDrawableIndex);
				RectF itemRect=photoItem.getBoundsRect();
				// Item bounds exclude the border, so the centre is shifted by the frame size into
				// the space mDrawMatrix maps from.
				PointF centerPoint=getRelateToViewTouchPoint(itemRect.centerX()+mPuzzleFrameW, itemRect.centerY()+mPuzzleFrameH);
				int[] layoutLocation=new int[2];
				getLocationInWindow(layoutLocation);
				// Adds window position and padding, then subtracts half the popup size to centre
				// it. Example: centre (200,300), window origin (0,100), no padding, popup 160x80
				// gives x=120, y=360.
				int x=new Float(centerPoint.x).intValue()+layoutLocation[0]-mPopupWidth/2+getPaddingLeft();
				int y=new Float(centerPoint.y).intValue()+layoutLocation[1]-mPopupHeight/2+getPaddingTop();
				mToolWindow.showAtLocation(this, Gravity.LEFT|Gravity.TOP,x, y);
			}
			if(oldStatus==TOUCH_STATUS_TAP_FOCUS)
			{
				mToolWindow.dismiss();
			}
		}
	}
	
	/**
	 * Sizes are zeroed first, so a null frame, null stream or failed read leaves no border and no
	 * shader.
	 */
	public void setPuzzleFrame(PuzzleFrame frame)
	{
		int oldFrameW=mPuzzleFrameW;
		int oldFrameH=mPuzzleFrameH;
		mPuzzleFrameW=0;
		mPuzzleFrameH=0;
		mPuzzleFramePaint.setShader(null);
		
		if(frame!=null)
		{
			InputStream frameIS=null;
			try {
				frameIS=frame.getFrameInputStream();
				if(frameIS!=null)
				{
					// REPEAT on both axes lets the frame image tile over the whole outer
					// rectangle; cells drawn later cover their own areas.
					BitmapShader bShader=new BitmapShader(BitmapFactory.decodeStream(frameIS), TileMode.REPEAT, TileMode.REPEAT);
					
					mPuzzleFramePaint.setShader(bShader);
					
					// Set only after the shader is in place, so an IOException leaves the border
					// size at zero.
					mPuzzleFrameW=frame.getFrameWidth();
					mPuzzleFrameH=frame.getFrameHeight();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(frameIS!=null)
				{
					try {
						frameIS.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// A new border size changes the fitted matrix, which onLayout recomputes; a redraw is
		// posted either way.
		if(mPuzzleFrameH!=oldFrameH || mPuzzleFrameW!=oldFrameW)
			requestLayout();
		postInvalidate();
	}
	
	private void init()
	{
		mSinglePointerDetector=new GestureDetector(getContext(), this);
		mScaleDetector=new SimpleScaleGestureDetector(this);
		
		mBoundsPaint=new Paint();
		mBoundsPaint.setColor(Color.RED);
		mBoundsPaint.setAntiAlias(true);
		mBoundsPaint.setStrokeWidth(Util.dpToPixel(3));
		mBoundsPaint.setStyle(Style.STROKE);
		
		PuzzlePopupLayout toolLayout=new PuzzlePopupLayout(getContext());
		toolLayout.setOnItemClickListener(mOnPuzzleItemClickListener);
		// Not focusable and not outside-touchable, so touches outside the popup still reach this
		// view while it shows.
		mToolWindow=new PopupWindow(toolLayout.getRootView(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mToolWindow.setTouchable(true);
		mToolWindow.setFocusable(false);
		mToolWindow.setOutsideTouchable(false);
		mToolWindow.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.common_alpha));
		
		mPopupWidth=getResources().getDimensionPixelSize(R.dimen.puzzle_popup_width);
		mPopupHeight=getResources().getDimensionPixelSize(R.dimen.puzzle_popup_height);
		
		mPuzzleFramePaint =new Paint();
		mPuzzleFramePaint.setAntiAlias(true);
		mPuzzleFramePaint.setColor(Color.WHITE);
	}
	
	/**
	 * 	设置拼图模板
	 */
	public void setTemplate(FixedPuzzleTemplate template)
	{
		// Requires setPuzzlePhotos first and an equal number of template items and photos;
		// otherwise throws.
		if(mPuzzlePhotos==null
				|| template==null
				|| template.getPuzzlePhotoItems()==null || template.getPuzzlePhotoItems().size()!=mPuzzlePhotos.size())
			throw new IllegalArgumentException("puzzlePhotos not be set,or wrong template");
		
		int templateOldWidth=(mFixedPuzzleTemplate!=null)?mFixedPuzzleTemplate.getWidth():0;
		int templateOldHeight=(mFixedPuzzleTemplate!=null)?mFixedPuzzleTemplate.getHeight():0;
		
		// Passing the same template again does not refit the photos, so their pans, scales and
		// swaps survive.
		if(mFixedPuzzleTemplate!=template)
		{
			mFixedPuzzleTemplate=template;
			int srcPhotoNum=mFixedPuzzleTemplate.getPuzzlePhotoItems().size();
			for(int i=0;i<srcPhotoNum;i++)
			{
				FixedPuzzlePhotoItem puzzlePhotoItem=mFixedPuzzleTemplate.getPuzzlePhotoItems().get(i);
				
				puzzlePhotoItem.initPhotoDrawToMatch(mPuzzlePhotos.get(i));
				
			}
			
		}
		// Compared against 0x0 when there was no template, so the first template always requests
		// layout to build the matrix.
		if(mFixedPuzzleTemplate.getWidth()!=templateOldWidth
				|| mFixedPuzzleTemplate.getHeight()!=templateOldHeight)
		{
			//模板尺寸改变，重新布局
			requestLayout();
		}
		postInvalidate();
		
	}

	public void setPuzzlePhotos(List<PuzzlePhotoDrawable> mPuzzlePhotos) {
		this.mPuzzlePhotos = mPuzzlePhotos;
	}

	/**
	 * Maps the down point into template space; the first item containing it wins, so overlapping
	 * cells favour the lower index.
	 */
	private boolean findTouchFocusPhoto(MotionEvent e)
	{
		PointF touchPoint=getRelateToTemplateTouchPoint(e);
		mTouchFocusDrawable=null;
		int srcPhotoNum=mFixedPuzzleTemplate.getPuzzlePhotoItems().size();
		for(int i=0;i<srcPhotoNum;i++)
		{
			FixedPuzzlePhotoItem puzzlePhotoItem=mFixedPuzzleTemplate.getPuzzlePhotoItems().get(i);
			if(puzzlePhotoItem.contains(touchPoint))
			{
				mTouchFocusDrawable=mPuzzlePhotos.get(i);
				mTouchFocusDrawableIndex=i;
				break;
			}
		}
		
		return (mTouchFocusDrawable!=null);
		
	}
	
	/**
	 * Fits the frame-inclusive template into the content area, keeping aspect ratio and centring.
	 * Example: 600x800 template with a 20 border is 640x840; content 320x840 gives scale 0.5,
	 * mapped height 420 and top offset (840-420)/2=210.
	 */
	private void updateDrawMatrix()
	{
		if(mFixedPuzzleTemplate==null)
			return;
		
		int contentWidth=getWidth()-getPaddingLeft()-getPaddingRight();
		int contentHeight=getHeight()-getPaddingTop()-getPaddingBottom();
		
		int templateWidth=mFixedPuzzleTemplate.getWidth();
		int templateHeight=mFixedPuzzleTemplate.getHeight();
		
		templateWidth+=2*mPuzzleFrameW;
		templateHeight+=2*mPuzzleFrameH;
		
		mDrawMatrix.reset();
		RectF src=new RectF(0, 0, templateWidth, templateHeight);
		RectF dst=new RectF(0,0,contentWidth,contentHeight);
		
		mDrawMatrix.setRectToRect(src, dst, ScaleToFit.CENTER);
		
		//内容区域
		mDrawMatrix.mapRect(src);
		mContentRect.set(new Float(src.left).intValue(), new Float(src.top).intValue(), new Float(src.right).intValue(), new Float(src.bottom).intValue());
		mDrawMatrix.invert(mDrawInverseMatrix);
	}
	
	/**
	 * 	将视图上的点转换到拼图模板坐标系
	 */
	private PointF getRelateToTemplateTouchPoint(float x,float y)
	{
		float[] tmpXY=new float[] {x,y};
		
		mDrawInverseMatrix.mapPoints(tmpXY);
		
		return new PointF(tmpXY[0],tmpXY[1]);
	}
	
	/**
	 * 	获得相对拼图模板坐标系的touch点
	 */
	private PointF getRelateToTemplateTouchPoint(MotionEvent e)
	{
		// Padding is removed because the matrix maps into the area starting at the padding; after
		// inverting, the frame offset is removed so the point matches item bounds.
		float[] tmpXY=new float[] {e.getX()-getPaddingLeft(),e.getY()-getPaddingTop()};
		
		mDrawInverseMatrix.mapPoints(tmpXY);
		
		return new PointF(tmpXY[0]-mPuzzleFrameW,tmpXY[1]-mPuzzleFrameH);
	}
	
	/**
	 * 	获取拼图在现有视图上占的位置点，相对于mDrawMatrix
	 */
	private PointF getRelateToViewTouchPoint(float x,float y)
	{
		float[] tmpXY=new float[] {x,y};
		
		mDrawMatrix.mapPoints(tmpXY);
		
		return new PointF(tmpXY[0],tmpXY[1]);
	}

	/**
	 * The matrix depends on view size, so it is rebuilt after every layout once a template exists.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		if(mFixedPuzzleTemplate!=null)
			updateDrawMatrix();
	}
	
	/**
	 * Order matters: clip, move past padding, apply the fit matrix, paint the full frame rect,
	 * then shift by the border so cells draw in template coordinates over it.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		
		canvas.clipRect(mContentRect);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		
        canvas.translate(getPaddingLeft(), getPaddingTop());
		
		canvas.concat(mDrawMatrix);
		
		if(mFixedPuzzleTemplate!=null)
			canvas.drawRect(0, 0, mFixedPuzzleTemplate.getWidth()+2*mPuzzleFrameW,
					mFixedPuzzleTemplate.getHeight()+2*mPuzzleFrameH, mPuzzleFramePaint);
		
		canvas.translate(mPuzzleFrameW, mPuzzleFrameH);
		
		if(mPuzzlePhotos!=null && mFixedPuzzleTemplate!=null)
		{
			int srcPhotoNum=mFixedPuzzleTemplate.getPuzzlePhotoItems().size();
			for(int i=0;i<srcPhotoNum;i++)
			{
				FixedPuzzlePhotoItem puzzlePhotoItem=mFixedPuzzleTemplate.getPuzzlePhotoItems().get(i);
				
				PuzzlePhotoDrawable photoDrawable=mPuzzlePhotos.get(i);
				
				
				// During a drag the dragged photo's own cell is skipped here and drawn after the
				// loop; the cell under the drag point gets the outline as drop target.
				if(mTouchStatus==TOUCH_STATUS_LONG_PRESS)
				{
					if(mTouchFocusDrawable!=photoDrawable)
					{
						//某个图片框高亮，但不是选择的那幅图片
						if(puzzlePhotoItem.contains(mTouchLongPressPos))
							puzzlePhotoItem.draw(canvas, photoDrawable, mBoundsPaint);
						else
							puzzlePhotoItem.draw(canvas, photoDrawable);
					}
					
				}else if(mTouchStatus==TOUCH_STATUS_TAP_FOCUS)
				{
					if(mTouchFocusDrawable!=photoDrawable)
						puzzlePhotoItem.draw(canvas, photoDrawable);
					else
						puzzlePhotoItem.draw(canvas, photoDrawable, mBoundsPaint);
				}else
				{
					puzzlePhotoItem.draw(canvas, photoDrawable);
				}
			}
			
			// The source cell is drawn with a null drawable, then the small copy at the drag point
			// is drawn last so it sits above every cell.
			if(mTouchStatus==TOUCH_STATUS_LONG_PRESS)
			{
				FixedPuzzlePhotoItem puzzlePhotoItem=mFixedPuzzleTemplate.getPuzzlePhotoItems().get(mTouchFocusDrawableIndex);
				//绘制被拖动的图片
				puzzlePhotoItem.draw(canvas, null);
				
				// save/restore keeps any canvas changes made by drawMini from reaching the outer
				// restore.
				canvas.save();
				mTouchFocusDrawable.drawMini(canvas, mTouchLongPressPos);
				canvas.restore();
			}
		}
		
		canvas.restore();
		
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Sets the focus photo and index for every callback that follows in this gesture.
		return findTouchFocusPhoto(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/**
	 * After entering LONG_PRESS the detector is no longer fed, so later drag moves are tracked in
	 * onTouchEvent.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		
		if(mTouchFocusDrawable==null)
			return;
		
		changeTouchStatus(TOUCH_STATUS_LONG_PRESS);
		
		//初始长按图片时落点位置
		mTouchLongPressPos.set(getRelateToTemplateTouchPoint(e));
		
		ViewCompat.postInvalidateOnAnimation(this);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		if(mTouchFocusDrawable==null)
			return false;
		
		// Distances are previous minus current position, so they are negated to move the photo
		// with the finger.
		mTouchFocusDrawable.postTranslate(-distanceX, -distanceY);
		
		ViewCompat.postInvalidateOnAnimation(this);
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if(mTouchFocusDrawable==null)
			return false;
		
		// Selecting shows the popup through changeTouchStatus; onTouchEvent's UP handling may
		// immediately deselect when the same photo was already selected.
		changeTouchStatus(TOUCH_STATUS_TAP_FOCUS);
		
		ViewCompat.postInvalidateOnAnimation(this);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are ignored until both template and photos are set, which keeps the index
		// lookups below in range.
		if(mFixedPuzzleTemplate==null || mFixedPuzzleTemplate.getPuzzlePhotoItems()==null || mPuzzlePhotos==null)
			return false;
		
		int preStatus=mTouchStatus;
		//之前是否处于单指操作状态
		boolean preIsSingleTouch=(preStatus==TOUCH_STATUS_SINGLE_POINTER)||(preStatus==TOUCH_STATUS_TAP_FOCUS);
		
		final int action=event.getActionMasked();
		switch(action)
		{
		case MotionEvent.ACTION_DOWN:
			// A selection from the previous tap is remembered so tapping the same photo again can
			// deselect it; the state stays TAP_FOCUS until the switch below turns it into
			// SINGLE_POINTER.
			if(TOUCH_STATUS_TAP_FOCUS==mTouchStatus)
			{
				//记录点击周期内初始的选中图片
				mEnterTapFocusDrawableIndex=mTouchFocusDrawableIndex;
			}else
			{
				mEnterTapFocusDrawableIndex=-1;
				changeTouchStatus(TOUCH_STATUS_SINGLE_POINTER);
			}
			mTouchFocusDrawable=null;
			mTouchFocusDrawableIndex=-1;
			break;
		
		// A second finger forces scaling regardless of the current state.
		case MotionEvent.ACTION_POINTER_DOWN:
			changeTouchStatus(TOUCH_STATUS_DOUBLE_SCALE);
			break;
		}
		
		switch(mTouchStatus)
		{
		case TOUCH_STATUS_DOUBLE_SCALE:
			
			mScaleDetector.onTouchEvent(event);
			
			//取消单指手势检测
			if(preIsSingleTouch)
			{
				// Feeds a cancel to the gesture detector after the scale detector has used the
				// event, so no pending long press or tap from the first finger fires mid-pinch.
				event.setAction(MotionEvent.ACTION_CANCEL);
				mSinglePointerDetector.onTouchEvent(event);
			}
			break;
		
		case TOUCH_STATUS_SINGLE_POINTER:
		case TOUCH_STATUS_TAP_FOCUS:
			
			// Leaving TAP_FOCUS dismisses the popup; a tap in this gesture can restore it through
			// onSingleTapUp.
			if(mTouchStatus!=TOUCH_STATUS_SINGLE_POINTER)
				changeTouchStatus(TOUCH_STATUS_SINGLE_POINTER);
			// Runs before the UP handling below, so onSingleTapUp has already changed the state
			// when that block reads it.
			mSinglePointerDetector.onTouchEvent(event);
			break;
		
		case TOUCH_STATUS_LONG_PRESS:
			
			// Drag moves are tracked here because the gesture detector is not fed in this state.
			if(action==MotionEvent.ACTION_MOVE)
			{
				//更新拖动位置
				mTouchLongPressPos.set(getRelateToTemplateTouchPoint(event));
				ViewCompat.postInvalidateOnAnimation(this);
			}
			
			break;
		}
		
		//长按结束时，查找触摸点所在的图片框，交换绑定的图片
		if(action==MotionEvent.ACTION_UP || action==MotionEvent.ACTION_CANCEL)
		{
			if(mTouchStatus==TOUCH_STATUS_LONG_PRESS)
			{
				// Defaults to the source cell, so a drop outside every cell causes no swap.
				int bestTouchRectIndex=mTouchFocusDrawableIndex;
				
				int srcPhotoNum=mFixedPuzzleTemplate.getPuzzlePhotoItems().size();
				for(int i=0;i<srcPhotoNum;i++)
				{
					FixedPuzzlePhotoItem puzzlePhotoItem=mFixedPuzzleTemplate.getPuzzlePhotoItems().get(i);
					if(puzzlePhotoItem.contains(mTouchLongPressPos))
					{
						bestTouchRectIndex=i;
						break;
					}
				}
				//最适合touch的区域改变
				if(bestTouchRectIndex!=mTouchFocusDrawableIndex)
				{
					// Swaps the two photos, then refits each to its new cell. Example: dragging
					// photo 0 onto cell 2 turns [p0,p1,p2] into [p2,p1,p0].
					List<FixedPuzzlePhotoItem> changePhotoItems=mFixedPuzzleTemplate.getPuzzlePhotoItems();
					PuzzlePhotoDrawable tmpChangeDrawable=mPuzzlePhotos.get(mTouchFocusDrawableIndex);
					mPuzzlePhotos.set(mTouchFocusDrawableIndex, mPuzzlePhotos.get(bestTouchRectIndex));
					mPuzzlePhotos.set(bestTouchRectIndex, tmpChangeDrawable);
					
					changePhotoItems.get(bestTouchRectIndex).initPhotoDrawToMatch(mPuzzlePhotos.get(bestTouchRectIndex));
					changePhotoItems.get(mTouchFocusDrawableIndex).initPhotoDrawToMatch(mPuzzlePhotos.get(mTouchFocusDrawableIndex));
				}
				
			}
			else if((mTouchStatus==TOUCH_STATUS_SINGLE_POINTER || mTouchStatus==TOUCH_STATUS_DOUBLE_SCALE)
					&& mTouchFocusDrawable!=null)
			{
				// After a pan or pinch, the photo is refitted to its cell.
				FixedPuzzlePhotoItem puzzleRectPhoto=mFixedPuzzleTemplate.getPuzzlePhotoItems().get(mTouchFocusDrawableIndex);
				
				puzzleRectPhoto.resetPhotoDrawToMatch(mTouchFocusDrawable,false);
			}
			
			// Every gesture ends in NONE except one that leaves a tap selection; a tap on the
			// photo that was already selected clears it.
			if(mTouchStatus!=TOUCH_STATUS_TAP_FOCUS)
				changeTouchStatus(TOUCH_STATUS_NONE);
			else
			{
				//再次点击同一图片时取消选中
				if(mEnterTapFocusDrawableIndex==mTouchFocusDrawableIndex)
				{
					changeTouchStatus(TOUCH_STATUS_NONE);
				}
			}
			
			postInvalidate();
		}
		
		return true;
	}

	/**
	 * Popup actions act on the selected photo; rotate also refits it to its cell.
	 */
	private OnPuzzleItemClickListener mOnPuzzleItemClickListener=new OnPuzzleItemClickListener() {
		
		@Override
		public void onItemClick(ItemType type) {
			switch(type)
			{
			case MIRROR:
				if(mTouchFocusDrawable!=null)
					mTouchFocusDrawable.mirror();
				break;
				
			case ROTATE:
				if(mTouchFocusDrawable!=null)
				{
					mTouchFocusDrawable.rotate();
					FixedPuzzlePhotoItem puzzlePhotoItem=mFixedPuzzleTemplate.getPuzzlePhotoItems().get(mTouchFocusDrawableIndex);
					//旋转后重新适配图片框
					puzzlePhotoItem.resetPhotoDrawToMatch(mTouchFocusDrawable,true);
				}
				break;
			}
			
			postInvalidate();
		}
	};
	
	@Override
	public void onScaleBegin() {
		
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		if(mTouchFocusDrawable==null)
			return;
		
		//缩放中心位置
		PointF scalePos=getRelateToTemplateTouchPoint(focusX, focusY);
		
		FixedPuzzlePhotoItem puzzlePhotoItem=mFixedPuzzleTemplate.getPuzzlePhotoItems().get(mTouchFocusDrawableIndex);
		
		mTouchFocusDrawable.postScale(scaleFactor, scaleFactor, scalePos.x-puzzlePhotoItem.getBoundsRect().left, scalePos.y-puzzlePhotoItem.getBoundsRect().top);
		
		ViewCompat.postInvalidateOnAnimation(this);
		
	}

	@Override
	public void onScaleEnd() {
		
	}

	/**
	 * 	清除触摸状态，强制更新 
	 */
	public void clearTouchStatus()
	{
		// Public reset; dismisses the popup when a photo was selected.
		changeTouchStatus(TOUCH_STATUS_NONE);
		postInvalidate();
	}
	
	/**
	 * 	保存拼图输出图片
	 */
	public Bitmap save()
	{
		// Returns null without a template or photos.
		if(mFixedPuzzleTemplate==null
				|| mPuzzlePhotos==null || mPuzzlePhotos.size()==0)
			return null;
		
		// Sized at template resolution plus the border on both sides, independent of the view's
		// size and matrix; no outlines or drag state are drawn.
		Bitmap bmp=Bitmap.createBitmap(mFixedPuzzleTemplate.getWidth()+2*mPuzzleFrameW, mFixedPuzzleTemplate.getHeight()+2*mPuzzleFrameH, Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(bmp);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		
		if(mFixedPuzzleTemplate!=null)
			canvas.drawRect(0, 0, mFixedPuzzleTemplate.getWidth()+2*mPuzzleFrameW, mFixedPuzzleTemplate.getHeight()+2*mPuzzleFrameH, mPuzzleFramePaint);
		
		// Shifts past the border so cells draw in template coordinates, as in onDraw.
		canvas.translate(mPuzzleFrameW, mPuzzleFrameH);
		
		int srcPhotoNum=mFixedPuzzleTemplate.getPuzzlePhotoItems().size();
		for(int i=0;i<srcPhotoNum;i++)
		{
			mFixedPuzzleTemplate.getPuzzlePhotoItems().get(i).draw(canvas, mPuzzlePhotos.get(i));
		}
		
		
		return bmp;
	}
	
}
