/*
 * Settings row that inflates a switch layout into itself and styles its title from the SettingItem
 * attributes. It then hands the title, summary, icon and check box to callers, who set text and
 * read or change the checked state on those views directly.
 */
package com.renbenix.camera360.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mineRio.Android.Camera360.R;

public class SettingItemSwitcher extends RelativeLayout {

    private ImageView mIcon;

    private TextView mSummary;

    private TextView mTitle;

    private CheckBox mCheckBox;

    public SettingItemSwitcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SettingItemSwitcher(Context context) {
        super(context);
    }

    /**
     * Only this constructor calls initView, so a row built through the other two constructors has
     * no inflated children and every getter returns null.
     */
    public SettingItemSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);
        // index 0: title text size, index 1: title color
        float titleSize = array.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                15.0f, context.getResources().getDisplayMetrics()));
        int color = array.getColor(1, Color.parseColor("#7b8085"));
        // All attribute values are read before the array is recycled, since a recycled TypedArray
        // must not be read again.
        array.recycle();
        // Passing this as the root attaches the layout's children to the row and returns the row
        // itself, so the lookups below search only its own subtree.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_setting_item_switcher, this);
        mTitle = (TextView) view.findViewById(R.id.title);
        // getDimension already yields pixels, and the 15sp fallback is converted too (30px at a
        // scaled density of 2), so PX units keep the size from being scaled twice.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        mTitle.setTextColor(color);
        mIcon = (ImageView) view.findViewById(R.id.option_item_icon);

        mSummary = (TextView) view.findViewById(R.id.summary);
        mCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
    }

    public CheckBox getCheckBox() {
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
