/*
 * Immutable event pairing an effect type key with a sub-effect key. Both are fixed by the
 * constructor and read through getters, and either may be null because nothing checks them.
 */
package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

/**
 * 特效改变的消息
 *
 */
public class EffectChangeEvent extends BaseEvent
{
	private String effectTypeKey = null;
	private String subEffectKey = null;

	public EffectChangeEvent(String effectTypeKey, String subEffectKey)
	{
		this.subEffectKey = subEffectKey;
		this.effectTypeKey = effectTypeKey;
	}

	public String getEffectTypeKey()
	{
		return effectTypeKey;
	}

	public String getSubEffectKey()
	{
		return subEffectKey;

	}

}
