/*
 * Shows effects as item views in a horizontal scroll list and tracks which one is selected. Each
 * item has two overlays. The state view shows on the selected item, and the click-state view shows
 * on every other item. A tap on a different item first asks the IEffectItemCanClickCheck. If it
 * allows the change, the adapter swaps the overlays, scrolls that item to the center and notifies
 * the OnEffectItemSelectListener. A tap on the item already selected posts OnEffectClickSnapEvent
 * instead, but only when the listener's take-picture flag is set. Item colors come from
 * EffectColorManager and are cached in an array.
 */
package com.renbenix.camera360.camera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.camera360.camera.controller.OnEffectItemSelectListener;
import com.renbenix.camera360.camera.event.OnEffectClickSnapEvent;
import com.renbenix.camera360.camera.model.plugin.EffectColorManager;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.lib.ui.ImageLoaderView;
import com.renbenix.camera360.ui.animhoriscroll.BaseHoriScrollItemAdapter;
import com.renbenix.camera360.ui.animhoriscroll.LinearHoriScrollView;
import com.renbenix.lib.eventbus.PGEventBus;

import mineRio.Android.Camera360.R;

/**
 * 特效选择Adapter
 */
public class EffectSelectAdapter extends BaseHoriScrollItemAdapter<Effect> {

    public interface IEffectItemCanClickCheck {
        boolean effectItemCanClick();
    }

    /**
     * 默认能点击特效的判断条件实现类
     */
    public static class SimpleEffectItemCanClickCheck implements IEffectItemCanClickCheck {
        @Override
        public boolean effectItemCanClick() {
            return true;
        }
    }

    /**
     * 父视图，绘制列表视图
     */
    private LinearHoriScrollView mParentView;
    /**
     * 特效选中后通知监听者
     */
    private OnEffectItemSelectListener mListener;
    /**
     * 特效颜色缓存
     */
    private int[] mEffectColors;

    /**
     * The effect type id, passed to EffectColorManager to pick the color set.
     */
    private int mEffectTypeColor;

    /**
     * 特效Item 点击时用于判断是否继续执行特效点击逻辑：
     * 使用场景：倒计时过程中　不允许再切换特效
     */
    private IEffectItemCanClickCheck mEffectItemCheck;

    /**
     * @param parentView 特效列表父视图
     * @param effectType 特效类型ID
     * @param defaultSelectedPosition 默认选择Position
     */
    public EffectSelectAdapter(LinearHoriScrollView parentView, int effectType, int defaultSelectedPosition) {
        this.mParentView = parentView;
        mEffectTypeColor = effectType;
        setSelectPosition(defaultSelectedPosition);
        // The default check allows every tap, until setEffectItemCanClickCheck replaces it.
        mEffectItemCheck = new SimpleEffectItemCanClickCheck();
    }

    /**
     * 默认第一个是选择的， 但是之后需要更新View  通知监听者
     */
    public void changeFirstEffectSelect() {
        // Only notifies the listener and changes no views, and a negative position notifies
        // nothing.
        int position = getSelectPosition();
        if (position >= 0) {
            Effect effect = getItem(position);
            if (mListener != null) {
                mListener.onEffectSelect(effect, position);
            }
        }
    }

