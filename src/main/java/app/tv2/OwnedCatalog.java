/*
 * Reads the bundled JSON asset once into a static cache and answers from it. loadCatalog turns
 * each entry of its items array into a VideoMetadata, and findCaption searches the same array for
 * a video id and then a caption language. Both go through the synchronized read(), so the first
 * caller on any thread parses the asset and later callers share that parsed object. Languages are
 * compared by the primary subtag that LanguageCache.primaryLanguage gives.
 */
package app.tv2;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The catalog of openly licensed videos shipped in the assets, with their captions.
 */
public final class OwnedCatalog {
    public static final String ASSET = "tv_owned_catalog.json";
    /** The parsed asset, read once per process. */
    private static JSONObject catalog;

    private OwnedCatalog() {
    }

    public static String primaryLanguage(String language) {
        return LanguageCache.primaryLanguage(language);
    }

    public static List<VideoMetadata> loadCatalog(Context context) throws IOException, JSONException {
        JSONArray items = read(context).getJSONArray("items");
        ArrayList<VideoMetadata> result = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            result.add(new VideoMetadata(items.getJSONObject(i)));
        }
        // The list is read-only, so callers cannot add or drop videos; an entry that is not a JSON
        // object makes getJSONObject throw, and then no partial list is returned.
        return Collections.unmodifiableList(result);
    }

    /**
     * The caption of the video in the language whose primary subtag matches, or null. It has the
     * keys language, credit, license, licenseUrl and text (WebVTT).
     */
    public static JSONObject findCaption(Context context, String videoId, String language) throws IOException, JSONException {
        String wanted = primaryLanguage(language);
        JSONArray items = read(context).getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (!item.optString("id").equals(videoId)) continue;
            JSONArray captions = item.optJSONArray("captions");
            for (int c = 0; captions != null && c < captions.length(); c++) {
                JSONObject caption = captions.getJSONObject(c);
                if (primaryLanguage(caption.optString("language")).equals(wanted)) return caption;
            }
            // The first item with the id ends the search, so if none of its captions match, the
            // result is null even when a later item has the same id.
            return null;
        }
        return null;
    }

    private static synchronized JSONObject read(Context context) throws IOException, JSONException {
        // Once set, catalog is never reset, so the asset is parsed only once per process; a read
        // or parse that throws leaves it null, and the next call tries again.
        if (catalog == null) {
            try (InputStream input = context.getAssets().open(ASSET)) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                // InputStream.read returns -1 at the end of the stream, so the loop copies chunks
                // of up to 8192 bytes until then.
                while ((count = input.read(buffer)) >= 0) {
                    output.write(buffer, 0, count);
                }
                catalog = new JSONObject(output.toString(StandardCharsets.UTF_8.name()));
            }
        }
        return catalog;
    }
}
