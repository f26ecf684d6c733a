/*
 * Builds one view per effect type from the item layout, tagged with its type so the one shared
 * click listener can tell which type was tapped. The store entry takes a fixed icon, a string
 * resource and grey, so setContext must come before an ITEM_STORE item is built.
 */
package us.renbenix.androidsdk.pgedit.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.camera360.camera.view.EffectTypeMaskView;
import com.renbenix.camera360.effect.model.entity.EffectType;
import com.renbenix.camera360.lib.ui.ImageLoaderView;
import com.renbenix.camera360.ui.animhoriscroll.BaseHoriScrollItemAdapter;
import com.renbenix.camera360.ui.animhoriscroll.LinearHoriScrollView;

import mineRio.Android.Camera360.R;

/**
 * The effect types in an editor strip (icon, name on the type's colour, the mask that marks the
 * type of the chosen effect). The type is each item's tag; the type keyed ITEM_STORE is the entry
 * to the effect store.
 */
public class PGEditEffectTypeHoriScrollItemAdapter extends BaseHoriScrollItemAdapter<EffectType> {

    private static final String ITEM_STORE = "ITEM_STORE";

    private Context mContext;
    private View.OnClickListener mOnItemViewClickListener;

    @Override
    public View initView(LinearHoriScrollView linearHoriScrollView, Context context, int pos) {
        EffectType effectType = mList.get(pos);
        View view = View.inflate(context, R.layout.pg_sdk_edit_effect_type_item, null);
        ImageLoaderView image = (ImageLoaderView) view.findViewById(R.id.effect_type_image);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        TextView name = (TextView) view.findViewById(R.id.effect_type_text);
        EffectTypeMaskView maskView = (EffectTypeMaskView) view.findViewById(R.id.effect_type_mask);
        int color;
        // The constant is on the left, so a type with a null key falls to the else branch instead
        // of throwing.
        if (ITEM_STORE.equals(effectType.getKey())) {
            image.setImageResource(R.drawable.icon_fxstore);
            name.setText(mContext.getString(R.string.effect_store));
            color = 0xFFCCCCCC;
        } else {
            image.setImageUrl(effectType.getIcon());
            name.setText(effectType.getName());
            color = effectType.getColor();
        }
        name.setBackgroundColor(color);
        // Keeps the RGB and caps alpha at 0xB3, so the mask is a see-through tint of the name
        // colour, e.g. 0xFF3366CC gives 0xB33366CC.
        maskView.setEffectTypeBackgroundColor(0xB3FFFFFF & color);
        // Every item starts with its mask hidden; initView never shows it.
        maskView.showEffectTypeMask(false);
        view.setTag(effectType);
        // The listener is read when the view is built, so items built before the setter is called
        // keep the old one.
        view.setOnClickListener(mOnItemViewClickListener);
        return view;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setOnItemViewClickListener(View.OnClickListener onItemViewClickListener) {
        mOnItemViewClickListener = onItemViewClickListener;
    }
}
