/*
 * Binds a list of ThemeXMLStruct records to grid rows that show a thumbnail, a title and a
 * ThemeButton. For each row, getView stores the row's widgets inside the record itself, then fills
 * them from that record's data. The thumbnail is read from the theme save folder, with a fallback
 * bitmap. The text, image, whole row and button all carry the row position as their tag. One
 * shared click listener can then tell which row fired. The selected look depends on mSelectedId,
 * which callers set through setSelectedId.
 */
package com.renbenix.share.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.share.util.ShareModuleUtil;

import java.util.List;

import mineRio.Android.Camera360.R;

/**
 * 主题适配器
 *
 */
public class ShareThemeAdapter extends BaseAdapter {
    /**
     * Compared against ThemeXMLStruct.getId(), so a record whose id is 0 shows as selected until
     * another id is set.
     */
    private int mSelectedId = 0;
    private Context mContext = null;
    private LayoutInflater inflater = null;
    private List<ThemeXMLStruct> list = null;
    private int mHeight = 0;// 主题缩略图的高度
    private OnClickListener mOnClick = null;
    public Bitmap mThemeLoadingBitmap = null; // 缩略图不存在时显示的默认bitmap

    public ShareThemeAdapter(Context context,
                             List<ThemeXMLStruct> list, int height, OnClickListener onclicklisterner, Bitmap themePagerBitmap) {
        super();
        this.mContext = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.mHeight = height;
        this.mOnClick = onclicklisterner;
        this.mThemeLoadingBitmap = themePagerBitmap;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Returns the position itself, so ids are only stable while the list order is unchanged.
     */
    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThemeXMLStruct view = null;

        // A missing list or a null record yields no view for this row.
        if (list != null) {
            view = list.get(position);
            if (view == null) {
                return null;
            }
        } else {
            return null;
        }
        // Recycled rows are reused, so every widget below is reset on each call, not only on first
        // inflation.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ab_share_theme_item, null);
        }

        // The record keeps references to this row's widgets, so when a row is recycled the record
        // bound last points at it.
        view.setImageView((ImageView) convertView
                .findViewById(R.id.theme_item_image_view));
        ViewGroup.LayoutParams params = view.getImageView()
                .getLayoutParams();
        // Forces every thumbnail to the height passed to the constructor, whatever the layout file
        // says.
        if (params != null) { // 处理主题缩略图高度
            params.height = mHeight;
            view.getImageView().setLayoutParams(params);
        }
        view.setTextView((TextView) convertView
                .findViewById(R.id.theme_item_text_view));
        view.setThemeButton((ThemeButton) convertView
                .findViewById(R.id.theme_item_button));

        // Position tags let the shared mOnClick look up the record with getItem(tag).
        view.getTextView().setTag(position);
        view.getImageView().setTag(position);
        // 整个条目都可点击
        convertView.findViewById(R.id.lay_grid_item_theme).setTag(position);
        convertView.findViewById(R.id.lay_grid_item_theme).setOnClickListener(mOnClick);

        // 判断是本地模式还是网络模式，不需要更新下载就设置为已经下载
        if (view.getLocalInfo() || !view.getNeedUpdate()) {
            view.setDownloaded();
        }
        // 设置主题资源图片
        Bitmap bitmap = BitmapFactory.decodeFile(ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH
                + "/" + ShareModuleUtil.getNewThemeFileName(view.getSmall()));

        if (null == bitmap) { // 如果图片存不在，设置默认图片
            bitmap = mThemeLoadingBitmap;
        }

        view.getImageView().setImageBitmap(bitmap);

        // 处理主题模板选中效果
        if (mSelectedId == view.getId()) {
            view.getTextView().setTextColor(
                    mContext.getResources().getColor(
                            R.color.txt_share_at_btn_pressed));
            view.getImageView().setBackgroundResource(
                    R.drawable.ab_share_shape_bg_item_theme_image_on);

        } else {
            view.getTextView().setTextColor(
                    mContext.getResources().getColorStateList(
                            R.color.ab_share_function_text_color));
            view.getImageView().setBackgroundResource(
                    R.drawable.ab_share_bg_grid_item_theme_image);
        }

        view.getTextView().setText(view.getTitle());
        ThemeButton themeButton = view.getThemeButton();
        // Lets the button's click handler reach the record directly as well as through the tag.
        themeButton.setSelect(view);
        themeButton.setTag(position);
        themeButton.setOnClickListener(mOnClick);
        return convertView;
    }

    /**
     * Only rows bound by getView after this call show the new selection.
     */
    public void setSelectedId(int id) {
        mSelectedId = id;
    }

    public int getSelectedId() {
        return mSelectedId;
    }
}
