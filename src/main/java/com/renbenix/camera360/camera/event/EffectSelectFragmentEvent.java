/*
 * Immutable event carrying an effect type key and an effect key. The constructor takes the type
 * key first, the same argument order as EffectChangeEvent.
 */
package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

public class EffectSelectFragmentEvent extends BaseEvent{
	private String effectTypeKey;
	private String effectKey;
	public EffectSelectFragmentEvent(String effectTypeKey, String effectKey) {
		this.effectTypeKey = effectTypeKey;
		this.effectKey = effectKey;
	}
	public String getEffectKey() {
		return effectKey;
	}
	public String getEffectTypeKey() {
		return effectTypeKey;
	}
}
