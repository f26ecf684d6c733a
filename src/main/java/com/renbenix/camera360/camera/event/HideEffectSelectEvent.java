/*
 * Immutable pair of flags for closing the effect selection view, set once by the constructor and
 * read through two getters.
 */
package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

public class HideEffectSelectEvent extends BaseEvent {
    /**
     * The constructor is the only way to build this event, so both false defaults are always
     * overwritten.
     */
    private boolean mNeedAnimation = false;
    private boolean mIsFromCancel = false;

    /**
     * @param needAnimation
     *            关闭时是否需要动画效果
     * @param isFromCancel
     *            关闭动作是否来自点击“关闭”按钮
     */
    public HideEffectSelectEvent(boolean needAnimation, boolean isFromCancel) {
        mNeedAnimation = needAnimation;
        mIsFromCancel = isFromCancel;
    }

    public boolean isFromCancel() {
        return mIsFromCancel;
    }

    public boolean needAnimation() {
        return mNeedAnimation;
    }
}
