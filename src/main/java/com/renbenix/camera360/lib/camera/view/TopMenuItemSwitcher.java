/*
 * Builds a top-menu entry with a label and an on/off image, inflating its own layout into itself.
 * The checked flag is held only in this view: setChecked stores it and shows the matching image
 * from CameraTopMenuView.sOtherSettingSwitchImgRes, at index 1 for on and 0 for off. isChecked
 * returns the last value set, false at first. Disabling removes clickability, dims the switch
 * image and greys the label.
 */
package com.renbenix.camera360.lib.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbenix.lib.util.ViewUtils;

import mineRio.Android.Camera360.R;

public class TopMenuItemSwitcher extends LinearLayout {
    
    private ImageView mSwitchView;
    private TextView tvTextView = null;
    
    /**
     * Changes only through setChecked; a tap does not flip it here.
     */
    private boolean mChecked = false;

    public TopMenuItemSwitcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public TopMenuItemSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TopMenuItemSwitcher(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        // The layout is attached directly under this view, so both ids are looked up among its new
        // children.
        View container = LayoutInflater.from(context).inflate(R.layout.top_menu_item_switcher, this);
        tvTextView = (TextView) container.findViewById(R.id.tv_top_menu_item);
        mSwitchView = (ImageView) container.findViewById(R.id.img_top_menu_item);
        
        if( attrs != null ) {
            // The label comes from the standard android:text attribute; with null attrs it is left
            // empty.
            TypedArray ta = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
            String text = ta.getString(0);
            tvTextView.setText(text);
            ta.recycle();
        }
    }
    
    public ImageView getSwichView() {
        return mSwitchView;
    }
    
    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        // Maps the flag to an image index, so true picks entry 1 and false picks entry 0.
        final int src = checked ? 1 : 0;
        mSwitchView.setImageResource(CameraTopMenuView.sOtherSettingSwitchImgRes[src]);
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        setClickable(enabled);
        // The switch image is drawn fully opaque when enabled and at alpha 0x66 when disabled.
        ViewUtils.setViewAlpha(mSwitchView, enabled ? 0xFF : 0x66);
        if( tvTextView != null ) {
            tvTextView.setTextColor(enabled ? 
                    CameraTopMenuView.mTextColorRes[1] : CameraTopMenuView.mTextColorRes[0] );
        }
    }

}
