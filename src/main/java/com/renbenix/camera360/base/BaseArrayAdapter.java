package com.renbenix.camera360.base;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * BaseAdapter over a list of items; subclasses write getView. set keeps the given list itself (not
 * a copy), so a caller that changes that list and calls notifyDataSetChanged is shown the change.
 * set, add and addAll tell the views at once.
 */
public abstract class BaseArrayAdapter<T> extends BaseAdapter {

    private List<T> mList = new ArrayList<T>();

    public void add(T item) {
        mList.add(item);
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> items) {
        mList.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null list leaves the adapter empty.
     */
    public void set(List<T> list) {
        mList = list != null ? list : new ArrayList<T>();
        notifyDataSetChanged();
    }
}
