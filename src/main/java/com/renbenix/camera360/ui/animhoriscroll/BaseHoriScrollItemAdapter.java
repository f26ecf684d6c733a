package com.renbenix.camera360.ui.animhoriscroll;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a LinearHoriScrollView: it holds the items and the selected position and builds one
 * view per position with initView. The strip registers itself as a HoriDataSetObserver: remove
 * tells it which position went, notifyDataSetChange makes it rebuild every item view.
 */
public abstract class BaseHoriScrollItemAdapter<T> {

    /**
     * Told about changes of the data: one position removed, or everything changed.
     */
    public interface HoriDataSetObserver {
        void onRemove(int position);

        void onInvalidated();
    }

    protected List<T> mList = new ArrayList<T>();

    private final List<HoriDataSetObserver> mObservers = new ArrayList<HoriDataSetObserver>();

    private int mSelectPosition = -1;

    /**
     * Builds the view of one position; called by the strip for every item it shows.
     */
    public abstract View initView(LinearHoriScrollView parent, Context context, int position);

    /**
     * Whether the item may be deleted in the strip's edit mode; none may unless a subclass says so.
     */
    public boolean couldItemRemovable(int position) {
        return false;
    }

    /**
     * Background for an item: pressedColor while pressed or selected, normalColor otherwise.
     */
    protected Drawable createStateListDrawable(int normalColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        drawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(pressedColor));
        drawable.addState(new int[]{}, new ColorDrawable(normalColor));
        return drawable;
    }

    public int getCount() {
        return mList.size();
    }

    /**
     * Null for a position outside the items.
     */
    public T getItem(int position) {
        if (position < 0 || position >= mList.size()) {
            return null;
        }
        return mList.get(position);
    }

    public int getSelectPosition() {
        return mSelectPosition;
    }

    public int indexOf(T item) {
        return mList.indexOf(item);
    }

    public void notifyDataSetChange() {
        for (HoriDataSetObserver observer : new ArrayList<HoriDataSetObserver>(mObservers)) {
            observer.onInvalidated();
        }
    }

    public void registerDataSetObserver(HoriDataSetObserver observer) {
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    /**
     * Removes the item and tells the strips the position it had; an unknown item is ignored.
     */
    public void remove(T item) {
        int position = mList.indexOf(item);
        if (position < 0) {
            return;
        }
        mList.remove(position);
        for (HoriDataSetObserver observer : new ArrayList<HoriDataSetObserver>(mObservers)) {
            observer.onRemove(position);
        }
    }

    /**
     * Replaces the items; a null list leaves the adapter empty. The views change when the adapter
     * is set on a strip or on notifyDataSetChange.
     */
    public void setData(List<T> data) {
        mList = new ArrayList<T>();
        if (data != null) {
            mList.addAll(data);
        }
    }

    public void setSelectPosition(int position) {
        mSelectPosition = position;
    }

    public void unregisterDataSetObserver(HoriDataSetObserver observer) {
        mObservers.remove(observer);
    }
}
