// Stand-in for androidx.core's TraceCompat: begin(name) opens a trace section, closed by Trace.endSection().
package compat;

import android.os.Trace;

public final class Tracing {
    private Tracing() {
    }

    public static void begin(String name) {
        Trace.beginSection(name);
    }
}
