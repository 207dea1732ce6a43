// Stand-in for androidx.datastore's DataStoreFactory: create builds a store over the produced file.
package sessions;

import measurement.CorruptionHandler;
import storage.PreferenceStore;

public final class DataStoreBuilder {
    private DataStoreBuilder() {
    }

    public static PreferenceStore create(Object serializer, CorruptionHandler corruptionHandler, Object scope,
            Object produceFile) {
        return new PreferenceStore(serializer, corruptionHandler, scope, produceFile);
    }
}
