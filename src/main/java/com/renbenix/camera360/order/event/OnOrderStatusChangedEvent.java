/*
 * Empty BaseEvent subclass that carries no data, so its type alone is the signal sent on the event
 * bus.
 */
package com.renbenix.camera360.order.event;

import com.renbenix.lib.eventbus.BaseEvent;

public class OnOrderStatusChangedEvent extends BaseEvent {
}
