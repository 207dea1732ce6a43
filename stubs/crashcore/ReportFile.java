// Stands in for Firebase Crashlytics' report with its session and file (CrashlyticsReportWithSessionId).
package crashcore;

import java.io.File;

public class ReportFile {
    public final String sessionId;
    public final File file;

    public ReportFile(String sessionId, File file) {
        this.sessionId = sessionId;
        this.file = file;
    }
}
