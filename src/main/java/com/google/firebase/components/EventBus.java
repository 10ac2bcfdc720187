/*
 * Routes events to handlers by the event's exact type. subscribe() records each handler with its
 * executor under that type, and publish() looks the handlers up and hands one task per handler to
 * its executor. Until enablePublishingAndFlushPending() runs, publish() only queues. That call
 * swaps the queue out and re-publishes each event, and after it publish() dispatches at once.
 * handlerMap and pendingEvents are only touched under this object's monitor, and handler code
 * always runs outside it.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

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
class EventBus implements Subscriber, Publisher {

    /**
     * A map of event type to all {@link EventHandler} registered for that event
     * type.
     */
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>>
            handlerMap = new HashMap<>();

    /**
     * Events that have been published but not dispatched yet. After the queue has been drained,
     * this is set to null and events are dispatched directly.
     */
    private Queue<Event<?>> pendingEvents = new ArrayDeque<>();

    /**
     * A null value is accepted here, but it then fails the executor check when the two-argument
     * subscribe() passes it on.
     */
    private final Executor defaultExecutor;

    EventBus(Executor executor) {
        this.defaultExecutor = executor;
    }

    /**
     * Registers a handler for the given event type, run on the given executor.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> void subscribe(Class<T> type, Executor executor,
            EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        // A type's map is made on its first subscription and never removed. It is a
        // ConcurrentHashMap so that publish() can iterate its entries outside the lock while
        // subscribe() adds to it.
        if (!handlerMap.containsKey(type)) {
            handlerMap.put(type, new ConcurrentHashMap<>());
        }
        // Keyed by handler, so subscribing the same handler again for a type replaces its executor
        // instead of adding a second delivery. The cast drops the ? super T bound. Only events
        // whose getType() equals this type are looked up under it.
        handlerMap.get(type).put((EventHandler<Object>) handler, executor);
    }

    /**
     * Registers a handler for the given event type, run on the default executor.
     */
    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        // The called method null-checks defaultExecutor along with the arguments.
        subscribe(type, defaultExecutor, handler);
    }

    /**
     * Queries handlers for given event.
     */
    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(
            Event<?> event) {
        // Hands back a live entry set that is iterated outside the lock; handlers added or removed
        // meanwhile may or may not receive the event.
        Map<EventHandler<Object>, Executor> handlersForEvent = handlerMap.get(event.getType());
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
    final void enablePublishingAndFlushPending() {
        Queue<Event<?>> oldPending;
        // The queue is swapped out under the lock and drained outside it, so handlers never run
        // while this monitor is held.
        synchronized (this) {
            if (pendingEvents != null) {
                oldPending = pendingEvents;
                pendingEvents = null;
            } else {
                oldPending = null;
            }
        }
        if (oldPending != null) {
            // Queued events go out in publish order, but an event published during this loop is
            // dispatched directly and may overtake them.
            for (Event<?> event : oldPending) {
                // Goes back through publish(), which now finds pendingEvents null and dispatches
                // directly instead of queueing again.
                publish(event);
            }
        }
    }

    public void publish(final Event<?> event) {
        // Null is rejected before anything is queued, so the pending queue never holds null.
        Preconditions.checkNotNull(event);
        synchronized (this) {
            // Checked under the same lock as the swap in enablePublishingAndFlushPending(), so a
            // concurrent event is either queued before the swap and drained there, or dispatched
            // here; none is lost.
            if (pendingEvents != null) {
                pendingEvents.add(event);
                return;
            }
        }
        // The monitor taken above is released by this point, and getHandlers takes it again only
        // for the lookup. Matching is by exact type, so handlers subscribed to a supertype do not
        // get the event.
        for (final Map.Entry<EventHandler<Object>, Executor> entry : getHandlers(event)) {
            // Each handler runs on the executor it was registered with, so no order between
            // handlers is kept.
            entry.getValue().execute(() -> ((EventHandler) entry.getKey()).handle(event));
        }
    }
}
