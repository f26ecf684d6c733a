/*
 * Builds a top-menu entry showing a fixed title and a changeable content text, inflated from its
 * own layout into itself. The title comes from android:text in XML and setText only replaces the
 * content line. Disabling removes clickability and greys the title using the shared colours from
 * CameraTopMenuView.
 */
package com.renbenix.camera360.lib.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import mineRio.Android.Camera360.R;

public class TopMenuItemTextSwitch extends LinearLayout {

    private TextView mTitle;
    private TextView mContent;
    private Context mContext;

    public TopMenuItemTextSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public TopMenuItemTextSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TopMenuItemTextSwitch(Context context) {
        super(context);
        mContext = context;
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflating with this as root puts the title and content views directly under this
        // LinearLayout.
        View container = LayoutInflater.from(context).inflate(R.layout.top_menu_item_text_switch, this);
        mTitle = (TextView) container.findViewById(R.id.id_top_menu_item_text_switch_title);
        mContent = (TextView) container.findViewById(R.id.id_top_menu_item_text_switch_content);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
            String text = ta.getString(0);
            // The string is read before recycling, so setting the title afterwards is unaffected.
            ta.recycle();
            mTitle.setText(text);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        setClickable(enabled);
        if (mTitle != null) {
            // Only the title changes colour; the content line keeps its colour whether enabled or
            // not.
            mTitle.setTextColor(enabled ? CameraTopMenuView.mTextColorRes[1] : CameraTopMenuView.mTextColorRes[0]);
        }
    }

    /**
     * Writes the content line, not the title set from XML.
     */
    public void setText(String text) {
        mContent.setText(text);
    }

}
