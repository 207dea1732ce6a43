// Stands in for Firebase Crashlytics UserMetadata.SerializeableKeysMap: keys marked while unwritten, the pending write, the writer.
package userdata;

import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;
import keystore.KeyValueMap;
import v4.KeyWriteRequest;

public final class MarkedKeysMap {
    public final AtomicReference<Object> pendingTask = new AtomicReference<>();
    public final AtomicMarkableReference<KeyValueMap> markedMap = new AtomicMarkableReference<>(new KeyValueMap(), false);
    public final KeyWriteRequest writer;
    public final boolean internal;

    public MarkedKeysMap(KeyWriteRequest writer, boolean internal) {
        this.writer = writer;
        this.internal = internal;
    }
}
