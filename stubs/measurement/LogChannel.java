// Stands in for GMS measurement's log level channel: a line with its arguments, written to logcat.
package measurement;

import android.util.Log;
import java.util.Arrays;

public final class LogChannel {
    public final int priority;

    public LogChannel(int priority) {
        this.priority = priority;
    }

    public void log(String message, Object... args) {
        Log.println(this.priority, "FA", message + " " + Arrays.toString(args));
    }

    public void logWith(Object first, Object second, String message) {
        log(message, first, second);
    }
}
