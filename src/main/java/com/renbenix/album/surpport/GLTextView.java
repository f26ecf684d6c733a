/*
 * Draws one line of styled text with an optional icon onto a GLES canvas, inside a fixed-size box
 * with padding and a background fill. Text and icon are held as textures, and each setter that
 * replaces one builds the new texture before recycling the old one. The sizes given to the
 * constructor act as the box size until the base view reports a positive size, and the wrap
 * setters recompute the measured height from the text texture. setText must run before render,
 * because render draws the text texture without a null check.
 */
package com.renbenix.album.surpport;

import android.content.Context;

import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.opengles.ResourceTexture;
import com.renbenix.album.opengles.StringTexture;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.album.views.GLBaseView;

public class GLTextView extends GLBaseView {
    private ResourceTexture mIcon;
    private int mIconType;
    private StringTexture mTextTexture;
    /**
     * Set in the constructor to 16 dp converted to pixels, and used as the size for every line
     * added through setText(String).
     */
    private int mDefTextSize;
    /**
     * Opaque black in ARGB, used for every line added through setText(String).
     */
    private final int mDefTextColor = 0xFF000000;
    private StringTexture.StringArray mText;
    protected Context mContext;
    private int mIconPadding;
    protected static final int ICON_TYPE_LEFT = 1;
    protected static final int ICON_TYPE_RIGHT = 2;
    private int mPaddingLeft;
    private int mPaddingRight;
    private int mPaddingTop;
    private int mPaddingBottom;
    /**
     * Stays 0 (fully transparent in ARGB) until setBackGroundColor is called.
     */
    private int mBackGroundColor;

    public GLTextView(final Context context, int measureWidth, int measureHeight) {
        mIconType = ICON_TYPE_LEFT;
        mContext = context;
        mMeasuredWidth = measureWidth;
        mMeasuredHeight = measureHeight;
        mDefTextSize = PGAlbumUtils.dpToPixel(mContext, 16);
        mIconPadding = PGAlbumUtils.dpToPixel(context, 11);
        // Runs after mContext is assigned, because setPadding converts through it, and gives 10 dp
        // on every side.
        setPadding(10);
    }

    public void setText(final String content) {
        StringTexture.StringArray text = new StringTexture.StringArray();
        text.add(content, mDefTextSize, mDefTextColor);
        setText(text);
    }

    public void setText(final StringTexture.StringArray text) {
        // True when both arrays are null, or when the current array is non-null and equals the new
        // one; a null current array with a non-null new one always counts as a change, which also
        // keeps mText.equals from running on null.
        final boolean equal = (mText != null || text == null)
                        && ((mText == null && text == null) || mText.equals(text));
        if (!equal) {
            // The old texture is recycled only after the new one is built and stored, so
            // mTextTexture never refers to a recycled texture.
            final StringTexture last = mTextTexture;
            mTextTexture = StringTexture.newInstance(text);
            mText = text;
            if (last != null) {
                last.recycle();
            }
        }
    }

    public void setPadding(final int padding) {
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Arguments are in dp and stored as pixels, which render and the wrap setters read.
     */
    public void setPadding(final int paddingLeft, final int paddingRight, final int paddingTop, final int paddingBottom) {
        mPaddingLeft = PGAlbumUtils.dpToPixel(mContext, paddingLeft);
        mPaddingRight = PGAlbumUtils.dpToPixel(mContext, paddingRight);
        mPaddingTop = PGAlbumUtils.dpToPixel(mContext, paddingTop);
        mPaddingBottom = PGAlbumUtils.dpToPixel(mContext, paddingBottom);
    }

    public void setIconRight(final int id) {
        mIconType = ICON_TYPE_RIGHT;
        setIcon(id);
    }

    public void setIconLeft(final int id) {
        mIconType = ICON_TYPE_LEFT;
        setIcon(id);
    }

    private void setIcon(final int id) {
        final ResourceTexture last = mIcon;
        mIcon = new ResourceTexture(mContext, id);
        if (last != null) {
            last.recycle();
        }
    }

    /**
     * Stored as given, in pixels, while the constructor's 11 dp default is converted.
     */
    public void setIconPadding(final int padding) {
        mIconPadding = padding;
    }

    @Override
    public int getWidth() {
        // Falls back to the constructor or wrapped size while the base view reports zero or less,
        // for example before layout.
        return super.getWidth() <= 0 ? mMeasuredWidth : super.getWidth();
    }

    @Override
    public int getHeight() {
        return super.getHeight() <= 0 ? mMeasuredHeight : super.getHeight();
    }

    public void setTextAndHeightWrap(final StringTexture.StringArray stringArray) {
        setText(stringArray);
        if (mTextTexture != null) {
            // With 10 dp padding at 2x density, top and bottom are 20 px each, so a 40 px tall
            // text texture gives a measured height of 80.
            mMeasuredHeight = mTextTexture.getHeight() + mPaddingTop + mPaddingBottom;
        }
    }

    public void setTextAndHeightWrap(final String stringArray) {
        setText(stringArray);
        if (mTextTexture != null) {
            mMeasuredHeight = mTextTexture.getHeight() + mPaddingTop + mPaddingBottom;
        }
    }

    @Override
    public void render(GLESCanvas canvas) {
        // This is the content height inside the vertical padding, and both the icon and the text
        // are centred in it.
        int areaHeight = getHeight() - mPaddingBottom - mPaddingTop;
        canvas.save();
        canvas.fillRect(-getWidth() * 0.5f, 0, getWidth() * 2f, getHeight(), mBackGroundColor);
        // After this translate, draw coordinates start at the top-left padding corner, and restore
        // below undoes it.
        canvas.translate(mPaddingLeft, mPaddingTop);

        int leftIcon = 0;
        int rightIcon = 0;
        // For example, a height of 100 px with 10 px padding on each side gives an areaHeight of
        // 80, so a 30 px tall text is drawn at y 25.
        int iconY = (areaHeight - mTextTexture.getHeight()) / 2;
        if (mIcon != null) {
            int iconHeight = areaHeight - mIcon.getHeight();
            int padding = iconHeight / 2;
            // leftIcon becomes the icon's x and rightIcon the text's x. A left icon sits at 0 and
            // pushes the text past its width plus the gap, while a right icon sits after the text
            // width plus the gap.
            if (mIconType == ICON_TYPE_LEFT) {
                rightIcon = mIcon.getWidth() + mIconPadding;
            } else {
                leftIcon = mTextTexture.getWidth() + mIconPadding;
            }
            mIcon.draw(canvas, leftIcon, padding);
        }

        mTextTexture.draw(canvas, rightIcon, iconY);
        canvas.restore();
    }

    public void setBackGroundColor(int color) {
        mBackGroundColor = color;
    }
}
