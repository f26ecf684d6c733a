/*
 * Carries a public flag, set by the constructor, for whether the home guide page should be shown.
 */
package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

/**
 * 需要直接跳到相机时，将相机Fragment显示
 * @see showHomeGuidePage 
 * 			true:显示引导页
 * 			false：不显示引导页
 */
public class ShowCameraFragmentEvent extends BaseEvent {
	public ShowCameraFragmentEvent(boolean isShowGuidePage) {
		showHomeGuidePage = isShowGuidePage;
	}
	public boolean showHomeGuidePage = false;
}
