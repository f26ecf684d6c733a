/*
 * One test registers a Screen on the shared bus, posts three events, unregisters it, posts once
 * more and expects only the first post to be recorded. Screen keeps only TargetEvents aimed at
 * "Screen", so the test covers delivery by type and filtering by target together.
 */
package com.renbenix.lib.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Subscribers declare public onEvent(XxxEvent) methods; a posted event reaches the registered
 * subscribers whose onEvent takes its type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PGEventBusTest {

    public static class TargetEvent extends BaseTargetEvent {
        public TargetEvent(String target) {
            super(target);
        }
    }

    public static class OtherEvent extends BaseEvent {
    }

    public static class Screen {
        /**
         * Events are kept in arrival order.
         */
        final List<TargetEvent> received = new ArrayList<TargetEvent>();

        public void onEvent(TargetEvent event) {
            if (event.isTarget("Screen")) {
                received.add(event);
            }
        }
    }

    @Test
    public void postedEventReachesRegisteredSubscriberUntilUnregistered() {
        Screen screen = new Screen();
        PGEventBus.getInstance().register(screen);
        TargetEvent first = new TargetEvent("Screen");
        PGEventBus.getInstance().post(first);
        // This event reaches onEvent, but isTarget rejects it.
        PGEventBus.getInstance().post(new TargetEvent("Elsewhere"));
        // Screen has no onEvent that takes OtherEvent.
        PGEventBus.getInstance().post(new OtherEvent());
        PGEventBus.getInstance().unregister(screen);
        // After unregistering, this matching event must not arrive.
        PGEventBus.getInstance().post(new TargetEvent("Screen"));

        assertEquals(1, screen.received.size());
        // assertSame checks that the very instance that was posted was delivered.
        assertSame(first, screen.received.get(0));
    }
}
