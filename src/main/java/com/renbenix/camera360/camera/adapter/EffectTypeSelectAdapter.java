/*
 * Drives the horizontal strip of effect-type tiles: the base adapter holds type keys as strings,
 * and this subclass adds a store tile after them, builds each tile's view and tracks which tile is
 * highlighted. Tapping a type either lets the parent's listener handle it or builds an
 * EffectSelectBlankHeadAdapter of that type's effects, puts it in the parent's effect strip and
 * animates it open from the tapped tile. Long-pressing enters edit mode, where delete buttons move
 * types into mDeleteList. A later tap ends edit mode and calls updateOriData to save the order and
 * deletions to EffectModel.
 */
package com.renbenix.camera360.camera.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.controller.OnEffectItemSelectListener;
import com.renbenix.camera360.camera.event.OnEffectClickSnapEvent;
import com.renbenix.camera360.camera.view.EditableRelativeLayout;
import com.renbenix.camera360.camera.view.EffectSelectView2;
import com.renbenix.camera360.camera.view.EffectTypeMaskView;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectType;
import com.renbenix.camera360.lib.ui.ImageLoaderView;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.shop.activity.StoreActivity;
import com.renbenix.camera360.shop.event.EffectProductChangeEvent;
import com.renbenix.camera360.shop.event.ProductsHaveNewFlagInShop;
import com.renbenix.camera360.shop.model.EffectShopModel;
import com.renbenix.camera360.ui.animhoriscroll.BaseHoriScrollItemAdapter;
import com.renbenix.camera360.ui.animhoriscroll.LinearHoriScrollView;
import com.renbenix.lib.eventbus.PGEventBus;

import java.util.ArrayList;
import java.util.List;

import mineRio.Android.Camera360.R;

public class EffectTypeSelectAdapter extends BaseHoriScrollItemAdapter<String>
{
    /**
     * Sentinel key that getItem returns for the last position, marking the store tile.
     */
    public static final String ITEM_STORE = "ITEM_STORE";
    /**
     * Effect-list adapter most recently built for the parent's effect strip. onEffectChanged
     * reuses it to move the effect highlight, so it stays null until a type has been opened.
     */
    private EffectSelectBlankHeadAdapter adapter = null;
    private boolean fromIntent;

    /**
     * Looks up the view with the given id inside the tile at position in the type strip's
     * container. It returns null for an out-of-range position, such as the -1 that indexOf gives
     * for an unknown key, or when the tile lacks that id.
     */
    private View findEffectTypeMaskView(int position, int id)
    {
        if (position >= 0 && position < mParentView.getEffectTypeSelectView().getLinearContainer().getChildCount())
        {
            View parent = mParentView.getEffectTypeSelectView().getLinearContainer().getChildAt(position);
            if (parent != null)
            {
                View vew = parent.findViewById(id);
                if (vew != null) return vew;
            }
        }
        return null;
    }

