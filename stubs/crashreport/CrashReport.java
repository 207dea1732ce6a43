// Stands in for Firebase Crashlytics CrashlyticsReport: crash reports are not rebuilt, so it holds nothing.
package crashreport;

public class CrashReport {
}
