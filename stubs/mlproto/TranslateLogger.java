// Stand-in for ML Kit's translate logger: the library name and the task that finds its version.
package mlproto;

import tasks.Task;

public final class TranslateLogger {
    public final Task<?> versionTask;
    public final String libraryName;

    public TranslateLogger(Task<?> versionTask, String libraryName) {
        this.versionTask = versionTask;
        this.libraryName = libraryName;
    }
}
