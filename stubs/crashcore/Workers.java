// Stands in for Firebase Crashlytics' workers: a is the common worker.
package crashcore;

public final class Workers {
    public final Worker a = new Worker();
}
