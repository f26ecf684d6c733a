/*
 * Settings row that works like the plain switcher but inflates a layout whose checkbox id holds a
 * CustomCheckBox. It styles the title from the SettingItem attributes and hands out its child
 * views so callers can fill in text and drive the toggle.
 */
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

public class SettingItemSwitcherCustom extends RelativeLayout {

    private ImageView mIcon;

    private TextView mSummary;

    private TextView mTitle;

    private CustomCheckBox mCheckBox;

    public SettingItemSwitcherCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SettingItemSwitcherCustom(Context context) {
        super(context);
    }

    /**
     * This is the only constructor that inflates children; after the one- or three-argument forms
     * every getter returns null.
     */
    public SettingItemSwitcherCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);
        // index 0: title text size, index 1: title color
        float titleSize = array.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                15.0f, context.getResources().getDisplayMetrics()));
        int color = array.getColor(1, Color.parseColor("#7b8085"));
        // Recycling happens once size and colour are copied out, because the TypedArray cannot be
        // used afterwards.
        array.recycle();

        View view = LayoutInflater.from(context).inflate(R.layout.layout_setting_item_switcher_custom, this);
        mTitle = (TextView) view.findViewById(R.id.title);
        // The dimension is in pixels, including the 15sp fallback converted through the display
        // metrics, so it is applied as PX rather than SP.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        mTitle.setTextColor(color);
        mIcon = (ImageView) view.findViewById(R.id.option_item_icon);

        mSummary = (TextView) view.findViewById(R.id.summary);
        // This cast needs the checkbox id in this layout to be a CustomCheckBox; any other widget
        // type throws ClassCastException here.
        mCheckBox = (CustomCheckBox) view.findViewById(R.id.checkbox);
    }

    public CustomCheckBox getCheckBox() {
        return mCheckBox;
    }

    public TextView getSummary() {
        return mSummary;
    }

    public TextView getTitle() {
        return mTitle;
    }

    public ImageView getmIcon() {
        return mIcon;
    }
}
