/*
 * Exercises EventBus with an executor that runs each task on the calling thread, so every handler
 * has finished by the time publish() or the drain returns and the list can be checked on the next
 * line.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.events.Event;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

/** The event dispatcher: events published before enablePublishingAndFlushPending() are held, then delivered in order; later ones at once. */
public class EventDispatchTest {

    @Test
    public void holdsThenDeliversInOrderToHandlersOfTheirType() {
        // Runs each task inline, so delivery order equals dispatch order.
        Executor direct = Runnable::run;
        EventBus dispatcher = new EventBus(direct);
        List<String> got = new ArrayList<>();
        dispatcher.<String>subscribe(String.class, direct, event -> got.add("text " + event.getPayload()));
        dispatcher.<Integer>subscribe(Integer.class, direct, event -> got.add("number " + event.getPayload()));

        dispatcher.publish(new Event<>(String.class, "one"));
        dispatcher.publish(new Event<>(Integer.class, 2));
        dispatcher.publish(new Event<>(Long.class, 9L)); // no handler for its type
        dispatcher.publish(new Event<>(String.class, "three"));
        // Nothing is delivered before the drain, whatever the event's type.
        assertTrue(got.isEmpty());

        dispatcher.enablePublishingAndFlushPending();
        // The Long event is missing: it was queued and flushed, but no handler is registered for
        // its type.
        assertEquals(Arrays.asList("text one", "number 2", "text three"), got);
        dispatcher.enablePublishingAndFlushPending(); // a second drain sends nothing again
        // After the drain publish() dispatches inline, so the handler has run before the next
        // assertion.
        dispatcher.publish(new Event<>(Integer.class, 4));
        assertEquals(Arrays.asList("text one", "number 2", "text three", "number 4"), got);
    }
}
