/*
 * Keeps one flat list of items and presents it as a sequence of grid pages for the paged
 * drag-and-drop grid. Each page holds rowCount() * columnCount() items, and only the last page may
 * hold fewer. A (page, indexInPage) pair from the grid becomes a flat list index through
 * getRealIndex. Deletes, moves and swaps then work directly on that list. Subclasses supply the
 * row and column counts.
 */
package com.renbenix.camera360.ui.dndpagergrid.renbenix;

import com.renbenix.camera360.ui.dndpagergrid.laplanete.mobile.PagedDragDropGridAdapter;
import com.renbenix.Camera360Lib.log.GLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class BaseArrayPagedDragDropGridAdapter<T> implements
		PagedDragDropGridAdapter {
	private static final String TAG = BaseArrayPagedDragDropGridAdapter.class
			.getSimpleName();

	private List<T> mList = new ArrayList<T>();

	public void add(int index, T item) {
		mList.add(index, item);
	}

	public void add(T item) {
		mList.add(item);
	}

	public void addAll(Collection<? extends T> collection) {
		mList.addAll(collection);
	}

	public void clear() {
		mList.clear();
	}

	@Override
	public int deleteDropZoneLocation() {
		return 0;
	}

	@Override
	public void deleteItem(int page, int indexInPage) {
		mList.remove(this.getRealIndex(page, indexInPage));
	}

	public void deleteItem(T item) {
		mList.remove(item);
	}

	@Override
	public boolean disableZoomAnimationsOnChangePage() {
		return true;
	}

	public int getCount() {
		if (mList == null)
			return 0;
		return mList.size();
	}

	/**
	 * Returns the backing list itself, so any change the caller makes to it changes what the grid
	 * shows.
	 */
	public List<T> getData() {
		return mList;
	}

	public T getItem(int position) {
		// Out-of-range positions give null here, while getItemAt lets the list throw.
		if (position < 0 || position > mList.size() - 1)
			return null;
		return mList.get(position);
	}

	@Override
	public T getItemAt(int page, int indexInPage) {
		return mList.get(this.getRealIndex(page, indexInPage));
	}

	@Override
	public int getPageWidth(int page) {
		return 0;
	}

	/**
	 * Every page before the requested one is full, so the offset is page times the full-page size.
	 * For example, with 3 rows and 4 columns, page 2 index 5 maps to 5 + 2 * 12 = 29.
	 */
	protected int getRealIndex(int page, int indexInPage) {
		if (page > 0) {
			indexInPage += page * itemCountInPage(page - 1);
		}
		return indexInPage;
	}

	@Override
	public int itemCountInPage(int page) {
		// Pages before the last are full. The last page gets the remainder. For example, 30 items
		// at 12 per page give 3 pages, and the last holds 30 - 12 * 2 = 6.
		if (page < pageCount() - 1)
			return rowCount() * columnCount();
		else
			return getCount() - rowCount() * columnCount() * (pageCount() - 1);
	}

	@Override
	public void moveItemToNextPage(int page, int indexInPage) {
		int nextPage = page + 1;
		if (nextPage <= pageCount() - 1) {
			int startIndex = getRealIndex(page, indexInPage);
			// The target is the real index of the next page's last item, computed before the
			// removal. Removing the earlier index shifts that item down by one, so inserting at
			// the old index places the moved item just after it, as the last item of the next
			// page.
			int endIndex = getRealIndex(nextPage, itemCountInPage(nextPage) - 1);
			T item = mList.remove(startIndex);
			mList.add(endIndex, item);
			GLogger.i(TAG, "moveItemToNextPage, move item from " + startIndex + " to " + endIndex);
		}

	}

	@Override
	public void moveItemToPreviousPage(int page, int indexInPage) {
		int previousPage = page - 1;
		if (previousPage >= 0) {
			int startIndex = getRealIndex(page, indexInPage);
			// The start index is greater than this target, so the removal leaves the target in
			// place. The insert puts the item at the previous page's last slot and pushes that
			// page's old last item to the first slot of the current page.
			int endINdex = getRealIndex(previousPage,
					itemCountInPage(previousPage) - 1);
			GLogger.i(TAG, "moveItemToPreviousPage, move item from " + startIndex + " to " + endINdex);
			T item = mList.remove(startIndex);
			mList.add(endINdex, item);
		}
	}

	@Override
	public int pageCount() {
		// This is a ceiling division that returns 0 for an empty list. For example, 12 items at 12
		// per page give (11 / 12) + 1 = 1 page, and 13 items give 2 pages.
		return getCount() == 0 ? 0 : (getCount() - 1) / (rowCount() * columnCount()) + 1;
	}

	@Override
	public void printLayout() {
	}

	@Override
	public boolean showRemoveDropZone() {
		return false;
	}

	@Override
	public void swapItems(int page1, int indexInPage1, int page2, int indexInPage2) {
		int item1 = getRealIndex(page1, indexInPage1);
		int item2 = getRealIndex(page2, indexInPage2);
		GLogger.i(TAG, "swapItems:" + item1 + "->" + item2);
		// Both positions are first converted to flat indices, so items can swap across pages.
		Collections.swap(mList, item1, item2);
	}
}
