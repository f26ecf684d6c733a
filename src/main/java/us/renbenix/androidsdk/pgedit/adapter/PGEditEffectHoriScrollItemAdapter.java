package us.renbenix.androidsdk.pgedit.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.renbenix.camera360.camera.model.plugin.EffectColorManager;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.lib.ui.ImageLoaderView;
import com.renbenix.camera360.ui.animhoriscroll.BaseHoriScrollItemAdapter;
import com.renbenix.camera360.ui.animhoriscroll.LinearHoriScrollView;

import us.renbenix.androidsdk.pgedit.PGEditTools;

import mineRio.Android.Camera360.R;

/**
 * The effects of one effect type in an editor strip, in shades of the type's colour. A tap
 * chooses an effect (its state layer shows the mask drawable) and tells the item listener; a tap
 * on the chosen effect tells the scroll listener instead (the opacity slider). The effect is each
 * item's tag.
 */
public class PGEditEffectHoriScrollItemAdapter extends BaseHoriScrollItemAdapter<Effect> {

    private final LinearHoriScrollView mParentView;
    private int mColorInt;
    private int[] mColors;
    private Context mContext;
    private String mMaskResource;
    private boolean isHideFirstPosition;
    private OnClickListener mOnItemViewClickListener;
    private OnClickListener mOnScrollClickListener;
    private View mLastSelectedView;

    /**
     * @param parentView          the strip the items go in
     * @param colorInt            the effect type's colour
     * @param defaultSelectedPosition the position chosen at first, -1 for none
     */
    public PGEditEffectHoriScrollItemAdapter(LinearHoriScrollView parentView, int colorInt, int defaultSelectedPosition) {
        mParentView = parentView;
        mColorInt = colorInt;
        setSelectPosition(defaultSelectedPosition);
    }

    private int getColor(int pos) {
        if (mColors == null || mColors.length != getCount()) {
            mColors = EffectColorManager.getEffectColors(mColorInt, getCount());
        }
        if (pos >= 0 && pos < mColors.length) {
            return mColors[pos];
        }
        return 0xFFCCCCCC;
    }

    private final OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mLastSelectedView) {
                if (mOnScrollClickListener != null) {
                    mOnScrollClickListener.onClick(v);
                }
                return;
            }
            select(v);
            setSelectPosition(mParentView.getLinearContainer().indexOfChild(v));
            if (mOnItemViewClickListener != null) {
                mOnItemViewClickListener.onClick(v);
            }
        }
    };

    private void select(View v) {
        if (mLastSelectedView != null) {
            mLastSelectedView.findViewById(R.id.effect_state_parent).setVisibility(View.INVISIBLE);
        }
        v.findViewById(R.id.effect_state_parent).setVisibility(View.VISIBLE);
        mLastSelectedView = v;
    }

    @Override
    public View initView(LinearHoriScrollView linearHoriScrollView, Context context, int pos) {
        Effect effect = mList.get(pos);
        View view = View.inflate(context, R.layout.layout_effect_select_item, null);
        ImageLoaderView image = (ImageLoaderView) view.findViewById(R.id.effect_image);
        image.setScaleType(ScaleType.FIT_XY);
        image.setImageUrl(effect.getIcon());
        TextView name = (TextView) view.findViewById(R.id.effect_text);
        name.setBackgroundColor(getColor(pos));
        name.setText(effect.getName());
        ((ImageView) view.findViewById(R.id.effect_mask)).setBackgroundColor(0xB3FFFFFF & getColor(pos));
        ImageView selected = (ImageView) view.findViewById(R.id.effect_selected);
        if (mMaskResource != null) {
            selected.setImageResource(PGEditTools.getDrawable(mContext, mMaskResource));
        }
        view.findViewById(R.id.effect_state_parent).setVisibility(View.INVISIBLE);
        view.setTag(effect);
        view.setOnClickListener(mOnClickListener);
        if (pos == 0 && isHideFirstPosition) {
            view.setVisibility(View.GONE);
        }
        boolean wasSelected = mLastSelectedView != null && mLastSelectedView.getTag() instanceof Effect
                && ((Effect) mLastSelectedView.getTag()).getKey().equals(effect.getKey());
        if (pos == getSelectPosition() || wasSelected) {
            select(view);
        }
        return view;
    }

    public void setColorInt(int colorInt) {
        mColorInt = colorInt;
        mColors = null;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * The drawable (by name) that marks the chosen item.
     */
    public void setMaskResource(String maskResource) {
        mMaskResource = maskResource;
    }

    /**
     * The first effect of the type (the type's "none") is not shown.
     */
    public void hideFirstPosition() {
        isHideFirstPosition = true;
    }

    /**
     * The item chosen in an earlier strip: its effect is chosen again here.
     */
    public void setLastSelectedView(View lastSelectedView) {
        mLastSelectedView = lastSelectedView;
    }

    public void setOnItemViewClickListener(OnClickListener onItemViewClickListener) {
        mOnItemViewClickListener = onItemViewClickListener;
    }

    public void setOnScrollClickListener(OnClickListener onScrollClickListener) {
        mOnScrollClickListener = onScrollClickListener;
    }
}
