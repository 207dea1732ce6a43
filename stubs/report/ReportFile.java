// Stands in for Firebase Crashlytics' report with its session and file under this name: crashcore.ReportFile.
package report;

import java.io.File;

public class ReportFile extends crashcore.ReportFile {
    public ReportFile(String sessionId, File file) {
        super(sessionId, file);
    }
}
