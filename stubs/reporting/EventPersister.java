// Stands in for Firebase Crashlytics UserMetadata: its store and the user id, marked while unwritten.
package reporting;

import java.util.concurrent.atomic.AtomicMarkableReference;
import metadata.MetadataStore;

public final class EventPersister {
    public final MetadataStore metadataStore;
    public final AtomicMarkableReference<String> userIdRef = new AtomicMarkableReference<>(null, false);

    public EventPersister(MetadataStore metadataStore) {
        this.metadataStore = metadataStore;
    }
}
