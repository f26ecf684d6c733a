/*
 * Adapter over three parallel arrays with one entry per site: the tags array sets the count, and
 * each position reads the same index in all three. getItem returns the tag string, and getView
 * stores that tag on the item view.
 */
package com.renbenix.camera360.login;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import mineRio.Android.Camera360.R;

/**
 * The third-party sites of the login screen's grid. Each item view carries its site tag, which
 * the screen reads back when the item is tapped.
 */
public class SnsSiteAdapter extends BaseAdapter {

    private final int[] mIcons;
    private final int[] mNames;
    private final String[] mTags;

    /**
     * The arrays are kept as given; icons and names must be at least as long as tags, or getView
     * throws for the positions they lack.
     */
    public SnsSiteAdapter(int[] icons, int[] names, String[] tags) {
        mIcons = icons;
        mNames = names;
        mTags = tags;
    }

    @Override
    public int getCount() {
        return mTags.length;
    }

    @Override
    public Object getItem(int position) {
        return mTags[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled convertView is reused as it is; its icon, name and tag are all rewritten
        // below, so nothing from an earlier site stays.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pg_login_third_site_item, parent, false);
        }
        ((ImageView) view.findViewById(R.id.id_third_site_icon)).setImageResource(mIcons[position]);
        ((TextView) view.findViewById(R.id.id_third_site_name)).setText(mNames[position]);
        // Set on every call, not only after inflation, because a reused view may have carried
        // another site's tag.
        view.setTag(mTags[position]);
        return view;
    }
}
