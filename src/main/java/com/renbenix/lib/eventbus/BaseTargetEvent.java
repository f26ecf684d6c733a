/*
 * Event aimed at one tag; a receiver calls isTarget with its own tag to check whether it is the
 * addressee.
 */
package com.renbenix.lib.eventbus;

public class BaseTargetEvent extends BaseEvent {
    private String mTargetTag;
    public BaseTargetEvent(String targetTAG) {
        this.mTargetTag = targetTAG;
    }

    public String getTargetTag() {
        return mTargetTag;
    }

    /**
     * 是否是发给指定标签的事件，未设置目标时对任何标签都成立
     */
    public boolean isTarget(String fromTAG) {
        return mTargetTag == null || mTargetTag.isEmpty() || mTargetTag.equals(fromTAG);
    }
}
