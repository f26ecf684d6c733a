package com.renbenix.camera360.lib.camera.lib.parameters;

/**
 * A growing list of ints.
 */
public class IntArray {

    private static final int INIT_CAPACITY = 8;

    private int[] mData = new int[INIT_CAPACITY];
    private int mSize = 0;

    public void add(int value) {
        if (mSize == mData.length) {
            int[] temp = new int[mSize * 2];
            System.arraycopy(mData, 0, temp, 0, mSize);
            mData = temp;
        }
        mData[mSize++] = value;
    }

    public int size() {
        return mSize;
    }

    /**
     * The values, in result when it is large enough, else in a new array.
     */
    public int[] toArray(int[] result) {
        if (result == null || result.length < mSize) {
            result = new int[mSize];
        }
        System.arraycopy(mData, 0, result, 0, mSize);
        return result;
    }
}
