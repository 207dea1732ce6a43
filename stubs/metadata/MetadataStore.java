// Stands in for Firebase Crashlytics MetadataStore (crash reporting is not rebuilt): a session's keys and rollouts as JSON files.
package metadata;

import android.util.Log;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class MetadataStore {
    public static final Charset CHARSET = StandardCharsets.UTF_8;
    public final SessionFiles files;

    public MetadataStore(SessionFiles files) {
        this.files = files;
    }

    /** Writes the keys as one JSON object, the internal ones to their own file. */
    public void writeKeyData(String sessionId, Map<?, ?> keys, boolean internal) {
        File file = this.files.getSessionFile(sessionId, internal ? "internal-keys" : "keys");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), CHARSET)) {
            writer.write(new JSONObject(keys).toString());
        } catch (IOException e) {
            Log.w("FirebaseCrashlytics", "Error serializing key/value metadata.", e);
            deleteWithReason(file, "Failed to serialize keys.");
        }
    }

    public static void deleteWithReason(File file, String reason) {
        if (file.exists() && file.delete()) {
            Log.i("FirebaseCrashlytics", "Deleted corrupt file: " + file.getAbsolutePath() + "\nReason: " + reason);
        }
    }

    public static String rolloutsToJson(List<?> rollouts) {
        return new JSONObject(Map.of("rolloutsState", new JSONArray(rollouts))).toString();
    }

    public static void deleteFile(File file) {
        if (file.exists() && !file.delete()) {
            Log.w("FirebaseCrashlytics", "Could not delete " + file.getAbsolutePath());
        }
    }
}
