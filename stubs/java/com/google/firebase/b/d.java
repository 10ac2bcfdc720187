// Stand-in for Firebase's internal event publisher (obfuscated name `d`), which components/n.java
// implements: publishes an event to the handlers of its type.
package com.google.firebase.b;

public interface d {
    void a(a<?> event);
}
