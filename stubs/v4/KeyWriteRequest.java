// Stands in for Firebase Crashlytics UserMetadata's writer (scrambled package): the store and session keys are written to.
package v4;

import keystore.KeyValueStore;

public final class KeyWriteRequest {
    public final KeyValueStore store;
    public final String sessionId;

    public KeyWriteRequest(KeyValueStore store, String sessionId) {
        this.store = store;
        this.sessionId = sessionId;
    }
}
