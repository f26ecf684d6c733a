/*
 * Event-bus event carrying whether anti-shake was switched on or off, read back through
 * isAntiShakeOn.
 */
package com.renbenix.camera360.lib.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

public class TurnOnOffAntiShakeEvent extends BaseEvent {
	public TurnOnOffAntiShakeEvent(boolean isOn) {
		mIsOn = isOn;
	}

	public boolean isAntiShakeOn() {
		return mIsOn;
	}

	private boolean mIsOn;
}
