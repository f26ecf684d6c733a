/*
 * Runs the filter selection panel over the camera preview. onCreateView inflates the panel and
 * asks the host activity for the current effect. It then shows either only that effect's row of
 * effects or the list of effect types, and builds the shared type adapter. Picks made in the panel
 * come back through onEffectSelect and onEffectTypeSelect and go out as EffectChangeEvent posts on
 * PGEventBus. The onEvent handlers react to mode, product, hide and new-flag events by adjusting
 * the adapter and the panel's visibility. hide() and onPause() both end edit mode and call
 * updateOriData before the panel closes, and each hide() records the effects row visibility in
 * mSubEffectViewVisible for setUiForEffectCamera.
 */
package com.renbenix.camera360.camera.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbenix.camera360.base.BaseFragment;
import com.renbenix.camera360.camera.adapter.EffectSelectAdapter;
import com.renbenix.camera360.camera.adapter.EffectSelectBlankHeadAdapter;
import com.renbenix.camera360.camera.adapter.EffectTypeSelectAdapter;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.event.EffectChangeEvent;
import com.renbenix.camera360.camera.event.EffectSelectFragmentEvent;
import com.renbenix.camera360.camera.event.HideEffectSelectEventAlias;
import com.renbenix.camera360.camera.event.OnCancelTimerEvent;
import com.renbenix.camera360.camera.event.OnEffectClickSnapEventAlias;
import com.renbenix.camera360.camera.event.OnEffectInterceptTouchEvent;
import com.renbenix.camera360.camera.event.OnModeChangeEvent;
import com.renbenix.camera360.camera.view.EffectSelectView2;
import com.renbenix.camera360.camera.view.HoldTouchEventView;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectType;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.shop.event.EffectProductChangeEvent;
import com.renbenix.camera360.shop.event.ProductsHaveNewFlagInShop;
import com.renbenix.camera360.ui.animhoriscroll.LinearHoriScrollView;
import com.renbenix.lib.eventbus.BaseEvent;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.Camera360Lib.log.GLogger;

import java.util.ArrayList;
import java.util.List;

import mineRio.Android.Camera360.R;

/**
 * Acts both as the item-select listener given to the panel and the effects adapter, and as the
 * hold-touch listener given to the hold view.
 */
