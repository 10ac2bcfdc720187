// Stand-in for Firebase's event type, as components/EventBus.java uses it: an event of a type
// (getType(), the Class its handlers are registered under) carrying a payload.
package com.google.firebase.events;

public class Event<T> {
    private final Class<T> type;
    private final T payload;

    public Event(Class<T> type, T payload) {
        this.type = type;
        this.payload = payload;
    }

    /** The event type: handlers registered for this class receive the event. */
    public Class<T> getType() {
        return type;
    }

    /** The payload handed to the handlers. */
    public T getPayload() {
        return payload;
    }
}
