// Stand-in for Google Play services' internal precondition checks (obfuscated name `z`), as
// firebase/components/n.java calls it: returns the reference, or throws NullPointerException when
// it is null.
package com.google.android.gms.common.internal;

public final class z {
    private z() {
    }

    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
