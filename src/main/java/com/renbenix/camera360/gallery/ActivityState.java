package com.renbenix.camera360.gallery;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.renbenix.album.views.GLBaseView;

/**
 * One page of a gallery activity, kept on the StateManager's stack. The manager calls the
 * lifecycle methods under the render lock; a page started for a result gets its ResultEntry back
 * in onStateResult when it is resumed after the page above finished.
 */
public abstract class ActivityState {
    protected RootActivity mActivity;
    protected Bundle mData;

    protected static class ResultEntry {
        public int requestCode;
        public int resultCode = Activity.RESULT_CANCELED;
        public Intent resultData;
    }

    protected ResultEntry mReceivedResults;
    protected ResultEntry mResult;

    private boolean mDestroyed = false;
    private boolean mIsFinishing = false;

    protected ActivityState() {
    }

    void initialize(RootActivity activity, Bundle data) {
        mActivity = activity;
        mData = data;
    }

    public Bundle getData() {
        return mData;
    }

    protected void setContentPane(GLBaseView content) {
        mActivity.getGLRoot().setContentPane(content);
    }

    protected void setContentPaneBackground(float[] color) {
        mActivity.getGLRoot().setContentPaneBackground(color);
    }

    protected void onBackPressed() {
        mActivity.getStateManager().finishState(this);
    }

    /**
     * What the page below gets in onStateResult when this page finishes.
     */
    protected void setStateResult(int resultCode, Intent data) {
        if (mResult == null) return;
        mResult.resultCode = resultCode;
        mResult.resultData = data;
    }

    protected void onConfigurationChanged(Configuration config) {
    }

    protected void onSaveState(Bundle outState) {
    }

    protected void onStateResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onCreate(Bundle data, Bundle storedState) {
    }

    protected void onPause() {
    }

    protected void onResume() {
    }

    protected void onDestroy() {
        mDestroyed = true;
    }

    public void invalidate() {
    }

    void resume() {
        ResultEntry entry = mReceivedResults;
        mReceivedResults = null;
        onResume();
        if (entry != null) {
            onStateResult(entry.requestCode, entry.resultCode, entry.resultData);
        }
    }

    boolean isDestroyed() {
        return mDestroyed;
    }

    void setFinishing() {
        mIsFinishing = true;
    }

    public boolean isFinishing() {
        return mIsFinishing;
    }
}
