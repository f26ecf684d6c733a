package us.renbenix.androidsdk.pgedit.adapter;

import android.content.Context;
import android.view.View;

import com.renbenix.camera360.ui.animhoriscroll.BaseHoriScrollItemAdapter;
import com.renbenix.camera360.ui.animhoriscroll.LinearHoriScrollView;

import us.renbenix.androidsdk.pgedit.bean.PGEditMenuBean;
import us.renbenix.androidsdk.pgedit.view.PGEditMenuItemWithValueView;

/**
 * The second-level strip of a menu: one PGEditMenuItemWithValueView per menu bean (its icon and
 * name, the bean as its tag), each at least the item width wide.
 */
public class PGEditBaseHoriScrollItemAdapter extends BaseHoriScrollItemAdapter<PGEditMenuBean> {

    private View.OnClickListener mOnItemViewClickListener;
    private int mItemWidth;

    @Override
    public View initView(LinearHoriScrollView linearHoriScrollView, Context context, int pos) {
        PGEditMenuBean bean = mList.get(pos);
        PGEditMenuItemWithValueView itemView = new PGEditMenuItemWithValueView(context);
        itemView.setIcon(bean.getIcon());
        itemView.setNameText(bean.getName());
        itemView.setMinimumWidth(mItemWidth);
        itemView.setTag(bean);
        itemView.setOnClickListener(mOnItemViewClickListener);
        return itemView;
    }

    public void setOnItemViewClickListener(View.OnClickListener listener) {
        mOnItemViewClickListener = listener;
    }

    public void setItemWidth(int itemWidth) {
        mItemWidth = itemWidth;
    }
}
