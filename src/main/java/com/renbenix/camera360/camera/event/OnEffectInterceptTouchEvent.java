/*
 * Carries one public flag, set by the constructor, telling receivers whether touch events should
 * be intercepted.
 */
package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

public class OnEffectInterceptTouchEvent extends BaseEvent {
    public boolean mInterceptTouchEvent;

    public OnEffectInterceptTouchEvent(boolean interceptTouchEvent) {
        mInterceptTouchEvent = interceptTouchEvent;
    }
}
