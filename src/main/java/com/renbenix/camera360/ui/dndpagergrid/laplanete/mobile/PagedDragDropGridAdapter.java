package com.renbenix.camera360.ui.dndpagergrid.laplanete.mobile;

/**
 * What a paged drag-and-drop grid asks of its data: the pages, the items on each page, and the
 * moves a drag makes (swap, to the next or previous page, delete in the drop zone).
 */
public interface PagedDragDropGridAdapter {

    int columnCount();

    int deleteDropZoneLocation();

    void deleteItem(int page, int indexInPage);

    boolean disableZoomAnimationsOnChangePage();

    Object getItemAt(int page, int indexInPage);

    int getPageWidth(int page);

    int itemCountInPage(int page);

    void moveItemToNextPage(int page, int indexInPage);

    void moveItemToPreviousPage(int page, int indexInPage);

    int pageCount();

    void printLayout();

    int rowCount();

    boolean showRemoveDropZone();

    void swapItems(int page1, int indexInPage1, int page2, int indexInPage2);
}
