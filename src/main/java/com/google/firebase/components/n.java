package com.google.firebase.components;

import com.google.android.gms.common.internal.z;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Dispatches published events to the handlers registered for their type. Events published
 * before the pending queue is drained are held back until then.
 */
class n implements com.google.firebase.b.c, com.google.firebase.b.d {

    /**
     * A map of event type to all {@link com.google.firebase.b.b} registered for that event
     * type.
     */
    private final Map<Class<?>, ConcurrentHashMap<com.google.firebase.b.b<Object>, Executor>>
            a = new HashMap<>();

    /**
     * Events that have been published but not dispatched yet. After the queue has been drained,
     * this is set to null and events are dispatched directly.
     */
    private Queue<com.google.firebase.b.a<?>> b = new ArrayDeque<>();

    private final Executor c;

    n(Executor executor) {
        this.c = executor;
    }

    /**
     * Registers a handler for the given event type, run on the given executor.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> void a(Class<T> type, Executor executor,
            com.google.firebase.b.b<? super T> handler) {
        z.a(type);
        z.a(handler);
        z.a(executor);
        if (!a.containsKey(type)) {
            a.put(type, new ConcurrentHashMap<>());
        }
        a.get(type).put((com.google.firebase.b.b<Object>) handler, executor);
    }

    /**
     * Registers a handler for the given event type, run on the default executor.
     */
    public <T> void a(Class<T> type, com.google.firebase.b.b<? super T> handler) {
        a(type, c, handler);
    }

    /**
     * Queries handlers for given event.
     */
    private synchronized Set<Map.Entry<com.google.firebase.b.b<Object>, Executor>> b(
            com.google.firebase.b.a<?> event) {
        // Hands back a live entry set that is iterated outside the lock; handlers added or removed
        // meanwhile may or may not receive the event.
        Map<com.google.firebase.b.b<Object>, Executor> handlersForEvent = a.get(event.a());
        if (handlersForEvent == null) {
            // An event type with no handlers is dropped silently.
            return Collections.emptySet();
        } else {
            return handlersForEvent.entrySet();
        }
    }

    /**
     * Publishes the pending events and stops further queueing. Calling it again has no effect.
     */
    final void a() {
        Queue<com.google.firebase.b.a<?>> oldPending;
        // The queue is swapped out under the lock and drained outside it, so handlers never run
        // while this monitor is held.
        synchronized (this) {
            if (b != null) {
                oldPending = b;
                b = null;
            } else {
                oldPending = null;
            }
        }
        if (oldPending != null) {
            // Queued events go out in publish order, but an event published during this loop is
            // dispatched directly and may overtake them.
            for (com.google.firebase.b.a<?> event : oldPending) {
                a(event);
            }
        }
    }

    public void a(final com.google.firebase.b.a<?> event) {
        z.a(event);
        synchronized (this) {
            // Checked under the same lock as the swap in a(), so a concurrent event is either
            // queued before the swap and drained there, or dispatched here; none is lost.
            if (b != null) {
                b.add(event);
                return;
            }
        }
        for (final Map.Entry<com.google.firebase.b.b<Object>, Executor> entry : b(event)) {
            // Each handler runs on the executor it was registered with, so no order between
            // handlers is kept.
            entry.getValue().execute(() -> ((com.google.firebase.b.b) entry.getKey()).a(event));
        }
    }
}
