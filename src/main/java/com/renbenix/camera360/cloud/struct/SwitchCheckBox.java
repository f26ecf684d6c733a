/*
 * Draws an ON/OFF switch as a strip three half-widths long, made of an ON panel, a grey knob and
 * an OFF panel, and shifts the strip left by half the view's width when the switch is off. Touches
 * go to a GestureDetector whose onShowPress toggles the state, and setOn and setOff call
 * invalidate so that onDraw repaints at the new offset.
 */
package com.renbenix.camera360.cloud.struct;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwitchCheckBox extends View {
	
	private final String strON = "ON";
	private final String strOFF = "OFF";
	
	private float fPoint = 0;
	private boolean bStatus = false;
	
	private GestureDetector mGestureDetector;	//手势识别
	
	public SwitchCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setLongClickable(true);
		mGestureDetector = new GestureDetector( new LearnGestureListener());
	}

	private void drawBox(Canvas canvas, float _fMargin) {	
		// With W as half the width and m as the margin, ON spans [-m, W-m], the knob spans [W-m-4,
		// 2W-m+4] and OFF spans [2W-m, 3W-m]. For a width of 200 and m = 100, ON lies off-screen
		// at [-100, 0], the knob covers [-4, 104] and OFF fills [100, 200].
		float _f = -_fMargin;
		Paint _paint = new Paint();
		_paint.setAntiAlias(true);
		
		int _nWidth = this.getWidth() / 2;
		int _nHeight = this.getHeight() / 2;
		// The text baseline sits at 0.7 of the height, and the text size is half the height.
		int _nTextPointY = this.getHeight() / 2 + this.getHeight() / 5;
		
		// ON
		_paint.setColor(Color.rgb(51, 51, 238));
		canvas.drawRoundRect(new RectF(_f, 0, _f + _nWidth, this.getHeight()),
				4, 4, _paint);
		// OFF
		_paint.setColor(Color.rgb(51, 51, 51));
		canvas.drawRoundRect(new RectF(_f + _nWidth * 2, 0, _f + _nWidth * 3,
				this.getHeight()), 4, 4, _paint);
		// Button
		_paint.setColor(Color.rgb(102, 102, 102));
		canvas.drawRoundRect(
				new RectF(_f + _nWidth - 4, 0, _f + _nWidth * 2 + 4,
						this.getHeight()), 0, 0, _paint);
		
		_paint.setColor(Color.rgb(255, 255, 255));
		_paint.setTextSize(_nHeight);
		Rect _bounds = new Rect();
		_paint.getTextBounds(strON, 0, strON.length(), _bounds);
		// Each label is centred horizontally within its own half-width panel.
		canvas.drawText(strON,
				_f + (_nWidth - _bounds.width()) / 2, _nTextPointY, _paint);
		_paint.getTextBounds(strOFF, 0, strOFF.length(), _bounds);
		canvas.drawText(strOFF,
				_f + _nWidth * 2 + (_nWidth - _bounds.width()) / 2,
				_nTextPointY, _paint);
	}
	
	public boolean getStatus() {
		return bStatus;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if (bStatus) {
			drawBox(canvas, 0);
		} else {
			// Off shifts the strip left by half the width, hiding ON and showing the knob and OFF.
			drawBox(canvas, this.getWidth() / 2);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Toggling happens in onShowPress, which GestureDetector calls when a press stays down
		// briefly without moving.
		return mGestureDetector.onTouchEvent(event);
	}
	
	/*设置为OFF*/
	public void setOff(){
		bStatus = false;
		fPoint = this.getWidth() / 2;
		this.invalidate();
	}
	
	/*设置为ON*/
	public void setOn(){
		bStatus = true;
		fPoint = 0;
		this.invalidate();
	}
	
	private class LearnGestureListener extends GestureDetector.SimpleOnGestureListener{
		
		@Override
		public void onShowPress(MotionEvent event) {
			if(getStatus()){
				setOff();
			}else{
				setOn();
			}
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Reports scrolls as handled.
			return true;
		}
			
	}
	
}
