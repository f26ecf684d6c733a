/*
 * Builds the button face in a new ARGB bitmap each time BasicTexture needs pixels, and recycles
 * that bitmap once it is uploaded. Each setter calls recycle(), which drops the GL texture, so the
 * next draw rebuilds the bitmap with the new colour or text.
 */
package com.renbenix.album.opengles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A button face of a fixed size: a rounded box in one colour with a centred word on it.
 */
public class ButtonTexture extends BasicTexture {
    private int mBgColor;
    private String mText;
    private int mTextColor;
    private int mTextSize;

    public ButtonTexture(int width, int height) {
        setSize(width, height);
    }

    public void setBgColor(int color) {
        mBgColor = color;
        recycle();
    }

    public void setText(String text, int color, int textSize) {
        mText = text;
        mTextColor = color;
        mTextSize = textSize;
        recycle();
    }

    @Override
    protected Bitmap onGetBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(mBgColor);
        // The corner radius is a sixth of the height, for example 12 px on a 72 px button.
        float radius = mHeight / 6f;
        canvas.drawRoundRect(new RectF(0, 0, mWidth, mHeight), radius, radius, paint);
        if (mText != null) {
            paint.setColor(mTextColor);
            paint.setTextSize(mTextSize);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Centres the text's ascent-to-descent span vertically; ascent is negative, so with
            // height 60, ascent -20 and descent 5 the baseline is (60 + 20 - 5) / 2 = 37.5.
            canvas.drawText(mText, mWidth / 2f, (mHeight - fm.ascent - fm.descent) / 2f, paint);
        }
        return bitmap;
    }

    @Override
    protected void onFreeBitmap(Bitmap bitmap) {
        // The bitmap was made by onGetBitmap for this upload alone, so nothing else holds it.
        bitmap.recycle();
    }
}
