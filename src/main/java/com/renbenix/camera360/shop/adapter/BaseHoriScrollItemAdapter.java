package com.renbenix.camera360.shop.adapter;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a LinearHoriScrollView: it holds the items and builds one view per position with
 * initView. The scroll view registers itself as a HoriDataSetObserver and rebuilds its children
 * when notifyDataSetChange is called.
 */
public abstract class BaseHoriScrollItemAdapter<T> {

    /**
     * Told about changes of the data: one position added or removed, or everything changed.
     */
    public interface HoriDataSetObserver {
        void onAdd(int position);

        void onRemove(int position);

        void onInvalidated();
    }

    private final List<HoriDataSetObserver> mObservers = new ArrayList<HoriDataSetObserver>();
    private List<T> mData = new ArrayList<T>();

    /**
     * Builds the view of one position; called by the scroll view for every child it adds.
     */
    public abstract View initView(Context context, int position);

    /**
     * Replaces the items; a null list leaves the adapter empty. The views change on the next
     * notifyDataSetChange.
     */
    public void setData(List<T> data) {
        mData = new ArrayList<T>();
        if (data != null) {
            mData.addAll(data);
        }
    }

    public int getCount() {
        return mData.size();
    }

    /**
     * Null for a position outside the items.
     */
    public T getItem(int position) {
        if (position < 0 || position >= mData.size()) {
            return null;
        }
        return mData.get(position);
    }

    public void registerDataSetObserver(HoriDataSetObserver observer) {
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void unregisterDataSetObserver(HoriDataSetObserver observer) {
        mObservers.remove(observer);
    }

    /**
     * Every registered observer rebuilds all of its item views.
     */
    public void notifyDataSetChange() {
        for (HoriDataSetObserver observer : new ArrayList<HoriDataSetObserver>(mObservers)) {
            observer.onInvalidated();
        }
    }
}
