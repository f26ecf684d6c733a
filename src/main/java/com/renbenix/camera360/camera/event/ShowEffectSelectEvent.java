/*
 * Targeted event carrying a tag, the last chosen effect and a parent View for the effect selection
 * view.
 */
package com.renbenix.camera360.camera.event;

import android.view.View;

import com.renbenix.lib.eventbus.BaseTargetEvent;

public class ShowEffectSelectEvent extends BaseTargetEvent {
    private String mTag;
    private String mLastEffect;
    private View mParent;

    public ShowEffectSelectEvent(String tag, String lastEffect, View parent, String targetName) {
        // The target name is passed to BaseTargetEvent first, because Java requires the superclass
        // constructor to run before any field here is set.
        super(targetName);
        this.mTag = tag;
        this.mLastEffect = lastEffect;
        this.mParent = parent;
    }

    public String getLastEffect() {
        return mLastEffect;
    }

    public View getParent() {
        return mParent;
    }

    public String getTag() {
        return mTag;
    }
}
