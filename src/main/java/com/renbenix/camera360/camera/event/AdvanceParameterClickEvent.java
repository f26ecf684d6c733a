/*
 * Carries one ListPreference in a public field, which the sender assigns after construction.
 */
package com.renbenix.camera360.camera.event;

import com.renbenix.camera360.lib.camera.lib.parameters.ListPreference;
import com.renbenix.lib.eventbus.BaseEvent;

public class AdvanceParameterClickEvent extends BaseEvent{
	public ListPreference pref;
}
