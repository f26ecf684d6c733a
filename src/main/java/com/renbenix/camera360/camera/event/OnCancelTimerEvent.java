/*
 * Carries one public flag, set by the constructor, for whether the effect view should also be
 * hidden.
 */
package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

/**
 * 取消Timer的倒计时
 * 
 */
public class OnCancelTimerEvent extends BaseEvent {
    public boolean mIsHideEffectView;

    public OnCancelTimerEvent(boolean isHideEffectView) {
        mIsHideEffectView = isHideEffectView;
    }
}
