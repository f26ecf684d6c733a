/*
 * Adapts a list of AtAttentionBean to list rows of two kinds: header rows showing the group type,
 * and person rows showing the name with a check image and text colour that follow the selected
 * flag. A recycled view is reused only when its tag matches the row kind. The selected and normal
 * colours are read once in the constructor.
 */
package com.renbenix.share.at;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mineRio.Android.Camera360.R;

public class AtListAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private List<AtAttentionBean> atBeans = null;
    private int mSelected;
    private int mNormal;

    public AtListAdapter(Context context, List<AtAttentionBean> atBeans) {
        inflater = LayoutInflater.from(context);
        this.atBeans = atBeans;
        mSelected = context.getResources().getColor(R.color.txt_share_at_btn_pressed);
        mNormal = context.getResources().getColor(R.color.txt_share_at_btn_off);
    }

    public static class ViewHolder {
        TextView mName;
        ImageView mChecker;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return atBeans == null ? 0 : atBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return atBeans == null ? null : atBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with an item if the list changes.
        return position;
    }

    public List<AtAttentionBean> getList() {
        return atBeans;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null list or a null item yields null instead of a view.
        if (atBeans == null)
            return null;
        AtAttentionBean mAtAttentionBean = atBeans.get(position);
        if (mAtAttentionBean == null)
            return null;
        ViewHolder mHolder = null;
        if (mAtAttentionBean.isTag()) {
            TextView mTextView;
            // A header view is reused only if its tag holds a TextView; otherwise the header
            // layout is inflated again.
            if (convertView != null && convertView.getTag() instanceof TextView)
                mTextView = (TextView) convertView.getTag();
            else {
                convertView = inflater.inflate(R.layout.ab_share_at_attention_lv_tag, null);
                mTextView = (TextView) convertView.findViewById(R.id.tv_share_at_tag);
            }
            mTextView.setText(mAtAttentionBean.getGroupType());
        } else {
            // A recycled view is reused only if its tag is a ViewHolder, meaning it was built as a
            // person row; otherwise a fresh person row is inflated.
            if (convertView != null && convertView.getTag() instanceof ViewHolder)
                mHolder = (ViewHolder) convertView.getTag();
            else {
                convertView = inflater.inflate(R.layout.ab_share_at_attention_lv, null);
                mHolder = new ViewHolder();
                mHolder.mName = (TextView) convertView.findViewById(R.id.attention_name);
                mHolder.mChecker = (ImageView) convertView.findViewById(R.id.attention_selected);
            }
            mHolder.mName.setText(mAtAttentionBean.getName());
            // Both branches set the state explicitly, so a recycled row never keeps the previous
            // item's check state or colour.
            if (mAtAttentionBean.isSelected()) {
                mHolder.mChecker.setSelected(true);
                mHolder.mName.setTextColor(mSelected);
            } else {
                mHolder.mChecker.setSelected(false);
                mHolder.mName.setTextColor(mNormal);
            }
        }
        // For person rows this stores the holder, so a later call can skip the findViewById
        // lookups.
        convertView.setTag(mHolder);
        return convertView;
    }

    /**
     * Only replaces the reference; the list shows the new data after notifyDataSetChanged is
     * called.
     */
    public void setList(List<AtAttentionBean> atBeans) {
        this.atBeans = atBeans;
    }
}
