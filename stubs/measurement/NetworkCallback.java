// Stand-in for Play services measurement's network callback: a queued upload's response.
package measurement;

import java.util.Map;

public interface NetworkCallback {
    void onResponse(String appId, int status, Throwable error, byte[] body, Map<?, ?> headers);
}
