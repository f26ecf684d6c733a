/*
 * Reuses the base adapter's item view and repaints its background with the color string of each
 * HSL menu bean. The casts require every list entry to be a PGEditHSLMenuBean and the base view to
 * be a PGEditMenuItemWithValueView. Color.parseColor throws IllegalArgumentException on a string
 * it cannot parse.
 */
package us.renbenix.androidsdk.pgedit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.renbenix.camera360.ui.animhoriscroll.LinearHoriScrollView;

import us.renbenix.androidsdk.pgedit.bean.PGEditMenuBean;
import us.renbenix.androidsdk.pgedit.view.PGEditMenuItemWithValueView;

/**
 * 区别：此Adapter 的Item View 的背景色取自菜单Bean 的背景色。
 */
public class PGEditHSLHoriScrollItemAdapter extends PGEditBaseHoriScrollItemAdapter {

    @Override
    public View initView(LinearHoriScrollView linearHoriScrollView, Context context, int pos) {
        PGEditMenuItemWithValueView itemView = (PGEditMenuItemWithValueView) super.initView(linearHoriScrollView, context, pos);

        // 设置item 的背景色
        itemView.setItemBg(Color.parseColor(((PGEditMenuBean.PGEditHSLMenuBean) mList.get(pos)).getBackgroundColor()));

        return itemView;
    }
}
