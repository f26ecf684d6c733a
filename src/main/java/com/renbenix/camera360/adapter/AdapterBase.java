/*
 * Keeps the context, an inflater made once from it, and the item list. getCount and getItem read
 * the list directly, and an item's id is its position, so ids do not stay with items when they
 * move.
 */
package com.renbenix.camera360.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of items; subclasses make the views.
 */
public abstract class AdapterBase extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private List<?> mList;

    public AdapterBase(Context context, List<?> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list != null ? list : new ArrayList<Object>();
    }

    public Context getContext() {
        return mContext;
    }

    public LayoutInflater getLayoutInflater() {
        return mInflater;
    }

    public List<?> getList() {
        return mList;
    }

    public void setList(List<?> list) {
        // A null list becomes an empty one, as in the constructor; setList does not call
        // notifyDataSetChanged.
        mList = list != null ? list : new ArrayList<Object>();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
