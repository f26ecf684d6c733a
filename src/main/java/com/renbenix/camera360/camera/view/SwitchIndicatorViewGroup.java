/*
 * Lays out a horizontal mode indicator: a square SwitchIconView on the left, and to its right a
 * name bar image holding the centred mode name, with the bar overlapping the round icon's edge.
 * initViews creates the three children in drawing order and shows a default name; setContentStr
 * and rotateTo update them later. onMeasure computes every child size from the group's height and
 * stores the results in fields. onLayout places the children from those fields alone, so it
 * depends on onMeasure having run first.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.Camera360Lib.log.GLogger;

import mineRio.Android.Camera360.R;

public class SwitchIndicatorViewGroup extends ViewGroup {
	private static final String TAG = "SwitchIndicatorViewGroup";
	private SwitchIconView mRotateImage = null;

	private ImageView mIndicatorImage = null;
	private TextView mModeName = null;

	private int mNameBarBgId = R.drawable.bg_snap_switch_context_namebar;

    private int mSpecWidth;
    private int mSpecHeight;

    /**
     * Target sizes for the rotate icon (r), the name bar (i) and the text (t); onMeasure fills
     * them and onLayout reads them.
     */
    int rDestWidth = 0;
    int rDestHeight = 0;
    int iDestWidth = 0;
    int iDestHeight = 0;
    int tDestWidth = 0;
    int tDestHeight = 0;

    /**
     * The icon's radius, and the inset from the icon's right edge at which the bar's top and
     * bottom edges meet the circle.
     */
    float radio = 0;
    float delta = 0;

    public SwitchIndicatorViewGroup(Context context) {
		this(context, null);
	}

	public SwitchIndicatorViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews(context, attrs);
	}

	public SwitchIndicatorViewGroup(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		initViews(context, attrs);
	}

	private void initViews(Context context, AttributeSet attrs) {
		final int[] sAttrWidthHeight = new int[] { android.R.attr.id,
				android.R.attr.background, android.R.attr.layout_width,
				android.R.attr.layout_height, };

		TypedArray attrAry = context.obtainStyledAttributes(attrs,
				sAttrWidthHeight);
        // Index 3 is layout_height in the array above.
        int childHeight = attrAry.getDimensionPixelSize(3, 100);
        attrAry.recycle();

        mRotateImage = new SwitchIconView(context);
        // The icon view is a square whose side is the layout_height attribute, or without one the
        // 100 px height that onMeasure gives when unconstrained.
        mRotateImage.initImgSize(childHeight);
        ViewGroup.LayoutParams rotateLp = new LayoutParams(childHeight, childHeight);
        this.addView(mRotateImage,rotateLp);

        mIndicatorImage = new ImageView(context);
        mIndicatorImage.setImageResource(mNameBarBgId);
        mIndicatorImage.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.LayoutParams nameBarLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(mIndicatorImage,nameBarLp);

        mModeName= new TextView(context);
        mModeName.setGravity(Gravity.CENTER);
        mModeName.setTextColor(Color.WHITE);
        mModeName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        LayoutParams indicatorLp = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        addView(mModeName, indicatorLp);

        // Shows the default mode name until a caller sets another.
        setContent(R.string.str_camera_mode_easy);
	}

	private void setContent(int nameIndex) {
		String name = getResources().getString(nameIndex);

		mModeName.setText(name);
    	requestLayout();
        invalidate();
	}

	public void rotateTo(int iconId) {
		if (mRotateImage != null) {
			mRotateImage.rotateTo(iconId);
		}
	}

	public void setContentStr(String str){
		mModeName.setText(str);
		requestLayout();

		invalidate();
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The l, t, r, b arguments are ignored; children are placed only from the sizes onMeasure
        // stored.
        int rotateRight = rDestWidth;
        int rotateBottom = rDestHeight;

        // The bar starts delta/2 left of the icon's right edge, overlapping the circle. With
        // height 100, delta is about 16.9, so the bar starts at x 91 and the text at x 116.
        int indicatorLeft = (int) (rotateRight - delta/2);
        // The bar is centred vertically in the icon's height, and the text is centred within the
        // bar.
        int indicatorTop = (int) ((rDestHeight - iDestHeight)/2.0f);
        int indicatorRight = indicatorLeft + iDestWidth;
        int indicatorBottom = indicatorTop + iDestHeight;

        int childLeft = (int) (rotateRight + delta);
        int childTop = (int) (indicatorTop + (iDestHeight - tDestHeight)/2.0f);
        int childRight = childLeft + tDestWidth;
        int childBottom = childTop + tDestHeight;

        GLogger.e(TAG, String.format("%n[%d, %d, %d, %d]%n[%d, %d, %d, %d]%n[%d, %d, %d, %d]",0, 0, rotateRight, rotateBottom,
                indicatorLeft, indicatorTop, indicatorRight, indicatorBottom, childLeft, childTop, childRight, childBottom));

        mRotateImage.layout(0, 0, rotateRight, rotateBottom);
        // Children draw in the order they were added, so the bar covers the part of the icon it
        // overlaps.
        mIndicatorImage.layout(indicatorLeft, indicatorTop, indicatorRight, indicatorBottom);
        mModeName.layout(childLeft, childTop, childRight, childBottom);

    }


    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        //TODO: 这里都是之按照高度来计算的，后面全部确定之后，再细调吧
        if (heightMode == MeasureSpec.EXACTLY) {
            //Parent has told us how big to be. So be it.
            mSpecHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Parent has imposed a maximum size. We cannot grow
            //beyond this.
            mSpecHeight = Math.min(100, heightSize);
        } else {
            // An unconstrained height falls back to 100 px; AT_MOST also caps the height at 100.
            mSpecHeight = 100;
        }

        // Measure Child
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Of the children initViews adds, only the mode name is a TextView, so only it is
            // measured here from its layout params.
            if (child instanceof TextView) {
                LayoutParams lp = child.getLayoutParams();
                child.measure(MeasureSpec.makeMeasureSpec(lp.width,
                                MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(lp.height,
                                MeasureSpec.UNSPECIFIED));
            }
        }

        // Measure TextView
        tDestWidth = mModeName.getMeasuredWidth();
        tDestHeight = mModeName.getMeasuredHeight();

        // The icon is a square as tall as the group; the bar is three quarters of that height.
        rDestWidth = mSpecHeight;
        rDestHeight = mSpecHeight;

        iDestHeight = rDestHeight * 3/4;
        radio = rDestWidth / 2.0f;
        // sqrt(4r² − h²)/2 is the distance from the circle's centre to a chord of length h, so
        // delta is how far inside the right edge the bar's corners meet the circle: r 50 and h 75
        // give 50 − 33.07 = 16.93.
        delta = (float) (radio - Math.sqrt(4* radio * radio - iDestHeight*iDestHeight) / 2);

        GLogger.e(TAG, String.format("[%d, %d]%f", tDestWidth, tDestHeight, delta));
        // The bar is wide enough for the text, plus the overlap, plus 20 px of padding.
        iDestWidth = (int) (tDestWidth + delta + 20.0f);

        mRotateImage.measure(rDestWidth, rDestHeight);
        mIndicatorImage.measure(iDestWidth, iDestHeight);

        // The total width is the icon plus the bar; the bar's delta/2 overlap is not subtracted,
        // which leaves that much space past the bar's right end.
        mSpecWidth = rDestWidth + iDestWidth;
        setMeasuredDimension(mSpecWidth, mSpecHeight);
    }
}
