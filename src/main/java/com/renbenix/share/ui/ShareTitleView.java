/*
 * Title bar that wires up its child views once it has been inflated from a layout. A back click
 * goes to the listener's onBackClick, and clicks on either the right text button or the right
 * image button go to onRightBtnClick. The title text can be set by resource id or by characters
 * once inflation has finished.
 */
package com.renbenix.share.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mineRio.Android.Camera360.R;

public class ShareTitleView extends RelativeLayout {
    private TextView mTitleText;
    private OnTitleViewClickListener mClickListener;

    public ShareTitleView(Context context) {
        this(context, null);
    }

    public ShareTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTitleText = (TextView) findViewById(R.id.title_text_title);
        View backBtn = findViewById(R.id.title_back_btn);
        TextView rightBtnText = (TextView) findViewById(R.id.title_right_btn);
        ImageView rightBtnImg = (ImageView) findViewById(R.id.title_right_img_btn);

        // Listeners are attached only outside the layout editor's edit mode. The back and right
        // text buttons are expected in the layout, while the image button is optional and
        // null-checked.
        if (!isInEditMode()) {
            backBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it can be set after inflation; with
                    // none set, the click is ignored.
                    if (mClickListener != null) {
                        mClickListener.onBackClick();
                    }
                }
            });

            rightBtnText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) {
                        mClickListener.onRightBtnClick();
                    }
                }
            });

            if (rightBtnImg != null) {
                rightBtnImg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mClickListener != null) {
                            mClickListener.onRightBtnClick();
                        }
                    }
                });
            }
        }
    }

    public void setOnTitleViewClickListener(OnTitleViewClickListener onClickListener) {
        this.mClickListener = onClickListener;
    }

    /**
     * Relies on mTitleText, which onFinishInflate assigns, so call this only after the view has
     * been inflated from a layout.
     */
    public void setTiTleText(int resId) {
        mTitleText.setText(resId);
    }

    public void setTiTleText(CharSequence chars) {
        mTitleText.setText(chars);
    }

    public interface OnTitleViewClickListener {
        void onBackClick();
        void onRightBtnClick();
    }
}
