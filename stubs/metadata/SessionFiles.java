// Stands in for Firebase Crashlytics FileStore: one folder of files per session under root.
package metadata;

import java.io.File;

public final class SessionFiles {
    public final File root;

    public SessionFiles(File root) {
        this.root = root;
    }

    public File getSessionFile(String sessionId, String name) {
        File folder = new File(new File(this.root, "sessions"), sessionId);
        folder.mkdirs();
        return new File(folder, name);
    }
}
