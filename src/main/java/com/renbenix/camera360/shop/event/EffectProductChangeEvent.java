/*
 * An empty event type with no fields of its own, extending the event bus base event.
 */
package com.renbenix.camera360.shop.event;

import com.renbenix.lib.eventbus.BaseEvent;

public class EffectProductChangeEvent extends BaseEvent {

}
