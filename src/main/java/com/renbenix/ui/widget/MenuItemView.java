package com.renbenix.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.camera360.lib.ui.ImageLoaderView;

/**
 * A menu item of the editor's strips: an icon with its name under it, an optional divider on the
 * right and a "scroll" mark laid over the icon of the chosen item. The name turns to the selected
 * colour while the item is selected. Subclasses change the look through getLayoutResources and
 * find their own views in init.
 */
public class MenuItemView extends RelativeLayout {

    protected ImageView mIconImageView;

    protected TextView mNameTextView;

    private View mDivider;

    private ImageView mScrollView;

    public MenuItemView(Context context) {
        super(context);
        init(context);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * With no R import, R is com.renbenix.ui.widget.R, whose ids are pinned to this app's
     * resources.
     */
    protected int getLayoutResources(Context context) {
        return R.layout.menu_item;
    }

    protected void init(final Context context) {
        LayoutInflater.from(context).inflate(getLayoutResources(context), this, true);
        mIconImageView = (ImageView) findViewById(R.id.icon);
        mNameTextView = (TextView) findViewById(R.id.name);
        mDivider = findViewById(R.id.divider);
        mScrollView = (ImageView) findViewById(R.id.effect_scroll);
        if (mNameTextView != null) {
            int[][] states = {{android.R.attr.state_selected}, {}};
            int[] colors = {getResources().getColor(R.color.menu_item_text_selected),
                    getResources().getColor(R.color.menu_item_text_normal)};
            mNameTextView.setTextColor(new ColorStateList(states, colors));
        }
    }

    public void enableDivider(boolean enable) {
        if (mDivider != null) {
            mDivider.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    public void hideScrollView() {
        if (mScrollView != null) {
            mScrollView.setVisibility(View.GONE);
        }
    }

    public void setIcon(final int resId) {
        if (mIconImageView != null) {
            mIconImageView.setImageResource(resId);
        }
    }

    /**
     * Loads the icon from a uri when the layout's icon is an ImageLoaderView.
     */
    public void setIconForImageUrl(String url) {
        if (mIconImageView instanceof ImageLoaderView) {
            ((ImageLoaderView) mIconImageView).setImageUrl(url);
        }
    }

    public void setNameText(CharSequence name) {
        if (mNameTextView != null) {
            mNameTextView.setText(name);
        }
    }

    /**
     * Shows the scroll mark, drawn with the given drawable, over the icon.
     */
    public void setScrollViewDrawable(int id) {
        if (mScrollView != null) {
            mScrollView.setImageResource(id);
            mScrollView.setVisibility(View.VISIBLE);
        }
    }
}
