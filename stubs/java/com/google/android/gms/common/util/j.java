// Stand-in for Google Play services' internal IO utility (obfuscated name `j`), as
// common/util/n.java calls it: closes a Closeable, ignoring null and a failing close.
package com.google.android.gms.common.util;

import java.io.Closeable;
import java.io.IOException;

public final class j {
    private j() {
    }

    public static void a(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do when closing fails
            }
        }
    }
}
