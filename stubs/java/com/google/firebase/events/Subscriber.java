// Stand-in for Firebase's event subscriber, which components/EventBus.java implements: registers a
// handler for an event type, run on the given executor or on the subscriber's default one.
package com.google.firebase.events;

import java.util.concurrent.Executor;

public interface Subscriber {
    <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);

    <T> void subscribe(Class<T> type, EventHandler<? super T> handler);
}
