// Stands in for Firebase Crashlytics' report JSON transform: the stand-in report holds nothing, so its JSON is empty.
package serialization;

import crashreport.CrashReport;

public final class ReportSerializer {
    public static final ReportSerializer ENCODER = new ReportSerializer();

    public String encode(CrashReport report) {
        return new org.json.JSONObject().toString();
    }
}
