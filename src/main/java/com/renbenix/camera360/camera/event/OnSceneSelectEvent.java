/*
 * Carries the chosen SceneTemplate, set once by the constructor and returned unchanged by the
 * getter.
 */
package com.renbenix.camera360.camera.event;

import com.renbenix.camera360.scenetemplate.SceneTemplate;
import com.renbenix.lib.eventbus.BaseEvent;

/**
 * 场景选中了
 *
 */
public class OnSceneSelectEvent extends BaseEvent {
	/**
	 * Stored as passed, and null is not rejected.
	 */
	private SceneTemplate mSceneTemplate;
	
	public OnSceneSelectEvent(SceneTemplate sceneTemplate) {
		mSceneTemplate = sceneTemplate;
	}
	
	public SceneTemplate getSceneTemplate() {
		return mSceneTemplate;
	}
}
