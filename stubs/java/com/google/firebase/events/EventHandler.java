// Stand-in for Firebase's event handler, as components/EventBus.java calls it: handles one event
// of its type.
package com.google.firebase.events;

public interface EventHandler<T> {
    void handle(Event<T> event);
}
