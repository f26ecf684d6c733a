/*
 * Draws an info icon inside a GL view and reports taps on it to a click listener. Each touch event
 * goes first to a GestureDetector: a down marks the icon pressed, and a single tap clears that
 * state and fires the listener. The view also clears the pressed state itself on up or cancel.
 * Rendering picks the pressed or normal texture from that state.
 */
package com.renbenix.camera360.gallery.ui.view;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.opengles.ResourceTexture;
import com.renbenix.album.opengles.Texture;
import com.renbenix.album.views.GLBaseView;

import mineRio.Android.Camera360.R;

public class PhotoInfoIcon extends GLBaseView {

      private static final String TAG = PhotoInfoIcon.class.getSimpleName();
    private Activity    mActivity;
    private boolean     mPressed;
    private GestureDetector mGestureDetector;
    private OnClickListener mOnClickListener;
    private Texture     mIconTexture;
    private Texture     mIconPressedTexture;
    /**
     * Offset applied to both x and y when the icon is drawn; it stays 0 until setPadding is
     * called.
     */
    private int         mPadding;

    public PhotoInfoIcon(Activity activity) {
        mActivity = activity;
        mIconTexture = new ResourceTexture(activity, R.drawable.album_photo_icon_info);
        mIconPressedTexture = new ResourceTexture(activity, R.drawable.album_photo_icon_info_click);
        // Only onDown and onSingleTapUp act. Scrolls, flings and long presses return nothing
        // useful, so they never trigger a click.
        mGestureDetector = new GestureDetector(activity, new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                setPressed(true);
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                setPressed(false);
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(PhotoInfoIcon.this);
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                    float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }

    @Override
    protected boolean onTouch(MotionEvent event) {
        // The detector runs first, so a tap's click fires before the switch below clears the
        // press. The explicit reset covers drags and cancels, where no single tap is reported.
        // This method returns true for every action.
        mGestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
        }
        return true;
    }

    @Override
    public void render(GLESCanvas canvas) {
        super.render(canvas);

        //绘制icon
        if (mPressed) {
            mIconPressedTexture.draw(canvas, mPadding, mPadding);
        } else {
            mIconTexture.draw(canvas, mPadding, mPadding);
        }
    }


    /**
     * Both sizes come from the normal texture only; padding is not added.
     */
    public int getIconHeight() {
        return mIconTexture.getHeight();
    }

    public int getIconWidth() {
        return mIconTexture.getWidth();
    }

    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    public void setPadding(int padding) {
        mPadding = padding;
    }

    public void setPressed(boolean b) {
        // Skipping unchanged values avoids calling invalidate for repeated down or up events.
        if(mPressed == b) {
            return;
        }
        mPressed = b;
        invalidate();
    }

}
