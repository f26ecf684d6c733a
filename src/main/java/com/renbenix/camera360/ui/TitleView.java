package com.renbenix.camera360.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mineRio.Android.Camera360.R;

/**
 * The title bar of the app's screens: a back arrow on the left, the title in the middle, and on
 * the right a text button and an image button, both hidden until shown. Unlike TextTitleView it
 * builds its own children (layout title_view), so a screen's layout only places the tag with an
 * id. Both right buttons report onRightBtnClick unless a caller gives the image button a click
 * listener of its own.
 */
public class TitleView extends RelativeLayout {

    public ImageView mTitleRightImageBtn;

    private TextView mTitleText;

    private TextView mTitleRightBtn;

    private OnTitleViewClickListener mClickListener;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A background given in the screen's layout wins over the default bar colour.
        if (getBackground() == null) {
            setBackgroundResource(R.color.title_view_bg);
        }
        LayoutInflater.from(context).inflate(R.layout.title_view, this, true);
        mTitleText = (TextView) findViewById(R.id.title_text_title);
        mTitleRightBtn = (TextView) findViewById(R.id.title_right_btn);
        mTitleRightImageBtn = (ImageView) findViewById(R.id.title_right_img_btn);

        // The listener is read at click time, so it may be set or replaced at any point.
        findViewById(R.id.title_back_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onBackClick();
                }
            }
        });
        OnClickListener right = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onRightBtnClick();
                }
            }
        };
        mTitleRightBtn.setOnClickListener(right);
        mTitleRightImageBtn.setOnClickListener(right);
    }

    public String getRightBtnText() {
        return mTitleRightBtn.getText().toString();
    }

    public void hideBackBtn() {
        findViewById(R.id.title_back_btn).setVisibility(View.GONE);
    }

    public void hideRightBtn() {
        mTitleRightBtn.setVisibility(View.GONE);
    }

    public void setOnTitleViewClickListener(OnTitleViewClickListener clickListener) {
        mClickListener = clickListener;
    }

    public void setRightBtnEnable(boolean enable) {
        mTitleRightBtn.setEnabled(enable);
    }

    public void setRightBtnText(int resId) {
        mTitleRightBtn.setText(resId);
    }

    public void setRightBtnText(CharSequence text) {
        mTitleRightBtn.setText(text);
    }

    public void setRightImageBtnRes(int resId) {
        mTitleRightImageBtn.setImageResource(resId);
    }

    public void setTiTleText(int resId) {
        mTitleText.setText(resId);
    }

    public void setTiTleText(CharSequence text) {
        mTitleText.setText(text);
    }

    public void setTitleTextColor(int color) {
        mTitleText.setTextColor(color);
    }

    /**
     * size is in pixels.
     */
    public void setTitleTextSize(int size) {
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void showRightBtn() {
        mTitleRightBtn.setVisibility(View.VISIBLE);
    }

    public void showRightImageBtn() {
        mTitleRightImageBtn.setVisibility(View.VISIBLE);
    }

    public interface OnTitleViewClickListener {
        void onBackClick();

        void onRightBtnClick();
    }
}
