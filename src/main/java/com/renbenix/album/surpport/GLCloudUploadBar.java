/*
 * Renders a GL bar with a left icon that can spin, a text label, and a right-aligned two-state
 * button that is shown and clickable only while a click listener is set. The setters swap in new
 * icon or text textures and recycle the replaced ones. onLayout computes the button rectangle,
 * which onTouch reads for the pressed look and the gesture detector reads for hit testing and
 * click dispatch. inAnim advances the icon angle once per call and tells the caller whether to
 * keep drawing. render reads the text texture directly, so setText must run before the first
 * render.
 */
package com.renbenix.album.surpport;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.renbenix.album.opengles.ButtonTexture;
import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.opengles.ResourceTexture;
import com.renbenix.album.opengles.StatusTexture;
import com.renbenix.album.opengles.StringTexture;
import com.renbenix.album.opengles.Texture;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.album.views.GLBaseView;

import java.util.HashMap;

import mineRio.Android.Camera360.R;

/**
 * 云上传设置条
 */
public class GLCloudUploadBar extends GLBaseView {

    private int mBackGroundColor;
    protected Context mContext;
    private StatusTexture mUploadEnableButton;
    private Rect mUploadEnableButtonRect;
    private GLBaseView.OnClickListener mUploadEnableButtonClickListener;
    private int mIconPadding;
    private ResourceTexture mIconLeft;
    private StringTexture mTextTexture;
    private StringTexture.StringArray mText;
    private final int mDefTextColor = Color.BLACK;
    private int mDefTextSize;
    private int mPaddingLeft, mPaddingRight, mPaddingTop, mPaddingBottom;
    private GestureDetector mGestureDetector;
    private boolean mEnableRotateAnim = false;
    /**
     * Icon rotation in degrees, advanced by inAnim and reset to 0 whenever a new icon is set.
     */
    private float mRotateAngel = 0;

