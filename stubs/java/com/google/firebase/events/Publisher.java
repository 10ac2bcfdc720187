// Stand-in for Firebase's event publisher, which components/EventBus.java implements: publishes an
// event to the handlers of its type.
package com.google.firebase.events;

public interface Publisher {
    void publish(Event<?> event);
}