    /**
     * Moves the highlight from the current tile to position without rebuilding views. The old tile
     * gets its mask hidden, its label shown and its camera icon hidden. The new tile shows its
     * mask and either the label (rendering enabled) or the camera icon (rendering disabled).
     * Unlike initView, it does not treat C360_Type_None specially, which onEffectChanged corrects
     * afterwards.
     */
    public void changeSelectPosition(int position)
    {
        // The old position must be read before setSelectPosition overwrites it.
        int old = getSelectPosition();
        View oldView = findEffectTypeMaskView(old, R.id.effect_type_mask);
        View text = findEffectTypeMaskView(old, R.id.effect_type_text);
        View Filmroll = findEffectTypeMaskView(old, R.id.id_effect_type_camera);
        EffectTypeMaskView view = (EffectTypeMaskView) oldView;
        if (view != null)
        {
            view.showEffectTypeMask(false);
        }

        if (text != null)
        {
            text.setVisibility(View.VISIBLE);
        }

        if (Filmroll != null)
        {
            Filmroll.setVisibility(View.INVISIBLE);
        }

        setSelectPosition(position);
        boolean isSelecet = CameraBusinessSettingModel.instance().isRenderEnable();
        view = (EffectTypeMaskView) findEffectTypeMaskView(position, R.id.effect_type_mask);
        text = findEffectTypeMaskView(position, R.id.effect_type_text);
        Filmroll = findEffectTypeMaskView(position, R.id.id_effect_type_camera);
        if (view != null)
        {
            view.showEffectTypeMask(true);
        }

        if (text != null)
        {
            if (!isSelecet)
            {
                text.setVisibility(View.INVISIBLE);
            } else
            {
                text.setVisibility(View.VISIBLE);
            }
        }
        if (Filmroll != null)
        {
            if (isSelecet)
            {
                Filmroll.setVisibility(View.INVISIBLE);
            } else
            {
                Filmroll.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Store, none and collection tiles cannot be removed in edit mode; every other type key can.
     */
    @Override
    public boolean couldItemRemovable(int position)
    {
        if (getItem(position).equals(ITEM_STORE) || getItem(position).equals("C360_Type_None")
                || getItem(position).equals("C360_Collection"))
        {
            return false;
        }

        return true;
    }

    private EffectSelectView2 mParentView;
    private List<EffectType> mDeleteList;
    /**
     * True from a delete click until the type strip's DeleteListener reports onDeleteFinish. While
     * it is set, further delete clicks are ignored, so only one removal runs at a time.
     */
    private boolean mIsLastDeleteNotEnd;

    public EffectTypeSelectAdapter(EffectSelectView2 parentView, boolean fromIntent)
    {
        this.mParentView = parentView;
        // Clears the in-progress delete flag once the strip finishes its removal, which allows the
        // next delete.
        this.mParentView.getEffectTypeSelectView().setOnDeleteListener(new LinearHoriScrollView.DeleteListener()
        {
            @Override
            public void onDeleteFinish()
            {
                EffectTypeSelectAdapter.this.mIsLastDeleteNotEnd = false;
            }
        });
        this.mDeleteList = new ArrayList<EffectType>();
        this.fromIntent = fromIntent;
    }

    // One extra entry at the end for the store item
    @Override
    public int getCount()
    {
        return super.getCount() + 1;
    }

    @Override
    public String getItem(int position)
    {
        // The store tile takes the extra last index, and every lower index maps straight to the
        // base adapter's data. Example: with 5 type keys, getCount is 6 and getItem(5) returns
        // ITEM_STORE.
        if (position == getCount() - 1)
        {
            return ITEM_STORE;
        }
        return super.getItem(position);
    }

    @Override
    public View initView(final LinearHoriScrollView parent, Context context, final int position)
    {
        final String effectTypeStr = getItem(position);
        final EditableRelativeLayout view = (EditableRelativeLayout) View.inflate(context, R.layout.layout_effect_type_item, null);

        if (view.getDeleteView() != null)
        {
            // The delete button carries the type key, so its click handler can read from the tag
            // which type to remove.
            view.getDeleteView().setTag(effectTypeStr);
        }

        final ImageLoaderView effectTypeImage = (ImageLoaderView) view.findViewById(R.id.effect_type_image);
        effectTypeImage.setCacheOnDisK(false);
        TextView effectText = (TextView) view.findViewById(R.id.effect_type_text);
        ImageView cameraIcon = (ImageView) view.findViewById(R.id.id_effect_type_camera);
        View colorBar = view.findViewById(R.id.effect_type_color_bar);
        View imageContainer = view.findViewById(R.id.effect_type_image_container);

        View newFlag = view.findViewById(R.id.effect_type_new_flag);

        // Store tile: fixed icon and text, no color bar or camera icon, a grey mask, and a
        // new-products badge that follows the shop setting.
        if (effectTypeStr.equals(ITEM_STORE))
        {
            view.setTag(ITEM_STORE);
            if(CameraBusinessSettingModel.instance().isNewFlagInShop())
            {
                newFlag.setVisibility(View.VISIBLE);
            }else{
                newFlag.setVisibility(View.INVISIBLE);
            }
            effectTypeImage.setScaleType(ImageView.ScaleType.FIT_XY);
            effectTypeImage.setImageResource(R.drawable.icon_fxstore);
            effectText.setText(R.string.effect_store);
            colorBar.setVisibility(View.INVISIBLE);
            final EffectTypeMaskView maskView = (EffectTypeMaskView) view.findViewById(R.id.effect_type_mask);
            maskView.setEffectTypeBackgroundColor(0xB3CCCCCC);
            maskView.setNormalMaskBackgroudDrawable(createStateListDrawable(0x33000000, 0xB3CCCCCC));
            maskView.showEffectTypeMask(false);
            cameraIcon.setVisibility(View.INVISIBLE);

            imageContainer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    UmengStatistics.Effect.effectShowShowFrom(1);
                    if (mParentView.getEffectTypeSelectView().isEditMode())
                    {
                        mParentView.getEffectTypeSelectView().stopEditMode();
                        // A tap on the store tile while editing only ends edit mode and commits
                        // the edited list; it does not open the store.
                        updateOriData();
                    } else
                    {
                        StoreActivity.startEffectStroeActivity(v.getContext(), 0);
                        if (v.getContext() instanceof Activity)
                        {
                            ((Activity) v.getContext()).overridePendingTransition(R.anim.ab_slide_bottom_in, R.anim.fade_out);
                        }
                        // Opening the store clears the badge flag and posts
                        // ProductsHaveNewFlagInShop(false) for subscribers.
                        if(CameraBusinessSettingModel.instance().isNewFlagInShop())
                        {
                            PGEventBus.getInstance().post(new ProductsHaveNewFlagInShop(false));
                            CameraBusinessSettingModel.instance().setNewFlagInShop(false);
                        }

                    }
                }
            });
            // When started from an intent, the store tile is hidden with GONE, yet it still counts
            // in getCount and keeps the last index.
            if(fromIntent)
            {
               view.setVisibility(View.GONE);
            }
            return view;

        } else
        {
            final EffectType effectType = EffectModel.getInstance().getEffectTypeByKey(effectTypeStr);
            effectTypeImage.setScaleType(ImageView.ScaleType.FIT_XY);
            effectTypeImage.setImageUrl(effectType.getIcon());
            effectText.setText(effectType.getName());
            colorBar.setBackgroundColor(effectType.getColor());
            EffectTypeMaskView maskView = (EffectTypeMaskView) view.findViewById(R.id.effect_type_mask);
            // ANDing with 0xb3ffffff caps the alpha at 0xB3 and keeps RGB. An opaque type color
            // 0xFF3366CC becomes the translucent 0xB33366CC used for the mask.
            maskView.setEffectTypeBackgroundColor(0xb3ffffff & effectType.getColor());
            maskView.setNormalMaskBackgroudDrawable(createStateListDrawable(0x33000000, 0xb3ffffff & effectType.getColor()));
            boolean isSelect = CameraBusinessSettingModel.instance().isRenderEnable();
            if (position == getSelectPosition())
            {
                maskView.showEffectTypeMask(true);

                // The selected tile shows the camera icon instead of its label when rendering is
                // off or the type is C360_Type_None. In the same case, a second tap on the tile
                // posts a snap event.
                if (!isSelect || "C360_Type_None".equals(effectTypeStr))
                {
                    cameraIcon.setVisibility(View.VISIBLE);
                    effectText.setVisibility(View.INVISIBLE);
                } else
                {
                    cameraIcon.setVisibility(View.INVISIBLE);
                    effectText.setVisibility(View.VISIBLE);
                }
            } else
            {
                cameraIcon.setVisibility(View.INVISIBLE);
                effectText.setVisibility(View.VISIBLE);
                maskView.showEffectTypeMask(false);
            }

            imageContainer.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    mParentView.getEffectTypeSelectView().startEditMode();
                    return true;
                }
            });


            view.getDeleteView().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    final String key = (String) v.getTag();
                    // The type of the highlighted tile cannot be deleted; a toast is shown
                    // instead.
                    if (key.equals(getItem(getSelectPosition())))
                    {
                        Toast.makeText(v.getContext(), R.string.can_not_delete_the_using_effect, Toast.LENGTH_SHORT).show();
                    } else
                    {
                        // The click is ignored while an earlier deletion is still running, or if
                        // the key is no longer in the list.
                        if (indexOf(key) >= 0 && !mIsLastDeleteNotEnd)
                        {
                            mIsLastDeleteNotEnd = true;
                            // Removing a tile before the highlighted one shifts the highlighted
                            // tile left, so the selected index drops by one to stay on the same
                            // type. Example: selected 4, delete index 1, and selected becomes 3.
                            if (indexOf(key) <= getSelectPosition())
                            {
                                setSelectPosition(getSelectPosition() - 1);
                            }
                            remove(key);
                            // The removed type is kept until updateOriData passes it to
                            // EffectModel and clears the list.
                            mDeleteList.add(EffectModel.getInstance().getEffectTypeByKey(key));
                        }
                    }
                }
            });

            imageContainer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // As with the store tile, a tap in edit mode only ends editing and commits
                    // through updateOriData.
                    if (mParentView.getEffectTypeSelectView().isEditMode())
                    {
                        mParentView.getEffectTypeSelectView().stopEditMode();
                        updateOriData();
                    } else
                    {
                        int oldPos = getSelectPosition();
                        boolean isSelect = CameraBusinessSettingModel.instance().isRenderEnable();
                        // A second tap on the tile that is already highlighted posts
                        // OnEffectClickSnapEvent and stops, when rendering is off or the type is
                        // C360_Type_None. Otherwise it reopens the effect list.
                        if (oldPos == position)
                        {
                            if (!isSelect || "C360_Type_None".equals(effectTypeStr))
                            {
                                PGEventBus.getInstance().post(new OnEffectClickSnapEvent());
                                return;
                            }
                        }

                        // Tile width is read now, while the type strip is still shown, for the
                        // expand-animation offset below. It comes from the first
                        // effect_type_item_root in the root view, and the offset treats every tile
                        // as this wide.
                        final int itemWidth = v.getRootView().findViewById(R.id.effect_type_item_root).getWidth();
                        boolean flag = false;
                        OnEffectItemSelectListener listener = mParentView.getListener();
                        if (listener != null)
                        {
                            flag = mParentView.getListener().onEffectTypeSelect(effectTypeStr);
                        }
                        // A listener that returns true has handled the type itself, and no effect
                        // list is built.
                        if (!flag)
                        {
                            List<Effect> datas = EffectModel.getInstance().getEffectsByTypeKey(effectTypeStr);
                            if (datas.size() > 0)
                            {
                                String key = CameraBusinessSettingModel.instance().getEffectForEffectMode(null);
                                int index = datas.indexOf(EffectModel.getInstance().getEffectByKey(key));
                                // If the saved effect is not in this type, the first effect is
                                // selected only when rendering is enabled. With rendering off, the
                                // index stays -1.
                                boolean selectFirst = index < 0 && isSelect;
                                index = selectFirst ? 0 : index;
                                adapter = new EffectSelectBlankHeadAdapter(mParentView.getEffectSelectView(), effectType.getColor(), index);
                                adapter.setOnEffectItemSelectListener(mParentView.getListener());
                                adapter.setData(datas);
                                mParentView.getEffectSelectView().setAdapter(adapter);

                                if (selectFirst)
                                {
                                    adapter.changeFirstEffectSelect();
                                }

                                mParentView.hideEffectTypeView();
                                // The scroll and the animation need the new effect strip to be
                                // laid out, so they wait for its next global layout. The listener
                                // removes itself, so it runs once.
                                mParentView.getEffectSelectView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                                {
                                    @Override
                                    public void onGlobalLayout()
                                    {
                                        int pos = adapter.getSelectPosition();
                                        mParentView.getEffectSelectView().scrollItemToCenter(pos);
                                        // The start offset is the tile's x in the type strip minus
                                        // the scroll difference between the two strips. Example:
                                        // position 2, itemWidth 100, type strip scrolled 50 and
                                        // effect strip 0 give 200 - 50 = 150.
                                        int startX = mParentView.getEffectTypeSelectView().getScrollX() - mParentView.getEffectSelectView().getScrollX();
                                        mParentView.getEffectSelectView().startExpandAnim(position * itemWidth - startX);
                                        mParentView.getEffectSelectView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
        return view;
    }

    public void onEffectChanged(String typeKey, String key)
    {
        // The previously highlighted type key is captured before changeSelectPosition moves the
        // highlight, so a change of type can be detected below.
        String typeKeyNow = getItem(getSelectPosition());
        int typeIndex = indexOf(typeKey);
        changeSelectPosition(typeIndex);
        // changeSelectPosition shows the label whenever rendering is enabled, so the none type is
        // forced back to its camera icon, as initView does.
        if ("C360_Type_None".equals(typeKey))
        {
            View filmRole = EffectTypeSelectAdapter.this.findEffectTypeMaskView(typeIndex, R.id.id_effect_type_camera);
            View textView = EffectTypeSelectAdapter.this.findEffectTypeMaskView(typeIndex, R.id.effect_type_text);
            textView.setVisibility(View.INVISIBLE);
            filmRole.setVisibility(View.VISIBLE);
        }


        EffectType newTypeEntity = EffectModel.getInstance().getEffectTypeByKey(typeKey);
        // A newly chosen filter type while the effect strip is open: either the listener takes it
        // and the view returns to the type strip, or the strip is rebuilt with that type's
        // effects. The rebuild selects an effect the same way a tile tap does, but without the
        // expand animation.
        if (!typeKeyNow.equals(typeKey) && newTypeEntity != null && newTypeEntity.getType().equals(Effect.Type.Filter
                .name()))
        {
            if (mParentView.getEffectSelectView().getVisibility() == View.VISIBLE)
            {
                boolean isRenderEnable = CameraBusinessSettingModel.instance().isRenderEnable();
                boolean flag = false;
                if (mParentView.getListener() != null)
                {
                    flag = mParentView.getListener().onEffectTypeSelect(typeKey);
                }
                if (flag)
                {
                    mParentView.hideEffectSelectBackView();
                    mParentView.getEffectSelectView().setVisibility(View.INVISIBLE);
                    mParentView.getEffectTypeSelectView().setVisibility(View.VISIBLE);
                    notifyDataSetChange();
                } else
                {
                    List<Effect> datas = EffectModel.getInstance().getEffectsByTypeKey(typeKey);
                    if (datas.size() > 0)
                    {
                        String key2 = CameraBusinessSettingModel.instance().getEffectForEffectMode(null);
                        int index = datas.indexOf(EffectModel.getInstance().getEffectByKey(key2));
                        index = index < 0 && isRenderEnable ? 0 : index;
                        adapter = new EffectSelectBlankHeadAdapter(mParentView.getEffectSelectView(), newTypeEntity.getColor(), index);
                        adapter.setOnEffectItemSelectListener(mParentView.getListener());
                        adapter.setData(datas);
                        mParentView.getEffectSelectView().setAdapter(adapter);
                        if (index < 0 && isRenderEnable)
                        {
                            adapter.changeFirstEffectSelect();
                        }
                        mParentView.getEffectSelectView().scrollItemToCenter(adapter.getSelectPosition());
                    }
                }
            }
        } else if (newTypeEntity != null && newTypeEntity.getType().equals(Effect.Type.Filter.name()) && adapter != null && key != null)
        {
            // Same filter type as before: only the effect highlight in the current adapter moves.
            // changeSelectPosition gets the data index plus one, so an effect missing from the
            // adapter (indexOf -1) yields 0.
            Effect newEffectEntity = EffectModel.getInstance().getEffectByKey(key);
            int index = adapter.indexOf(newEffectEntity);
            adapter.changeSelectPosition(index + 1);
        }
    }


    public void updateOriData()
    {
        List<EffectType> newData = new ArrayList<EffectType>();
        // Rebuilds the type list in the current order, stopping before the store tile at the last
        // index.
        for (int i = 0; i < getCount() - 1; i++)
        {
            String key = getItem(i);
            EffectType type = EffectModel.getInstance().getEffectTypeByKey(key);
            newData.add(type);
        }
        // EffectModel receives the new order and the removed types, and a true result reloads the
        // shop's product list.
        boolean isDirty = EffectModel.getInstance().updateEffectTypeList(newData, mDeleteList);
        if (isDirty)
        {
            EffectShopModel.getInstance().loadProductList();
        }
        // Pending deletions are cleared, and EffectProductChangeEvent is posted whether or not
        // anything changed.
        mDeleteList.clear();
        PGEventBus.getInstance().post(new EffectProductChangeEvent());
    }
}
