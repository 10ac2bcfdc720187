// Stand-in for Firebase's internal event handler (obfuscated name `b`), as components/n.java calls
// it: handles one event of its type.
package com.google.firebase.b;

public interface b<T> {
    void a(a<T> event);
}
