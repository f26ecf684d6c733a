/*
 * Draws a clickable hexagon sized to the smaller side of the view. It has an optional icon from
 * android:src above a title from android:text, which is read as a resource id or as a literal. The
 * shape is rebuilt in onSizeChanged. The icon rect and title baseline are worked out afresh at
 * each draw from the centre that method stores.
 */
package mineRio.Android.Camera360.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renbenix.lib.util.Util;

/**
 * A hexagonal button of the home screen: a filled hexagon with an icon above a title. The icon
 * and title come from android:src and android:text in the layout. It is darker while pressed.
 */
public class HexagonView extends View {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int COLOR_NORMAL = 0xFF2B6F8E;
    private static final int COLOR_PRESSED = 0xFF173F52;

    protected Bitmap iconBitmap;
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF mIconRect = new RectF();
    /** Centre of the hexagon. */
    protected float mX;
    protected float mY;

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private String mTitle = "";
    private boolean mKeepShowPressed = false;

    public HexagonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(Util.dpToPixel(14));
        if (attrs != null) {
            // getAttributeResourceValue gives 0 when the attribute is absent or is not a resource
            // reference, so 0 means no icon.
            int icon = attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
            if (icon != 0) {
                iconBitmap = BitmapFactory.decodeResource(getResources(), icon);
            }
            int title = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
            if (title != 0) {
                mTitle = getResources().getString(title);
            } else if (attrs.getAttributeValue(ANDROID_NS, "text") != null) {
                mTitle = attrs.getAttributeValue(ANDROID_NS, "text");
            }
        }
        setContentDescription(mTitle);
        // Clickable views take the pressed state from touches, and onDraw shows that state in the
        // darker colour.
        setClickable(true);
    }

    public void setTitle(int resId) {
        mTitle = getResources().getString(resId);
        setContentDescription(mTitle);
        invalidate();
    }

    /**
     * Draws the pressed state whether or not the view is pressed.
     */
    public void keepShowPressedState(boolean keep) {
        mKeepShowPressed = keep;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mX = w / 2f;
        mY = h / 2f;
        // Vertices sit on a circle of half the smaller side, starting straight up and stepping 60
        // degrees. For a 200 by 300 view, r is 100, the centre is (100, 150), the first vertex is
        // (100, 50) and the second is about (186.6, 100).
        float r = Math.min(w, h) / 2f;
        mPath.reset();
        for (int i = 0; i < 6; i++) {
            double a = Math.PI / 3 * i - Math.PI / 2;
            float x = mX + (float) (r * Math.cos(a));
            float y = mY + (float) (r * Math.sin(a));
            if (i == 0) {
                mPath.moveTo(x, y);
            } else {
                mPath.lineTo(x, y);
            }
        }
        mPath.close();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws when the pressed state changes, since the fill colour depends on it.
        invalidate();
    }

    /**
     * Places the icon centred, a little above the middle, so the title fits below it.
     */
    protected void calcuIconRect() {
        if (iconBitmap == null) {
            return;
        }
        float w = iconBitmap.getWidth();
        float h = iconBitmap.getHeight();
        mIconRect.left = mX - w / 2;
        // Three quarters of the icon sits above the centre: an 80 px icon with mY 150 spans 90 to
        // 170.
        mIconRect.top = mY - h * 3 / 4;
        mIconRect.right = mIconRect.left + w;
        mIconRect.bottom = mIconRect.top + h;
    }

    /**
     * Baseline of the title: under the icon, or through the centre without one.
     */
    public float getCustomTitleBaseline() {
        FontMetrics fm = mTextPaint.getFontMetrics();
        if (iconBitmap == null) {
            // Without an icon the text is centred vertically. Ascent is negative, so ascent -13
            // and descent 3 put the baseline at mY + 5.
            return mY - (fm.ascent + fm.descent) / 2;
        }
        calcuIconRect();
        // Subtracting the negative ascent puts the tops of the letters just below the icon: bottom
        // 170 and ascent -13 give 183.
        return mIconRect.bottom - fm.ascent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // keepShowPressedState overrides the real pressed state.
        mFillPaint.setColor(mKeepShowPressed || isPressed() ? COLOR_PRESSED : COLOR_NORMAL);
        canvas.drawPath(mPath, mFillPaint);
        if (iconBitmap != null) {
            calcuIconRect();
            canvas.drawBitmap(iconBitmap, null, mIconRect, null);
        }
        canvas.drawText(mTitle, mX, getCustomTitleBaseline(), mTextPaint);
    }
}