    public GLCloudUploadBar(Context context, int width, int height) {
        mContext = context;
        mMeasuredWidth = width;
        mMeasuredHeight = height;
        // Pixel size used by setText(String) for the default black text.
        mDefTextSize = PGAlbumUtils.dpToPixel(mContext, 16);
        mIconPadding = PGAlbumUtils.dpToPixel(context, 11);
        // Values passed to setPadding are in dp; the conversion to pixels happens inside
        // setPadding.
        setPadding(10);

        // Both button textures share size and label and differ only in background color;
        // StatusTexture shows the darker one while the status is PRESS.
        HashMap<StatusTexture.Status, Texture> statusMap =
                new HashMap<StatusTexture.Status, Texture>();
        ButtonTexture bg1 = new ButtonTexture(PGAlbumUtils.dpToPixel(context, 60),
                PGAlbumUtils.dpToPixel(context, 30));
        bg1.setBgColor(0xFFE8CC44);
        bg1.setText(context.getString(R.string.cloud_upload_enable), Color.WHITE,
                PGAlbumUtils.dpToPixel(context, 13));
        ButtonTexture bg2 = new ButtonTexture(PGAlbumUtils.dpToPixel(context, 60),
                PGAlbumUtils.dpToPixel(context, 30));
        bg2.setBgColor(0xFFD5B620);
        bg2.setText(context.getString(R.string.cloud_upload_enable), Color.WHITE,
                PGAlbumUtils.dpToPixel(context, 13));
        statusMap.put(StatusTexture.Status.NORMAL, bg1);
        statusMap.put(StatusTexture.Status.PRESS, bg2);
        mUploadEnableButton = new StatusTexture(statusMap);
        mUploadEnableButtonRect = new Rect();

        // onDown must return true for a hit on the button so the detector keeps tracking the
        // gesture and later calls onSingleTapUp; taps outside it, or with no listener set, are not
        // consumed.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                int x = (int) e.getX();
                int y = (int) e.getY();
                if (mUploadEnableButtonClickListener != null &&
                        mUploadEnableButtonRect.contains(x, y)) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int x = (int) e.getX();
                int y = (int) e.getY();
                if (mUploadEnableButtonClickListener != null &&
                        mUploadEnableButtonRect.contains(x, y)) {
                    // The listener is always called with a null view.
                    mUploadEnableButtonClickListener.onClick(null);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Hiding only clears the listener: render then skips the button and both gesture callbacks
     * ignore it, while the rectangle keeps its last layout.
     */
    public void disUploadEnableButton() {
        mUploadEnableButtonClickListener = null;
    }

    @Override
    public int getHeight() {
        // Before layout gives a positive size, the height from the constructor or
        // setTextAndHeightWrap is used instead.
        if (super.getHeight() <= 0) {
            return mMeasuredHeight;
        }
        return super.getHeight();
    }

    @Override
    public int getWidth() {
        if (super.getWidth() <= 0) {
            return mMeasuredWidth;
        }
        return super.getWidth();
    }

    public boolean inAnim() {
        if (mEnableRotateAnim) {
            // Steps 5 degrees per frame and wraps, e.g. 355 becomes 0.
            mRotateAngel = (mRotateAngel + 5f) % 360;
            return true;
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The button sits against the right edge minus right padding and is centered vertically,
        // e.g. top 0, bar height 60, button height 30 gives a rectangle from y 15 to 45.
        int x = right - mPaddingRight;
        int x0 = x - mUploadEnableButton.getWidth();
        int y0 = top + (getHeight() - mUploadEnableButton.getHeight()) / 2;
        int y = y0 + mUploadEnableButton.getHeight();
        mUploadEnableButtonRect.set(x0, y0, x, y);
    }

    @Override
    protected boolean onTouch(MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();
        // The pressed look is handled here apart from click detection; UP and CANCEL restore
        // NORMAL wherever the finger is, so the button cannot stay pressed after a drag away.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mUploadEnableButtonRect.contains(x, y)) {
                    mUploadEnableButton.setStatus(StatusTexture.Status.PRESS);
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mUploadEnableButton.setStatus(StatusTexture.Status.NORMAL);
                invalidate();
                break;
        }
        // The detector's answer decides whether this touch is consumed.
        return mGestureDetector.onTouchEvent(e);
    }

    @Override
    public void render(GLESCanvas canvas) {
        int contentHeight = getHeight() - mPaddingBottom - mPaddingTop;
        canvas.save();
        // draw background
        canvas.fillRect(-0.5f * getWidth(), 0, 2f * getWidth(), getHeight(), mBackGroundColor);

        if (mUploadEnableButtonClickListener != null) {
            mUploadEnableButton.draw(canvas, mUploadEnableButtonRect.left,
                    mUploadEnableButtonRect.top);
        }

        // The button was drawn before this translate in layout coordinates; the icon and text that
        // follow are placed inside the padding.
        canvas.translate(mPaddingLeft, mPaddingTop);
        // Text is centered in the content height; x stays 0 without an icon and otherwise starts
        // after the icon width plus mIconPadding.
        int y = (contentHeight - mTextTexture.getHeight()) / 2;
        int x = 0;
        if (mIconLeft != null) {
            int y1 = (contentHeight - mIconLeft.getHeight()) / 2;
            x = mIconPadding + mIconLeft.getWidth();
            canvas.save();

            if (mEnableRotateAnim) {
                // Rotation pivots on the icon center: move to the center (folding in y1), rotate
                // about the z axis, move back by half the size, then draw at the origin.
                canvas.translate(mIconLeft.getWidth() / 2, y1 + mIconLeft.getHeight() / 2);
                canvas.rotate(mRotateAngel % 360f, 0, 0, 1);
                canvas.translate(-mIconLeft.getWidth() / 2, -mIconLeft.getHeight() / 2);
                mIconLeft.draw(canvas, 0, 0);
            } else {
                mIconLeft.draw(canvas, 0, y1);
            }
            canvas.restore();
        }
        mTextTexture.draw(canvas, x, y);

        canvas.restore();
    }

    public void setBackGroundColor(int color) {
        mBackGroundColor = color;
    }

    public void setIconLeft(int resId) {
        setIconLeft(resId, false);
    }

    public void setIconLeft(int resId, boolean enableRotateAnim) {
        // The old icon is recycled only after the new one is assigned, and the angle resets so the
        // new icon starts upright.
        ResourceTexture recycleIcon = mIconLeft;
        mIconLeft = new ResourceTexture(mContext, resId);
        mEnableRotateAnim = enableRotateAnim;
        mRotateAngel = 0;
        if (recycleIcon != null) {
            recycleIcon.recycle();
        }
    }

    public void setIconPadding(int padding) {
        mIconPadding = padding;
    }

    public void setPadding(int padding) {
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Padding is converted once here; changing it after setTextAndHeightWrap does not update the
     * wrapped height.
     */
    public void setPadding(int left, int right, int top, int bottom) {
        mPaddingLeft = PGAlbumUtils.dpToPixel(mContext, left);
        mPaddingRight = PGAlbumUtils.dpToPixel(mContext, right);
        mPaddingTop = PGAlbumUtils.dpToPixel(mContext, top);
        mPaddingBottom = PGAlbumUtils.dpToPixel(mContext, bottom);
    }

    public void setText(StringTexture.StringArray text) {
        // The texture is rebuilt only when the text differs, so setting equal text twice keeps the
        // existing texture and does nothing.
        boolean isEqual = mText == null && text == null;
        isEqual = isEqual || (mText != null && mText.equals(text));
        if (!isEqual) {
            StringTexture recycleTexture = mTextTexture;
            mTextTexture = StringTexture.newInstance(text);
            mText = text;

            if (recycleTexture != null) {
                recycleTexture.recycle();
            }
        }
    }

    public void setText(String text) {
        StringTexture.StringArray arr = new StringTexture.StringArray();
        arr.add(text, mDefTextSize, mDefTextColor);
        setText(arr);
    }

    public void setTextAndHeightWrap(StringTexture.StringArray text) {
        setText(text);
        if (mTextTexture != null) {
            // Wrapped height is text height plus both vertical paddings, e.g. 40 px text with 10
            // dp padding at density 2 gives 40 + 20 + 20 = 80; getHeight uses it only while the
            // laid-out height is not positive.
            mMeasuredHeight = mTextTexture.getHeight() + mPaddingTop + mPaddingBottom;
        }
    }

    public void setTextAndHeightWrap(String text) {
        setText(text);
        if (mTextTexture != null) {
            mMeasuredHeight = mTextTexture.getHeight() + mPaddingTop + mPaddingBottom;
        }
    }

    /**
     * Setting a listener is what makes the button visible and clickable.
     */
    public void showUploadEnableButton(GLBaseView.OnClickListener onClickListener) {
        mUploadEnableButtonClickListener = onClickListener;
    }
}