    /**
     * 特效选择改变，不需要系统去回调
     *
     * @param position
     */
    public void changeSelectPosition(int position) {
        int curPosition = getSelectPosition();
        // Tapping the current position again does nothing here.
        if (curPosition == position) return;
        // Views are looked up by child index, so container child i must be the item for position
        // i.
        View curStateView = findEffectStateView(curPosition, R.id.effect_state_parent);
        View curClickStateView = findEffectStateView(curPosition, R.id.id_effect_click_state);
        if (curStateView != null) {
            curStateView.setVisibility(View.INVISIBLE);
        }
        if (curClickStateView != null) {
            curClickStateView.setVisibility(View.VISIBLE);
        }
        // The old item's overlays are swapped back before the selection moves, then the new item's
        // overlays are swapped.
        setSelectPosition(position);
        curStateView = findEffectStateView(position, R.id.effect_state_parent);
        curClickStateView = findEffectStateView(position, R.id.id_effect_click_state);
        if (curStateView != null) {
            curStateView.setVisibility(View.VISIBLE);
        }
        if (curClickStateView != null) {
            curClickStateView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获取position位置Item的视图id的控件
     *
     * @param position
     * @param stateViewId
     * @return
     */
    protected View findEffectStateView(int position, int stateViewId) {
        View view = null;
        for (int i = 0, count = mParentView.getLinearContainer().getChildCount(); i < count; i++) {

        }

        // Returns null for a position outside the container, such as -1 when nothing is selected,
        // so callers skip it.
        if (position >= 0 && position < mParentView.getLinearContainer().getChildCount()) {
            View itemView = mParentView.getLinearContainer().getChildAt(position);
            if (itemView != null) {
                view = itemView.findViewById(stateViewId);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * 获取颜色
     *
     * @param position
     * @return
     */
    protected int getColor(int position) {
        // The cache is rebuilt whenever its length differs from the base count, so adding or
        // removing effects refreshes the colors.
        if (mEffectColors == null || mEffectColors.length != super.getCount()) {
            mEffectColors = EffectColorManager.getEffectColors(mEffectTypeColor, super.getCount());
        }

        if (mEffectColors != null && position >= 0 && position < mEffectColors.length) {
            return mEffectColors[position];
        } else {
            // Positions with no cached color fall back to light gray.
            return Color.LTGRAY;
        }
    }

    /**
     * 实现父Adapter 虚函数
     *
     * @param parent
     * @param context
     * @param position
     * @return
     */
    @Override
    public View initView(LinearHoriScrollView parent, Context context, int position) {
        Effect effect = getItem(position);
        View view = View.inflate(context, R.layout.layout_effect_select_item, null);
        ImageLoaderView imageView = (ImageLoaderView) view.findViewById(R.id.effect_image);
        // Icons are loaded without a disk cache.
        imageView.setCacheOnDisK(false);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageUrl(effect.getIcon());
        TextView textView = (TextView) view.findViewById(R.id.effect_text);
        textView.setBackgroundColor(getColor(position));
        textView.setText(effect.getName());

        ImageView maskImageView = (ImageView) view.findViewById(R.id.effect_mask);
        // 70%透明度的特效颜色
        maskImageView.setBackgroundColor(0xb3ffffff & getColor(position));

        View stateView = view.findViewById(R.id.effect_state_parent);
        View clickStateView = view.findViewById(R.id.id_effect_click_state);
        clickStateView.setBackgroundDrawable(createStateListDrawable(Color.TRANSPARENT, 0xb3ffffff & getColor(position)));
        // Overlays are set from the stored selection at inflate time, and changeSelectPosition
        // keeps them in step afterwards.
        if(position==getSelectPosition()){
            stateView.setVisibility(View.VISIBLE);
            clickStateView.setVisibility(View.INVISIBLE);
        }else{
            stateView.setVisibility(View.INVISIBLE);
            clickStateView.setVisibility(View.VISIBLE);
        }

        View imageContainer = view.findViewById(R.id.effect_image_container);
        EffectItemClickListener listener = new EffectItemClickListener(effect, position);
        // Items built here belong to the camera screen, so tapping the selected one again posts
        // the snap event.
        listener.setIsCameraTakePicture(true);
        imageContainer.setOnClickListener(listener);
        return view;
    }

    protected class EffectItemClickListener implements View.OnClickListener {

        private int mPosition;
        private Effect mEffect;
        private boolean mIsCameraTakePicture = false;

        public EffectItemClickListener(Effect effect, int position) {
            mEffect = effect;
            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            //如果是点击的当前效果，并且是拍照页面(不是插件编辑或者编辑) 则点击，更新场景
            if (getSelectPosition() == mPosition) {
                if (mIsCameraTakePicture) {
                    PGEventBus.getInstance().post(new OnEffectClickSnapEvent());
                }
            } else if (mEffectItemCheck.effectItemCanClick()) { //根据条件判断是否能继续执行后续逻辑操作
                changeSelectPosition(mPosition);
                // The selection is updated before the scroll and the callback, so the listener
                // sees the new position already applied.
                mParentView.smoothScrollItemToCenter(mPosition);
                if (mListener != null) {
                    mListener.onEffectSelect(mEffect, mPosition);
                }
            }
        }
        public void setIsCameraTakePicture(boolean isCameraTakePicture) {
            this.mIsCameraTakePicture = isCameraTakePicture;
        }
    }

    /**
     * 相机选择特效后，切换特效逻辑委托父组处理
     *
     * @param listener
     */
    public void setOnEffectItemSelectListener(OnEffectItemSelectListener listener) {
        this.mListener = listener;
    }

    /**
     * 设置特效Item 点击时判断是否执行特效点击后续逻辑条件满足指明
     * @param check
     */
    public void setEffectItemCanClickCheck(IEffectItemCanClickCheck check) {
        this.mEffectItemCheck = check;
    }
}
