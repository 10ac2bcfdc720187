// Stand-in for Google Play services' IO utility, as common/util/ProcessUtils.java calls it: closes
// a Closeable, ignoring null and a failing close.
package com.google.android.gms.common.util;

import java.io.Closeable;
import java.io.IOException;

public final class IOUtils {
    private IOUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do when closing fails
            }
        }
    }
}