public class EffectSelectFragment2 extends BaseFragment implements
        OnEffectItemSelectListener, HoldTouchEventView.OnTouchHoldListener {

    private static final String TAG = "EffectSelectFragment2";

    public static final String FROM_INTENT = "from_intent";

    /**
     * Contract the host activity must meet: getEffect supplies the current effect key that picks
     * the initial type and position, and onlyShowEffect chooses between the effects-only layout
     * and the type list.
     */
    public interface EffectSelectData {
        public String getEffect();

        public boolean onlyShowEffect();
    }

    /**
     * Passed as the filter argument to getEffectTypes each time the type key list is built.
     */
    private EffectModel.Filter[] mFilterArray;

    private EffectTypeSelectAdapter effectTypeSelectAdapter;

    /**
     * The panel view the type adapter was built with.
     */
    private EffectSelectView2 effectTypeSelectView = null;

    /**
     * Read from the FROM_INTENT argument in onCreate and handed to every new
     * EffectTypeSelectAdapter.
     */
    private boolean fromIntent = false;
    /**
     * Visibility of the effects row captured at the end of each hide(). It starts as INVISIBLE, so
     * setUiForEffectCamera skips its reset branch until a hide has recorded VISIBLE.
     */
    private int mSubEffectViewVisible = View.INVISIBLE;

    /**
     * 控制相关view 隐藏显示
     */
    private EffectSelectView2 mEffectSelectView = null;

    /**
     * 此标记保障特效类型视图的初始显示只执行一次
     */
    private boolean mIsOnlyShowOnce = false;

    /**
     * Throws a RuntimeException when the host activity does not implement EffectSelectData,
     * because onCreateView casts the activity to it without a check.
     */
    @Override
    public void onAttach(Activity activity) {
        if (!(getActivity() instanceof EffectSelectData)) {
            throw new RuntimeException("attach activity must implements EffectSelectData");
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GLogger.i(TAG, "onCreate");
        // Arguments are optional; without them fromIntent stays false.
        Bundle args = getArguments();
        if(args != null) {
            fromIntent = args.getBoolean(FROM_INTENT, false);
        }
        // Cleared so that the first setUiForEffectCamera after creation shows the type row once,
        // without animation.
        mIsOnlyShowOnce = false;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GLogger.i(TAG, "onCreateView");
        mEffectSelectView = (EffectSelectView2) inflater.inflate(R.layout.layout_effect_select_view2, null);
        // The panel reports effect and type picks back to this fragment's listener methods.
        mEffectSelectView.setListener(this);
        HoldTouchEventView contentView = (HoldTouchEventView) mEffectSelectView.findViewById(R.id.effect_select_hold_view);
        // The hold view calls back into needHoldTouchEvent and releaseTouchEvent below.
        contentView.setOnTouchHoldListener(this);
        mEffectSelectView.findViewById(R.id.hide_effect_select_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide(400L);
            }
        });
        EffectSelectData effectSelectData = (EffectSelectData) getActivity();
        final String effect = effectSelectData.getEffect();
        final EffectType effectType = EffectModel.getInstance().getEffectTypeByEffectKey(effect);
        if (effectSelectData.onlyShowEffect()) {
            setUiForOtherCameraMode(effectType, effect);
        } else {
            setUiForEffectCamera(effectType, effect);
        }
        // Runs after either layout, so the effects-only layout also gets a type adapter for later
        // mode and effect events.
        initEffectSelectAdapter(effectSelectData, effectType, effect);

        GLogger.i(TAG, "onCreateView end");
        return mEffectSelectView;
    }

    /**
     * Returns false while paused or while the panel is not visible. BACK starts a 400 ms hide and
     * returns true, consuming the key. Camera and volume keys also start the hide but return
     * false, which leaves the key unconsumed.
     */
    public boolean handleHardKeyEvent(int keyCode) {
        if (mIsPausing) {
            return false;
        }
        if (mEffectSelectView.getVisibility() == View.VISIBLE) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    hide(400L);
                    return true;
                case KeyEvent.KEYCODE_CAMERA:
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    hide(400L);
                    return false;
            }
            return false;
        }
        return false;
    }

    /**
     * 根据当前模式更新特效类型选择
     */
    public void onEvent(OnModeChangeEvent event) {
        // Re-selects the type of the effect key stored in the settings model, and only when that
        // key maps to a type.
        if (effectTypeSelectAdapter != null) {
            String effectKey = CameraBusinessSettingModel.instance().getEffectForEffectMode("");
            EffectType effectType = EffectModel.getInstance().getEffectTypeByEffectKey(effectKey);
            if (effectType != null) {
                int position = effectTypeSelectAdapter.indexOf(effectType.getKey());
                effectTypeSelectAdapter.setSelectPosition(position);
                effectTypeSelectAdapter.notifyDataSetChange();
            }
        }
        // Runs even without an adapter. It resets the panel to the type row with the effects row
        // hidden, then closes it with no delay.
        mEffectSelectView.getEffectSelectView().setVisibility(View.INVISIBLE);
        mEffectSelectView.hideEffectSelectBackView();
        mEffectSelectView.getEffectTypeSelectView().setVisibility(View.VISIBLE);
        hide(0L);
    }

    public void onEvent(OnEffectInterceptTouchEvent event) {
        // Forwards the event's intercept flag to the panel's effect container.
        mEffectSelectView.setEffectContainerInterceptTouchEvent(event.mInterceptTouchEvent);
    }

    public void onEvent(EffectSelectFragmentEvent event) {
        // Keeps the type adapter in step with effect changes made elsewhere; the event is ignored
        // before the adapter exists.
        if (effectTypeSelectAdapter != null) {
            effectTypeSelectAdapter.onEffectChanged(event.getEffectTypeKey(), event.getEffectKey());
        }
    }

    public void show() {
        mEffectSelectView.show();
    }

    /**
     * The effects row visibility is read after the panel hide has started, so setUiForEffectCamera
     * can later tell whether that row was left open. Callers pass 0 for an immediate hide and 400
     * ms otherwise.
     */
    public void hide(long delayMillis) {
        if (mEffectSelectView.getEffectTypeSelectView().isEditMode()) {
            //退出编辑模式的时候 本地化effect列表
            mEffectSelectView.getEffectTypeSelectView().stopEditMode();
            if (effectTypeSelectAdapter != null) {
                effectTypeSelectAdapter.updateOriData();
            }
        }
        mEffectSelectView.hide(delayMillis);
        mSubEffectViewVisible = mEffectSelectView.getEffectSelectView().getVisibility();
    }

    /**
     * Maps the model's filter types to their keys in the model's order. An empty type list gives
     * an empty key list.
     */
    private List<String> getSupportEffectTypeData() {
        List<EffectType> effectTypes = EffectModel.getInstance().getEffectTypes(Effect.Type.Filter, mFilterArray);
        List<String> newEffectTypes = new ArrayList<String>(effectTypes.size());
        int en = effectTypes.size();
        GLogger.i(TAG, "setSupportedEffect size = " + en);
        for (int i = 0; i < en; i++) {
            newEffectTypes.add(effectTypes.get(i).getKey());
        }
        return newEffectTypes;
    }

    private void initEffectSelectAdapter(EffectSelectData effectSelectData, EffectType effectType, String effect) {
        // Built once per panel view. A new view gets a new adapter bound to it.
        if (effectTypeSelectAdapter == null || effectTypeSelectView != mEffectSelectView) {
            effectTypeSelectView = mEffectSelectView;
            effectTypeSelectAdapter = new EffectTypeSelectAdapter(mEffectSelectView, fromIntent);
            effectTypeSelectAdapter.setData(getSupportEffectTypeData());
            // The current type's position seeds the selection. updateEffectTypeAdapter only
            // scrolls to positions of 0 or more.
            int position = effectTypeSelectAdapter.indexOf(effectType.getKey());
            effectTypeSelectAdapter.setSelectPosition(position);
            mEffectSelectView.setEffectTypeAdapter(effectTypeSelectAdapter);
            mEffectSelectView.hideEffectSelectBackView();
        }
    }

    /**
     * Rebuilds the type keys after a shop product change so the type list matches what the model
     * now returns.
     */
    public void onEvent(EffectProductChangeEvent event) {
        effectTypeSelectAdapter.setData(getSupportEffectTypeData());
        effectTypeSelectAdapter.notifyDataSetChange();
    }

    public void onEvent(OnEffectClickSnapEventAlias event) {
        // Hides the whole panel at once without going through hide(), so edit mode and
        // mSubEffectViewVisible stay as they were.
        mEffectSelectView.setVisibility(View.INVISIBLE);
    }

    public void onEvent(HideEffectSelectEventAlias event) {
        // Maps the event's animation flag to either the usual 400 ms hide or an immediate one.
        hide(event.isAnimation ? 400L : 0L);
    }

    @Override
    public void onEffectSelect(Effect effect, int position) {
        // Carries only the effect key, with a null type, and is tagged with TAG.
        BaseEvent selectEvent = new EffectChangeEvent(null, effect.getKey());
        selectEvent.setFromTag(TAG);
        PGEventBus.getInstance().post(selectEvent);
    }

    /**
     * Returns true without posting for an unknown type or a type with no effects. When real-time
     * rendering is enabled and the key is not C360_Type_None, it records a statistic and returns
     * false instead of posting. Otherwise it posts an EffectChangeEvent with only the type key and
     * returns true.
     */
    @Override
    public boolean onEffectTypeSelect(String effectTypeKey) {
        EffectType type = EffectModel.getInstance().getEffectTypeByKey(effectTypeKey);
        if (type == null || type.getEffects() == null || type.getEffects().size() <= 0) {
            return true;
        }
        if (CameraBusinessSettingModel.instance().isRenderRealEnable() && type.getEffects().size() > 0 && !"C360_Type_None".equals(effectTypeKey)) {
            UmengStatistics.Effect.effectRenderSelected(effectTypeKey);
            return false;
        }
        BaseEvent event = new EffectChangeEvent(type.getKey(), null);
        // The simple class name equals TAG, so both posts carry the same tag.
        event.setFromTag(EffectSelectFragment2.class.getSimpleName());
        PGEventBus.getInstance().post(event);
        return true;
    }

    /**
     * True while the panel is shown. View.isShown also requires every ancestor to be visible.
     */
    @Override
    public boolean needHoldTouchEvent() {
        if (mEffectSelectView != null && mEffectSelectView.isShown()) {
            return true;
        }
        return false;
    }

    @Override
    public void releaseTouchEvent() {
        // Posts a cancel-timer event with the flag set to true whenever the hold view releases
        // touches.
        PGEventBus.getInstance().post(new OnCancelTimerEvent(true));
    }

    @Override
    public void onPause() {
        // Edit mode is read before stopEditMode clears it, so updateOriData runs only when editing
        // was actually active.
        boolean wasEditMode = mEffectSelectView.getEffectTypeSelectView().isEditMode();
        mEffectSelectView.getEffectTypeSelectView().stopEditMode();
        if (wasEditMode && effectTypeSelectAdapter != null) {
            effectTypeSelectAdapter.updateOriData();
        }
        // Set to GONE on pause so the panel comes back closed. Edit mode ends here with
        // updateOriData, as in hide().
        mEffectSelectView.setVisibility(View.GONE);
        super.onPause();
    }

    /**
     * effectType and effect are not read here; the layout depends on the shared adapter,
     * mIsOnlyShowOnce and mSubEffectViewVisible.
     */
    public void setUiForEffectCamera(EffectType effectType, String effect) {
        updateEffectTypeAdapter();
        if (!mIsOnlyShowOnce) {
            mEffectSelectView.showEffectTypeViewWithOutAnimation();
            mEffectSelectView.setEffectAdapter(null);
            mIsOnlyShowOnce = true;
        }

        // When rendering is off and the last hide left the effects row VISIBLE, the panel
        // collapses back to the type row and shows that row without animation if it is hidden.
        if (!CameraBusinessSettingModel.instance().isRenderEnable() && mSubEffectViewVisible == View.VISIBLE) {
            mEffectSelectView.getEffectSelectView().setVisibility(View.INVISIBLE);
            mEffectSelectView.hideEffectSelectBackView();
            if (mEffectSelectView.getEffectTypeSelectView().getVisibility() != View.VISIBLE) {
                mEffectSelectView.showEffectTypeViewWithOutAnimation();
            }
        }
    }

    public void setUiForOtherCameraMode(EffectType effectType, String effect) {
        // An effects adapter is built only when the type has more than one effect. With a single
        // effect, the effects row is shown without setting a new adapter here.
        final List<Effect> effects = effectType.getEffects();
        if (effects.size() > 1) {
            // pos is the current effect's index in the type's list, or -1 when the looked-up
            // effect is not in it.
            int pos = effects.indexOf(EffectModel.getInstance().getEffectByKey(effect));
            final EffectSelectAdapter adapter = new EffectSelectAdapter(mEffectSelectView.getEffectSelectView(), effectType.getColor(), pos);
            adapter.setOnEffectItemSelectListener(this);
            adapter.setData(effects);
            mEffectSelectView.setEffectAdapter(adapter);
            mEffectSelectView.getEffectSelectView().setOnLayoutCompeteListener(new LinearHoriScrollView.OnLayoutCompeteListener() {

                @Override
                public void onLayoutCompete() {
                    // Centres the adapter's selection at layout time, which may differ from the
                    // initial pos if the user has picked since.
                    int pos = adapter.getSelectPosition();
                    mEffectSelectView.getEffectSelectView().scrollItemToCenter(pos);
                }
            });
        }
        mEffectSelectView.showEffectViewWithOutAnimation();
        mEffectSelectView.hideEffectTypeViewWithOutAnimation();
        mEffectSelectView.hideEffectSelectBackView();
    }

    /**
     * 用空白头部适配器显示指定滤镜类型
     *
     * @param effectType 滤镜类型key
     */
    public void setEffectUI(String effectType) {
        // Unlike setUiForOtherCameraMode, this sets the blank-head adapter with no data or
        // listener, starting at position 0.
        EffectType type = EffectModel.getInstance().getEffectTypeByKey(effectType);
        EffectSelectBlankHeadAdapter adapter = new EffectSelectBlankHeadAdapter(mEffectSelectView.getEffectSelectView(), type.getColor(), 0);
        mEffectSelectView.setEffectAdapter(adapter);
    }

    /**
     * Re-registers the layout listener on every call. The listener checks the adapter again at
     * layout time because onCreateView calls this before initEffectSelectAdapter has created it.
     */
    private void updateEffectTypeAdapter() {
        if (effectTypeSelectAdapter != null) {
            effectTypeSelectAdapter.notifyDataSetChange();
        }
        mEffectSelectView.getEffectTypeSelectView().setOnLayoutCompeteListener(new LinearHoriScrollView.OnLayoutCompeteListener() {

            @Override
            public void onLayoutCompete() {
                if (effectTypeSelectAdapter != null) {
                    int pos = effectTypeSelectAdapter.getSelectPosition();
                    if (pos >= 0) {
                        mEffectSelectView.getEffectTypeSelectView().scrollItemToCenter(pos);
                    }
                }
            }
        });
    }

    /**
     * EffectType入口新标记显示
     */
    public void onEvent(ProductsHaveNewFlagInShop event) {
        if (event.isNew()) {
            mEffectSelectView.showEffectTypeNewFlag();
        } else {
            mEffectSelectView.hideEffectTypeNewFlag();
        }
    }

}
