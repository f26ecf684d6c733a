/*
 * Builds the horizontal strip of face-art effect items and tracks which one is selected. initView
 * inflates one item per menu bean, tints its mask and label with a color from getColor, tags the
 * view with its bean and attaches the shared click listener. The selection is held in the
 * visibility of each item's state layout. The listener treats a VISIBLE layout as already
 * selected; otherwise it selects the item and forwards the click to the item or scroll listener.
 * initView loads mask drawables through mContext, which setContext supplies, rather than through
 * its own context argument.
 */
package us.renbenix.androidsdk.pgedit.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.renbenix.camera360.camera.model.plugin.EffectColorManager;
import com.renbenix.camera360.lib.ui.ImageLoaderView;
import com.renbenix.camera360.ui.animhoriscroll.BaseHoriScrollItemAdapter;
import com.renbenix.camera360.ui.animhoriscroll.LinearHoriScrollView;

import us.renbenix.androidsdk.pgedit.PGEditTools;
import us.renbenix.androidsdk.pgedit.bean.PGEditMenuBean;

import mineRio.Android.Camera360.R;

public class PGEditFaceArtHoriScrollItemAdapter extends BaseHoriScrollItemAdapter<PGEditMenuBean> {

    private OnClickListener mOnScrollClickListener;

    // 列表点击事件
    private OnClickListener mOnItemViewClickListener;

    // 上一个选中的View
    private View mLastSelectedView;

    // 上下文
    private Context mContext;

    /**
     * Colors per position, rebuilt whenever the item count changes.
     */
    private int[] colors;
    private static final int COLOR_INT = 0xFFEBA5C6;

    /**
     * Returns the cached color for pos; a position outside the palette, such as -1, gets the fixed
     * gray 0xFFCCCCCC.
     */
    protected int getColor(int pos) {
        if (colors == null || colors.length != getCount()) {
            colors = EffectColorManager.getEffectColors(COLOR_INT, getCount());
        }
        if (pos >= 0 && pos < colors.length) {
            return colors[pos];
        }
        return 0xFFCCCCCC;
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            View layout = v.findViewById(R.id.effect_state_parent);

            // A visible state layout marks the current selection, so a repeat tap goes to the
            // scroll listener instead of selecting the item again.
            if (layout.getVisibility() == View.VISIBLE) {
                /* 再次点击已选中的item */
                if (mOnScrollClickListener != null) {
                    mOnScrollClickListener.onClick(v);
                }
            } else {
                layout.setVisibility(View.VISIBLE);

                /* 点击item */
                if (mOnItemViewClickListener != null) {
                    mOnItemViewClickListener.onClick(v);
                }

                // 设置上次点击的item隐藏状态图
                if (mLastSelectedView != null) {
                    View laView = mLastSelectedView.findViewById(R.id.effect_state_parent);
                    laView.setVisibility(View.INVISIBLE);
                }

                mLastSelectedView = v;

            }
        }
    };

    /**
     * 获取Item的点击事件
     */
    public OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    @Override
    public View initView(LinearHoriScrollView linearHoriScrollView, Context context, int pos) {
        PGEditMenuBean bean = mList.get(pos);
        View view = View.inflate(context, R.layout.layout_effect_select_item, null);

        ImageLoaderView image = (ImageLoaderView) view.findViewById(R.id.effect_image);
        image.setScaleType(ScaleType.FIT_XY);

        image.setImageDrawable(bean.getIcon());
        TextView tv = (TextView) view.findViewById(R.id.effect_text);
        ImageView maskView = (ImageView) view.findViewById(R.id.effect_mask);

        View layout = view.findViewById(R.id.effect_state_parent);
        View selectedImage = view.findViewById(R.id.effect_selected);
        // New items start unselected: with the state layout GONE, the first tap takes the
        // selecting branch of mOnClickListener.
        selectedImage.setVisibility(View.GONE);
        layout.setVisibility(View.GONE);

        int bg = getColor(pos);
        // Keeps the RGB of bg and limits the alpha bits to 0xB3, so a bg of 0xFFEBA5C6 becomes
        // 0xB3EBA5C6, about 70 percent opaque.
        maskView.setBackgroundColor(0xB3FFFFFF & bg);
        tv.setBackgroundColor(bg);
        tv.setText(bean.getName());
        // Listeners receive this view, so they can read its PGEditMenuBean back from the tag.
        view.setTag(bean);
        // The first item shows the check mask; every other item shows the scroll mask.
        if (pos == 0) {
            maskView.setImageResource(PGEditTools.getDrawable(mContext,"pg_sdk_edit_effect_check"));
        } else {
            maskView.setImageResource(PGEditTools.getDrawable(mContext,"pg_sdk_edit_effect_scroll"));
        }

        view.setOnClickListener(mOnClickListener);

        return view;

    }

    /**
     * 设置上下文
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * 设置Item的点击事件
     */
    public void setOnItemViewClickListener(OnClickListener onItemViewClickListener) {
        this.mOnItemViewClickListener = onItemViewClickListener;
    }

    /**
     * 设置滚动条中控件的点击事件
     */
    public void setOnScrollClickListener(OnClickListener onScrollClickListener) {
        this.mOnScrollClickListener = onScrollClickListener;
    }
}
