// Stands in for Firebase Crashlytics' crash handler state: active while a crash is being handled.
package crashcore;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SessionState {
    public final AtomicBoolean active = new AtomicBoolean();
}
