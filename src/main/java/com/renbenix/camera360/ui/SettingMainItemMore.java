/*
 * Settings entry row that inflates a layout holding a title, an icon, a trailing image and two
 * badge images. The title size and colour come from the SettingItem attributes with a 15sp
 * fallback. Callers get the image views through accessors and decide what each shows, for example
 * toggling a badge's visibility.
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

public class SettingMainItemMore extends RelativeLayout {

    private static final String TAG = SettingMainItemMore.class.getSimpleName();

    private TextView mTitle;

    private ImageView mNew;

    private ImageView mNewTag;

    private ImageView mIcon;

    private ImageView mImage;

    public SettingMainItemMore(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SettingMainItemMore(Context context) {
        super(context);
    }

    public SettingMainItemMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children exist only when this two-argument constructor runs, so the other two leave
        // every accessor returning null.
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);
        // index 0: title text size, index 1: title color
        float titleSize = array.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                15.0f, context.getResources().getDisplayMetrics()));
        int color = array.getColor(1, Color.parseColor("#7b8085"));
        // The array is recycled only after both values are read, since reading a recycled
        // TypedArray is not allowed.
        array.recycle();

        // With this as root and attaching on, inflate returns this row, so findViewById below
        // resolves ids inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_setting_main_item_more, this);
        mTitle = (TextView) view.findViewById(R.id.title);
        // The size is already in pixels, for example 15sp becomes 45px at a scaled density of 3,
        // so PX avoids a second scaling.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        mTitle.setTextColor(color);
        mIcon = (ImageView) view.findViewById(R.id.option_item_icon);
        mImage = (ImageView) view.findViewById(R.id.image);
        mNew = (ImageView) view.findViewById(R.id.image_new);
        mNewTag = (ImageView) view.findViewById(R.id.image_new_tag);
    }

    public ImageView getIcon() {
        return mIcon;
    }

    public ImageView getNewImage() {
        return mNew;
    }

    /**
     * This returns the view found under image_new_tag, not image_new.
     */
    public ImageView getNewImageCustom() {
        return mNewTag;
    }

    /**
     * This returns the view found under the plain image id.
     */
    public ImageView getNextImage() {
        return mImage;
    }

    public TextView getTitle() {
        return mTitle;
    }
}
