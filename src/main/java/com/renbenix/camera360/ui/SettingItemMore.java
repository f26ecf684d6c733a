package com.renbenix.camera360.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mineRio.Android.Camera360.R;

/**
 * A settings row that leads on to more: icon, title, a summary of the current value, a "new"
 * mark and an arrow. Like SettingMainItemMore it takes titleSize and titleColor from the
 * SettingItem attributes and builds its children only when inflated from XML.
 */
public class SettingItemMore extends RelativeLayout {

    private ImageView mIcon;

    private ImageView mNewIcon;

    private TextView mSummary;

    private TextView mTitle;

    public SettingItemMore(Context context) {
        super(context);
    }

    public SettingItemMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);
        // index 0: title text size, index 1: title color
        float titleSize = array.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                15.0f, context.getResources().getDisplayMetrics()));
        int color = array.getColor(1, Color.parseColor("#7b8085"));
        array.recycle();

        View view = LayoutInflater.from(context).inflate(R.layout.layout_setting_item_more, this);
        mTitle = (TextView) view.findViewById(R.id.title);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        mTitle.setTextColor(color);
        mIcon = (ImageView) view.findViewById(R.id.option_item_icon);
        mSummary = (TextView) view.findViewById(R.id.summary);
        mNewIcon = (ImageView) view.findViewById(R.id.image_new_tag);
    }

    public ImageView getIcon() {
        return mIcon;
    }

    public ImageView getNewIconCustom() {
        return mNewIcon;
    }

    public TextView getSummary() {
        return mSummary;
    }

    public TextView getTitle() {
        return mTitle;
    }

    /**
     * Enables or disables the row and every view in it, so a disabled row also looks disabled.
     */
    public void setAllItemEnable(boolean enable) {
        setEnabled(enable);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enable);
        }
    }
}
