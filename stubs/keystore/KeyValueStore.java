// Stands in for Firebase Crashlytics MetadataStore under the name the key writer uses: writeKeys is writeKeyData.
package keystore;

import java.util.Map;
import metadata.MetadataStore;
import metadata.SessionFiles;

public final class KeyValueStore extends MetadataStore {
    public KeyValueStore(SessionFiles files) {
        super(files);
    }

    public void writeKeys(String sessionId, Map<?, ?> keys, boolean internal) {
        writeKeyData(sessionId, keys, internal);
    }
}
