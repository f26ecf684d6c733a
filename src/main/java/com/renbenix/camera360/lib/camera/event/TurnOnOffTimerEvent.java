/*
 * Event-bus event carrying whether the timer was switched on or off, read through isTimerOn.
 */
package com.renbenix.camera360.lib.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

public class TurnOnOffTimerEvent extends BaseEvent {
	public TurnOnOffTimerEvent(boolean isOn) {
		mIsOn = isOn;
	}

	public boolean isTimerOn() {
		return mIsOn;
	}

	private boolean mIsOn;
}
