/*
 * An empty event type with no fields; only its class identifies it.
 */
package com.renbenix.camera360.nearbytransfer.event;

import com.renbenix.lib.eventbus.BaseEvent;

public class FinishMyCenterEvent extends BaseEvent {
}
