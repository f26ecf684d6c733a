/*
 * Builds a top-menu entry with a label and a "new" tag image by inflating its own layout into
 * itself. The label can come from the standard android:text XML attribute. The getters expose both
 * child views so the menu can fill or show them. Disabling the entry makes it unclickable and
 * greys its label, using the two shared colours in CameraTopMenuView.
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

import mineRio.Android.Camera360.R;

public class TopMenuItemMore extends LinearLayout {
    
    private TextView tvTextView = null;
    
    private ImageView imgNewTagView;

    public TopMenuItemMore(Context context) {
        super(context);
        // Passing null attrs skips the XML label, so text must be set later through getTextView.
        init( context, null );
    }
    
    private void init( Context context, AttributeSet attrs ) {
        // Inflating with this as the root attaches the layout's children directly under this
        // LinearLayout, so the lookups below search the new children.
        View container = LayoutInflater.from(context).inflate(R.layout.top_menu_item_more, this);
        tvTextView = (TextView) container.findViewById(R.id.tv_top_menu_item);
        imgNewTagView = (ImageView) container.findViewById(R.id.img_top_menu_item_new);
        
        if( attrs != null ) {
            // Only android:text is read; the TypedArray is recycled right after its single value
            // is used.
            TypedArray ta = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
            String text = ta.getString(0);
            tvTextView.setText(text);
            ta.recycle();
        }
    }

    public TopMenuItemMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TopMenuItemMore(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }
    
    public ImageView getImgNewTagView() {
        return imgNewTagView;
    }
    
    public TextView getTextView() {
        return tvTextView;
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        // Only clickability and label colour change here; index 1 of the shared colour array is
        // the enabled colour and index 0 the disabled one.
        setClickable(enabled);
        // Guards against the label lookup having found nothing.
        if( tvTextView != null ) {
            tvTextView.setTextColor(enabled ? 
                    CameraTopMenuView.mTextColorRes[1] : CameraTopMenuView.mTextColorRes[0] );
        }
    }

}
