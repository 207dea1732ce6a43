// Stands in for GMS measurement's upload queue database: queued uploads by id and app, and the ones to retry.
package measurement;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class UploadQueue {
    public final Map<Long, String> queued = new ConcurrentHashMap<>();
    public final Set<Long> retry = ConcurrentHashMap.newKeySet();

    public void deleteQueuedUpload(long id) {
        this.queued.remove(id);
        this.retry.remove(id);
    }

    public boolean hasQueuedUploads(String appId) {
        return this.queued.containsValue(appId);
    }

    public void markUploadRetry(long id) {
        this.retry.add(id);
    }
}
