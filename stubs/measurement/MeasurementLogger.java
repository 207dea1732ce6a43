// Stand-in for Play services measurement's logger: verbose, warning and error channels over android.util.Log.
package measurement;

import android.util.Log;

import java.util.Arrays;

public final class MeasurementLogger {
    public final Channel verbose = new Channel(Log.VERBOSE);
    public final Channel warning = new Channel(Log.WARN);
    public final Channel error = new Channel(Log.ERROR);

    public static final class Channel {
        private final int priority;

        Channel(int priority) {
            this.priority = priority;
        }

        public void log(String message, Object... args) {
            Log.println(priority, "FA", message + " " + Arrays.toString(args));
        }

        public void logWith(Object first, Object second, String message) {
            log(message, first, second);
        }
    }
}
