/*
 * Pairs a date string with a pending-upload count that starts at 1 and is stepped up or down until
 * isLast sees it run out.
 */
package com.renbenix.camera360.cloud.struct;

import android.annotation.SuppressLint;

@SuppressLint("NewApi")
public class DayInformation
{
    private int nCount = 1;
    private String strDate = null;

    public DayInformation() {
    }

    public void decrement() {
        this.nCount = (this.nCount - 1);
    }

    public String getDate() {
        return this.strDate;
    }

    public int getUploadNeedCount() {
        return this.nCount;
    }

    public void increment() {
        this.nCount = (1 + this.nCount);
    }

    public boolean isLast() {
        boolean bLast = false;

        // A count below zero, such as -1 after two decrements from 1, also reads as last.
        if (this.nCount <= 0)
            bLast = true;

        return bLast;
    }

    public void setDate(String strDate) {
        this.strDate = strDate;
    }

    public void setUploadNeedCount(int nCount) {
        this.nCount = nCount;
    }
}
