// Stand-in for androidx.datastore's DataStore: the serializer, corruption handler, scope and file producer it was built with.
package storage;

import measurement.CorruptionHandler;

public final class PreferenceStore {
    public final Object serializer;
    public final CorruptionHandler corruptionHandler;
    public final Object scope;
    public final Object produceFile;

    public PreferenceStore(Object serializer, CorruptionHandler corruptionHandler, Object scope, Object produceFile) {
        this.serializer = serializer;
        this.corruptionHandler = corruptionHandler;
        this.scope = scope;
        this.produceFile = produceFile;
    }
}
