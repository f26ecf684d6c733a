/*
 * An ImageView that paints a picture count and two caption strings over its image. init loads the
 * text sizes, paddings, white paints and both captions from resources, with the count starting at
 * "0". onDraw lets ImageView draw the image first, then drawPictureNumber lays the three strings
 * out around the view's centre. setPictureNumber swaps the count and requests a redraw. onMeasure
 * picks the scale type from how the drawable's intrinsic size compares with the measured size.
 */
package com.renbenix.camera360.login.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import mineRio.Android.Camera360.R;

/**
 * @description 账号ImageView
 */
public class AccountImageView extends ImageView {

    private String mPictureNumber;

    private String mPictureNumberIntroduce1, mPictureNumberIntroduce2;

    private Paint mPictureNumberPaint;

    private Paint mPictureNumberIntroducePaint1, mPictureNumberIntroducePaint2;

    private Paint mPictureNumberBackgroundPaint;

    private float mNumberTextPadding = 0.0f;

    private float mNumberIntroducePadding = 0.0f;

    public AccountImageView(Context context) {
        super(context);
        init();
    }

    public AccountImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AccountImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Positions are derived from the view's current size and each paint's font metrics, so every
     * call re-centres the text to match the latest width, height and count.
     */
    private void drawPictureNumber(Canvas canvas) {
        int measuredWidth = getWidth();
        int measuredHeight = getHeight();
        Paint.FontMetrics fontMetrics = mPictureNumberPaint.getFontMetrics();
        float textWidth = mPictureNumberPaint.measureText(mPictureNumber);
        float textHeight = fontMetrics.descent - fontMetrics.ascent;

        // Although named Y, this value is passed as drawText's x: it centres the count
        // horizontally. For example, width 200 and textWidth 40 give (200 - 40) / 2 = 80.
        float textStartY = (1.0f * (measuredWidth - textWidth)) / 2;
        // This is the baseline y. It centres the ascent-to-descent box vertically, then adds
        // |ascent| because drawText places text by its baseline. For example, height 200, ascent
        // -30 and descent 10 give (200 - 40) / 2 + 30 = 110.
        float textStartX = (1.0f * (measuredHeight - textHeight)) / 2 + Math.abs(fontMetrics.ascent);

        canvas.drawText(mPictureNumber, textStartY, textStartX, mPictureNumberPaint);

        // Starts at the bottom of the centred count box, then adds this paint's negative ascent to
        // raise the baseline by that amount. For example, (200 + 40) / 2 = 120 and ascent -12 give
        // 108.
        float introStartY1 = (measuredHeight + textHeight) * 1.0f / 2 + mPictureNumberIntroducePaint1.getFontMetrics().ascent;
        // Places the first caption 1 px right of the count's right edge. For example, (40 + 200) /
        // 2 + 1 = 121.
        float introStartX1 = 1.0f + (1.0f * (textWidth + measuredWidth)) / 2;

        canvas.drawText(mPictureNumberIntroduce1, introStartX1, introStartY1, mPictureNumberIntroducePaint1);

        // This is the count's text height plus mNumberTextPadding above and below, forming a
        // padded block centred on the view.
        float needHeight = textHeight + mNumberTextPadding * 2;


        float startY = (1.0f * (measuredHeight - needHeight)) / 2;
        Paint.FontMetrics introduceFontMetrics = mPictureNumberIntroducePaint2.getFontMetrics();
        float needWidth = mPictureNumberIntroducePaint2.measureText(mPictureNumberIntroduce2);
        float startX = (1.0f * (measuredWidth - needWidth)) / 2;

        // The descent terms cancel, so the baseline is startY + needHeight +
        // mNumberIntroducePadding - ascent. That puts the top of the second caption
        // mNumberIntroducePadding below the padded block, horizontally centred.
        float introStartY2 = startY + needHeight + mNumberIntroducePadding + introduceFontMetrics.descent - introduceFontMetrics.ascent - introduceFontMetrics.descent;
        canvas.drawText(mPictureNumberIntroduce2, startX, introStartY2, mPictureNumberIntroducePaint2);
    }

    private void init() {
        Resources resources = getResources();
        // getDimensionPixelSize rounds to whole pixels, while the paddings below use getDimension
        // and stay fractional.
        float picNumberTextSize = resources.getDimensionPixelSize(R.dimen.pg_login_home_picture_number_text_size);
        mPictureNumber = "0";
        mPictureNumberPaint = new Paint();
        mPictureNumberPaint.setTextSize(picNumberTextSize);
        mPictureNumberPaint.setColor(0xFFFFFFFF);
        mPictureNumberBackgroundPaint = new Paint();
        mPictureNumberBackgroundPaint.setStyle(Paint.Style.FILL);
        mPictureNumberBackgroundPaint.setColor(0xFF00FFFF);
        mPictureNumberBackgroundPaint.setAntiAlias(true);

        mPictureNumberIntroduce1 = resources.getString(R.string.camera360_picture_number_introduce);
        mPictureNumberIntroduce2 = resources.getString(R.string.picture_number);
        float pictureNumberIntroduceTextSize = resources.getDimensionPixelSize(R.dimen.pg_login_home_picture_number_introduce_text_size);
        mPictureNumberIntroducePaint1 = new Paint();
        mPictureNumberIntroducePaint1.setTextSize(pictureNumberIntroduceTextSize);
        mPictureNumberIntroducePaint1.setColor(0xFFFFFFFF);

        mPictureNumberIntroducePaint2 = new Paint();
        mPictureNumberIntroducePaint2.setTextSize(pictureNumberIntroduceTextSize);
        mPictureNumberIntroducePaint2.setColor(0xFFFFFFFF);

        mNumberTextPadding = resources.getDimension(R.dimen.pg_login_home_picture_number_padding);
        mNumberIntroducePadding = resources.getDimension(R.dimen.pg_login_home_picture_introduce_padding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so that the text lands on top of it.
        super.onDraw(canvas);
        drawPictureNumber(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The choice needs the size that super has just measured, so it runs after
        // super.onMeasure.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Drawable drawable = getDrawable();
        if (drawable != null) {

            int dw = drawable.getIntrinsicWidth();
            int dh = drawable.getIntrinsicHeight();

            int vw = getMeasuredWidth();
            int vh = getMeasuredHeight();

            // If the drawable is larger than the view on either axis, FIT_XY stretches it to the
            // view and ignores its aspect ratio. Otherwise CENTER shows it unscaled at its
            // intrinsic size. A drawable with no intrinsic size reports -1 and so falls into
            // CENTER.
            if (dw > vw || dh > vh) {
                setScaleType(ScaleType.FIT_XY);
            } else {
                setScaleType(ScaleType.CENTER);
            }
        }
    }

    public void setPictureNumber(String pictureNumber) {
        mPictureNumber = pictureNumber;
        // Only a redraw is requested. The view is not re-measured, so a longer count is laid out
        // against the current width and height.
        invalidate();
    }

}
