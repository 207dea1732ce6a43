// Stands in for Firebase Crashlytics' Logger under the name the analytics logger uses: logging.Logger.
package core;

public final class CrashLogger extends logging.Logger {
    public static final CrashLogger DEFAULT = new CrashLogger();

    public CrashLogger() {
        super("FirebaseCrashlytics");
    }
}
