/*
 * Hexagon button for the guide that stays drawn as pressed and centres its icon and title together
 * as one block around (mX, mY).
 */
package mineRio.Android.Camera360.guide;

import android.content.Context;
import android.graphics.Paint.FontMetrics;
import android.util.AttributeSet;

import com.renbenix.lib.util.Util;

import mineRio.Android.Camera360.home.HexagonView;

public class GuideHexagonView extends HexagonView {

    public GuideHexagonView(Context context, AttributeSet attrs) {
        super(context, attrs);

        keepShowPressedState(true);
    }

    @Override
    protected void calcuIconRect() {
        // Without a bitmap the previous rectangle is left unchanged.
        if (iconBitmap == null) {
            return;
        }

        float textHeight;
        float iconWidth = iconBitmap.getWidth();
        float iconHeight = iconBitmap.getHeight();

        FontMetrics fm = mTextPaint.getFontMetrics();
        textHeight = Math.abs(fm.bottom - fm.top);

        mIconRect.left = mX - (iconWidth / 2);
        // Centres icon plus text height vertically. For example, a 60x60 icon, 20px text and mY
        // 100 give top 100 - 40 = 60 and bottom 120.
        mIconRect.top = mY - (textHeight + iconHeight) / 2;
        mIconRect.right = mX + (iconWidth / 2);
        mIconRect.bottom = mIconRect.top + iconHeight;
    }

    @Override
    public float getCustomTitleBaseline() {
        // Recomputes the rectangle first so the title baseline follows the current icon; the
        // baseline sits fm.bottom plus 15dp below the icon's bottom.
        calcuIconRect();
        FontMetrics fm = mTextPaint.getFontMetrics();
        return mIconRect.bottom + fm.bottom + Util.dpToPixel(15);
    }
}
