// Stands in for GMS measurement's network response callback.
package measurement;

import java.util.Map;

public interface NetworkCallback {
    void onResponse(String appId, int status, Throwable error, byte[] body, Map<?, ?> headers);
}
