/*
 * Holds the networking plumbing for the TV client. parseCommand turns one JSON command into a
 * RemoteCommand, and matchesCommand decides whether that command concerns the current session.
 * sendRequest performs one blocking JSON HTTP call, and errorCode reduces its failures to short
 * codes. The executors run work off the main thread, and mainHandler brings results back to it.
 * The remaining fields are shared mutable state with no synchronization of their own beyond the
 * lock object.
 */
package app.tv2;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each executor is single-threaded, so the tasks given to one of them run one at a time in
     * submission order.
     */
    public final ExecutorService requestExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService translateExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService saveExecutor = Executors.newSingleThreadExecutor();
    public final Object lock = new Object();

    /**
     * The regex strips trailing slashes so that a path starting with "/" can be appended without
     * doubling the separator.
     */
    public final String baseUrl = "https://api.example".replaceAll("/+$", "");
    public String pendingStateToken;
    public boolean statePublishScheduled;
    public long lastPollWarningMs;
    public long statePublishBackoffUntilMs;
    public long lastStatePublishWarningMs;
    public JSONObject pendingState;
    public int statePublishFailures;
    public int errorCount;
    /** The request in flight and its callback; the activity clears them when it goes away. */
    public Object currentRequest;
    public Object currentCallback;
    public boolean requestActive;

    /**
     * Throws IllegalArgumentException when the trimmed id or command is blank. When payload is
     * absent or not an object, every field gets its default: empty strings, zero offsets, track
     * indexes of -1, both visibility flags true, autoPause and allowSlowSource false, rate 1 and
     * an empty items array. The query is the only string that is not trimmed.
     */
    public static RemoteCommand parseCommand(JSONObject command) {
        final String commandId = command.optString("id", "").trim();
        final String action = command.optString("command", "").trim();
        if (commandId.isEmpty() || action.isEmpty()) throw new IllegalArgumentException("Invalid command");
        final JSONObject payload = command.optJSONObject("payload");
        return new RemoteCommand(
                commandId,
                action,
                payload == null ? "" : payload.optString("sessionId", "").trim(),
                payload == null ? 0L : payload.optLong("offsetMs", 0),
                payload == null ? 0L : payload.optLong("positionMs", 0),
                payload == null ? 0 : payload.optInt("trackIndex", 0),
                payload == null ? "" : payload.optString("language", "").trim(),
                payload == null ? "" : payload.optString("sourceLanguage", "").trim(),
                payload == null ? "" : payload.optString("targetLanguage", "").trim(),
                payload == null ? "" : payload.optString("contentType", "").trim(),
                payload == null ? "" : payload.optString("metaId", "").trim(),
                payload == null ? "" : payload.optString("videoId", "").trim(),
                payload == null ? "" : payload.optString("title", "").trim(),
                payload == null ? "" : payload.optString("playbackReferenceId", "").trim(),
                payload == null ? "" : payload.optString("mediaUrl", "").trim(),
                payload == null ? "" : payload.optString("mimeType", "").trim(),
                payload == null ? "" : payload.optString("query", ""),
                payload != null && payload.optBoolean("allowSlowSource", false),
                payload == null ? "" : payload.optString("sourceSubtitleUrl", "").trim(),
                payload == null ? "" : payload.optString("translationSubtitleUrl", "").trim(),
                payload == null ? "" : payload.optString("mediaKey", "").trim(),
                payload == null ? -1 : payload.optInt("selectedAudioTrackIndex", -1),
                payload == null ? -1 : payload.optInt("selectedSubtitleTrackIndex", -1),
                payload != null && payload.optBoolean("autoPauseEnabled", false),
                payload == null || payload.optBoolean("sourceVisible", true),
                payload == null || payload.optBoolean("translationVisible", true),
                payload == null ? 1f : (float) payload.optDouble("playbackRate", 1d),
                payload != null && payload.optJSONArray("items") != null ? payload.optJSONArray("items") : new JSONArray(),
                payload == null ? "" : payload.optString("word", "").trim(),
                payload == null ? "" : payload.optString("translation", "").trim(),
                payload == null ? "" : payload.optString("definition", "").trim()
        );
    }

    /**
     * A command matches when it belongs to the session pendingCommandId names; the listed actions
     * match whatever their session is. pendingCommandId must not be null.
     */
    public static boolean matchesCommand(RemoteCommand command, String pendingCommandId) {
        final String incomingId = command.sessionId;
        final String incomingAction = command.command;
        // Calling equals on pendingCommandId means a null id throws. Because parseCommand never
        // yields a null sessionId, an empty pendingCommandId matches every command that arrived
        // without a session.
        return pendingCommandId.equals(incomingId)
                || "open_stremio_content".equals(incomingAction)
                || "open_lan_media".equals(incomingAction)
                || "sync_local_library".equals(incomingAction)
                || "open_youtube_video".equals(incomingAction)
                || "resume_last_external".equals(incomingAction);
    }

    /**
     * Blocks the calling thread until the response is read, and Android throws
     * NetworkOnMainThreadException if this runs on the main thread. A null token throws
     * NullPointerException before anything is sent.
     */
    public static JSONObject sendRequest(String method, String urlValue, JSONObject body, String token, int timeoutMs)
            throws IOException, JSONException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urlValue).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(4000);
            // The read timeout is floored at one second, so a timeoutMs of 200 becomes 1000, while
            // the connect timeout is always four seconds.
            connection.setReadTimeout(Math.max(1000, timeoutMs));
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + token.trim());
            connection.setRequestProperty("User-Agent", "DualSub-TV/1.0.291-tv");
            if (body != null) {
                final byte[] payload = body.toString().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The fixed length is the UTF-8 byte count, which can exceed the character count
                // for non-ASCII text, so it must come from the encoded array.
                connection.setFixedLengthStreamingMode(payload.length);
                connection.getOutputStream().write(payload);
            }
            final int statusCode = connection.getResponseCode();
            // Non-2xx responses are read through the error stream, which may be null, in which
            // case the body is treated as empty.
            final InputStream stream = statusCode >= 200 && statusCode < 300
                    ? connection.getInputStream()
                    : connection.getErrorStream();
            final String responseBody;
            if (stream == null) {
                responseBody = "";
            } else {
                // Lines are joined without separators
                final StringBuilder builder = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                }
                responseBody = builder.toString();
            }
            // The body is read before this check, but on failure it is discarded, and only a
            // message such as "HTTP_404" remains for errorCode to recognize.
            if (statusCode < 200 || statusCode >= 300) throw new IllegalStateException("HTTP_" + statusCode);
            // A 2xx response with an empty or non-object body makes the JSONObject constructor
            // throw JSONException.
            return new JSONObject(responseBody);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Returns "HTTP_503" unchanged for the status failures thrown above; any other message,
     * including a null one that String.valueOf turns into "null", yields the class name, such as
     * "SocketTimeoutException".
     */
    public static String errorCode(Exception error) {
        final String message = String.valueOf(error.getMessage());
        return message.matches("HTTP_[0-9]{3}") ? message : error.getClass().getSimpleName();
    }

}
