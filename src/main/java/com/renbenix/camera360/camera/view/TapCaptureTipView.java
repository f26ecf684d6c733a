/*
 * Draws a "tap to capture" label on a dark drawable background, centred under the top edge of the
 * tap rectangle that a PreviewRectInterface supplies, and hides itself two seconds after it is
 * switched on. onDraw fetches the rectangle through the interface on every draw, so the owner only
 * has to update its rect and invalidate. The gap and stroke are given against a 1280-unit
 * reference and scaled to the canvas width. setTouchShotOn and a delayed Handler message that sets
 * the view to GONE drive its visibility.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.renbenix.camera360.photoedit.PreviewRectInterface;

import mineRio.Android.Camera360.R;

public class TapCaptureTipView extends View {
    /**
     * Message code the Handler acts on; when it arrives the view is set to GONE.
     */
    private static final int HIDE_MSG = 1;
    private Handler mHandler;
    /**
     * Gap between the rectangle's top and the label, in reference units, divided by the scale
     * factor when drawn.
     */
    private float mDelata = 40;
    /**
     * Reference extent that is divided by the canvas width to get the scale factor.
     */
    private float mOrgHeightPix = 1280;
    private Paint mPaint = new Paint();
    private PreviewRectInterface previewRectInterface = null;
    private float mStrokeWidth = 4;
    private Rect textRect = null;
    private Paint textPaint = null;
    private Rect backPadding = null;

    public TapCaptureTipView(Context context) {
        super(context);
        // A Handler built without a Looper argument binds to the thread running the constructor,
        // so the delayed hide runs on that thread; each constructor builds its own because the
        // field has no initializer.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == HIDE_MSG) {
                    setVisibility(View.GONE);
                }
            }
        };
        init();
    }

    public TapCaptureTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == HIDE_MSG) {
                    setVisibility(View.GONE);
                }
            }
        };
        init();
    }

    public TapCaptureTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == HIDE_MSG) {
                    setVisibility(View.GONE);
                }
            }
        };
        init();
    }

    private void init() {
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xa0ffe049);
    }

    /**
     * Creates the text paint and the two rects on first use so later draws reuse them.
     */
    private void initRect(){
        if (textPaint == null){
            textPaint = new Paint();
        }
        if (textRect == null){
            textRect = new Rect();
        }
        if (backPadding == null){
            backPadding = new Rect();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(previewRectInterface == null){
            super.onDraw(canvas);
            return;
        }
        final Rect rect = previewRectInterface.getTouchTapRect();
        // Without a tap rectangle there is nothing to place the label against, so only the default
        // drawing happens.
        if (rect == null) {
            super.onDraw(canvas);
            return;
        }
        int top = rect.top;
        // For example, a canvas 720 wide gives factor 1280/720 ≈ 1.78, so the 40-unit gap becomes
        // about 22.5 px and the stroke of 4 becomes about 2.25 px.
        float factor = mOrgHeightPix / canvas.getWidth();
        float realStrokeWidth = mStrokeWidth / factor;
        mPaint.setStrokeWidth(realStrokeWidth);
        float y = top + mDelata / factor;

        initRect();
        float tip_snap_text_size = getContext().getResources().getDimension(R.dimen.touch_snap_tips_text_size);
        textPaint.setTextSize(tip_snap_text_size);
        String text = getContext().getResources().getString(R.string.camera_tap_to_capture);
        textPaint.getTextBounds(text,0,text.length(),textRect);

        textPaint.setColor(0xffffffff);
        textPaint.setAntiAlias(true);

        Drawable drawable = getContext().getResources().getDrawable(R.drawable.bg_circle_black);
        // The drawable's padding is added around the text bounds, so the background box holds the
        // text plus the drawable's own insets.
        drawable.getPadding(backPadding);

        float centerX = (rect.left + rect.right)/2f;

        float textWidth = textRect.right - textRect.left;
        float textHeight = textRect.bottom - textRect.top;
        float drawWidth = textWidth + (backPadding.left + backPadding.right);
        float drawHeight = textHeight + (backPadding.top + backPadding.bottom);
        drawable.setBounds((int) (centerX - drawWidth/2f),(int) y, (int) (centerX + drawWidth/2f),(int) (y + drawHeight));
        drawable.draw(canvas);
        // textRect.top is the negative distance from the baseline to the text top, so subtracting
        // it centres the text in the box: with box height 50, text height 30 and top -24, the
        // baseline is y+10+24 = y+34 and the text spans y+10 to y+40.
        canvas.drawText(text, 0, text.length(), (int) (centerX - textWidth/2f)
                ,(int) (y + (drawHeight - textHeight) /2f - textRect.top), textPaint);
    }

    public void setPreviewRectInterface(PreviewRectInterface previewRectInterface) {
        this.previewRectInterface = previewRectInterface;
    }

    /**
     * Removing any pending hide before sending a new one makes repeated calls restart the
     * two-second countdown. Switching off hides at once, and a message still pending only sets
     * GONE again.
     */
    public void setTouchShotOn(boolean on) {
        if (on) {
            mHandler.removeMessages(HIDE_MSG);
            mHandler.sendEmptyMessageDelayed(HIDE_MSG, 2 * 1000);
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }
        } else {
            setVisibility(View.GONE);
        }
    }
}
