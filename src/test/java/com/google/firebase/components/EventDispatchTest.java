package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.b.a;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

/** Job 21, the event dispatcher: events published before a() are held, then delivered in order; later ones at once. */
public class EventDispatchTest {

    @Test
    public void holdsThenDeliversInOrderToHandlersOfTheirType() {
        Executor direct = Runnable::run;
        n dispatcher = new n(direct);
        List<String> got = new ArrayList<>();
        dispatcher.<String>a(String.class, direct, event -> got.add("text " + event.b()));
        dispatcher.<Integer>a(Integer.class, direct, event -> got.add("number " + event.b()));

        dispatcher.a(new a<>(String.class, "one"));
        dispatcher.a(new a<>(Integer.class, 2));
        dispatcher.a(new a<>(Long.class, 9L)); // no handler for its type
        dispatcher.a(new a<>(String.class, "three"));
        assertTrue(got.isEmpty());

        dispatcher.a();
        assertEquals(Arrays.asList("text one", "number 2", "text three"), got);
        dispatcher.a(); // a second drain sends nothing again
        dispatcher.a(new a<>(Integer.class, 4));
        assertEquals(Arrays.asList("text one", "number 2", "text three", "number 4"), got);
    }
}
