/*
 * Carries a final flag, set once by the constructor, marking whether the request came from a push.
 */
package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

/**
 * 需要显示场景选择界面的时候抛出被消息
 *
 */
public class ShowSceneSelectEvent extends BaseEvent{
    public final boolean mFromPush;
	
	public ShowSceneSelectEvent(boolean fromPush) {
        mFromPush = fromPush;
	}
}
