// Stand-in for Firebase's internal event subscriber (obfuscated name `c`), which components/n.java
// implements: registers a handler for an event type, run on the given executor or on the
// subscriber's default one.
package com.google.firebase.b;

import java.util.concurrent.Executor;

public interface c {
    <T> void a(Class<T> type, Executor executor, b<? super T> handler);

    <T> void a(Class<T> type, b<? super T> handler);
}
