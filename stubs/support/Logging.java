// Stands in for Firebase datatransport Logging: debug lines under a prefixed tag.
package support;

import android.util.Log;

public final class Logging {
    public static String getTag(String name) {
        return "TRuntime." + name;
    }

    public static void debug(String name, String format, Object arg) {
        String tag = getTag(name);
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, String.format(format, arg));
        }
    }
}
