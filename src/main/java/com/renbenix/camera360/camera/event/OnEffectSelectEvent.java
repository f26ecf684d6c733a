/*
 * Carries the chosen effect string and a sender activity tag from the constructor, plus a tag that
 * is set separately.
 */
package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

/**
 * 特效被选中了
 * 
 */
public class OnEffectSelectEvent extends BaseEvent {
    private String mEffect;
    /**
     * The constructor does not set this, so it stays null until setTag is called.
     */
    private String mTag;
    private String mFromActivityTag;

    public OnEffectSelectEvent(String effect, String fromActivityTag) {
        mEffect = effect;
        mFromActivityTag = fromActivityTag;
    }

    public String getEffect() {
        return mEffect;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }
}
