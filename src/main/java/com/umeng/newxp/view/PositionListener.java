package com.umeng.newxp.view;

/**
 * Callback for a selected index; no range is enforced here.
 */
public interface PositionListener {
    /**
     * @param index
     *            the selected index
     */
    public void onIndexSelected(int index);
}
