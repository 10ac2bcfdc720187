// Stand-in for Firebase's internal event type (obfuscated name `a`), as components/n.java uses it:
// an event of a type (a(), the Class its handlers are registered under) carrying a payload.
package com.google.firebase.b;

public class a<T> {
    private final Class<T> type;
    private final T payload;

    public a(Class<T> type, T payload) {
        this.type = type;
        this.payload = payload;
    }

    /** The event type: handlers registered for this class receive the event. */
    public Class<T> a() {
        return type;
    }

    /** The payload handed to the handlers. */
    public T b() {
        return payload;
    }
}
