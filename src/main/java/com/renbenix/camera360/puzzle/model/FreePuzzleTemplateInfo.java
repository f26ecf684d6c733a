/*
 * Holds how one template is placed in a free puzzle: four edge ratios, a rotation and an id. All
 * values start at zero and change only through the setters.
 */
package com.renbenix.camera360.puzzle.model;

/**
 *  自由拼图的打包的拼图信息
 *
 */
public class FreePuzzleTemplateInfo {

    private float mLeftRadio = 0; //该拼图模板相对于大宽度拼图的起始X坐标
    private float mTopRadio = 0; //该拼图模板相对于大的高度的起始Y坐标
    private float mRightRadio;
    private float mBottomRadio;
    //整个拼图的右方和下方的超出范围的宽度
    private float mRotateDegree;
    private int id = 0;

    /**
     * Sets the same zero values Java would give the fields by default.
     */
    public FreePuzzleTemplateInfo(){
        mRightRadio = 0;
        mBottomRadio = 0;
        mRotateDegree = 0;
    }

    public float getBottomRadio() {
        return mBottomRadio;
    }

    public int getId() {
        return id;
    }

    public float getLeftRadio() {
        return mLeftRadio;
    }

    public float getRightRadio() {
        return mRightRadio;
    }
    public float getRotateDegree() {
        return mRotateDegree;
    }

    public float getTopRadio() {
        return mTopRadio;
    }

    public  void setBottomRadio(float mBottom) {
        this.mBottomRadio = mBottom;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLeftRadio(float mLeft) {
        this.mLeftRadio = mLeft;
    }

    public void setRightRadio(float mRight) {
        this.mRightRadio = mRight;
    }

    public void setRotateDegree(float mRotateDegree) {
        this.mRotateDegree = mRotateDegree;
    }

    public void setTopRadio(float mTop) {
        this.mTopRadio = mTop;
    }

    /**
     * The returned text leaves out id.
     */
    @Override
    public String toString() {
        return "mLeftRadio =  " + mLeftRadio + " mTopRadio =" + mTopRadio +
                " mRightRadio = " + mRightRadio + "mBottomRadio =  " + mBottomRadio +
                " mRotateDegree = " + mRotateDegree;
    }
}
