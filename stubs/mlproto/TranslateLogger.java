// Stands in for ML Kit's translate logger: the library's name and the task that finds its version.
package mlproto;

import tasks.Task;

public final class TranslateLogger {
    public final String libraryName;
    public final Task<String> versionTask;

    public TranslateLogger(String libraryName, Task<String> versionTask) {
        this.libraryName = libraryName;
        this.versionTask = versionTask;
    }
}
