// Stands in for Firebase Crashlytics' non-fatal exception (under a scrambled name): a message to report.
package androidx.fragment.app;

public final class t_2 extends RuntimeException {
    public t_2(String message) {
        super(message);
    }
}
