// Stand-in for Firebase Crashlytics' Logger under a second name: debug and warn lines under its tag.
package core;

import android.util.Log;

public final class CrashLogger {
    public static final CrashLogger DEFAULT = new CrashLogger("FirebaseCrashlytics");
    private final String tag;

    public CrashLogger(String tag) {
        this.tag = tag;
    }

    public void debug(String message) {
        Log.d(tag, message);
    }

    public void warn(String message, Throwable error) {
        Log.w(tag, message, error);
    }
}
