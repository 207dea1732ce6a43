// Stands in for Firebase Crashlytics' Logger: logs under the FirebaseCrashlytics tag.
package logging;

import android.util.Log;

public class Logger {
    public static final Logger instance = new Logger("FirebaseCrashlytics");
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void debug(String message) {
        Log.d(this.tag, message);
    }

    public void warn(String message, Throwable error) {
        Log.w(this.tag, message, error);
    }
}
