/*
 * Static tables and helpers for the Sintel demo: a list of supported language codes, one track per
 * demo language, and a cache of parsed JSON assets. loadSintelTranslations reads the translations
 * asset once and serves it from jsonCache on later calls. normalizeLanguage reduces tags such as
 * "pt_BR" or "por" to a two-letter code, which isSintelLanguage then looks up in sintelTracks.
 */
package app.tv2;

import com.zenritor.tv.TvPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

import org.json.JSONException;
import org.json.JSONObject;

/** Demo translations for Sintel cues, loaded from an asset. */
public abstract class SintelTranslations {
    /** Languages recognised when mapping three-letter codes. */
    public static final List supportedLanguages;
    /** Sintel caption tracks by language. */
    public static final LinkedHashMap sintelTracks;
    /** Parsed JSON assets by file name. */
    public static final LinkedHashMap jsonCache;

    static {
        // Only the demo languages get a SintelTrack. The wider supportedLanguages list is used
        // only to map three-letter codes, so "uk" normalizes but is not a Sintel language.
        List<String> demoLanguages = Arrays.asList(
                "en", "es", "fr", "de", "it", "pt", "nl", "pl",
                "ru", "tr", "ar", "hi", "zh", "ja", "ko", "th", "vi", "id",
                "sv", "no", "da", "fi", "el", "he");
        supportedLanguages = Arrays.asList(
                "en", "es", "fr", "de", "it", "pt", "nl", "pl", "ru", "uk",
                "tr", "ar", "fa", "hi", "bn", "zh", "ja", "ko", "th", "vi",
                "id", "ms", "sv", "no", "da", "fi", "cs", "ro", "hu", "el", "he");
        sintelTracks = new LinkedHashMap<>();
        jsonCache = new LinkedHashMap<>();
        for (String language : demoLanguages) {
            sintelTracks.put(language, new SintelTrack(language, "sintel-multilingual-" + language));
        }
    }

    /**
     * The method is synchronized on the class, so concurrent callers cannot both parse the asset
     * and store it.
     */
    public static synchronized JSONObject loadSintelTranslations(
            TvPlayerActivity activity) throws IOException, JSONException {
        JSONObject cached = (JSONObject) SintelTranslations.jsonCache.get(
                "tv_demo_sintel_translations.json");
        if (cached != null) return cached;

        try (InputStream input = activity.getAssets().open(
                "tv_demo_sintel_translations.json")) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // The whole asset is read in 4 KB chunks and then decoded as UTF-8 in one step, so
            // multi-byte characters split across chunks stay intact.
            while ((read = input.read(buffer)) >= 0) {
                output.write(buffer, 0, read);
            }
            JSONObject parsed = new JSONObject(output.toString(StandardCharsets.UTF_8.name()));
            SintelTranslations.jsonCache.put(
                    "tv_demo_sintel_translations.json", parsed);
            return parsed;
        }
    }

    public static String normalizeLanguage(String language) {
        if (language == null) return "";
        // Example: " Pt_br " trims to "Pt_br", lower-cases and becomes "pt-br", and the region is
        // then cut to give "pt". A dash at index 0 is left in place.
        String normalized = language.trim().toLowerCase(
                Locale.ROOT).replace('_', '-');
        int regionIndex = normalized.indexOf('-');
        if (regionIndex > 0) normalized = normalized.substring(0, regionIndex);
        if (normalized.length() == 3) {
            /* Map ISO 639-2 codes through the platform locale table. */
            for (String candidate : (List<String>) SintelTranslations.supportedLanguages) {
                try {
                    // getISO3Language can throw MissingResourceException when a code has no
                    // three-letter form, and that candidate is then skipped. A three-letter code
                    // that matches nothing is returned unchanged.
                    if (new Locale(candidate).getISO3Language().equals(normalized)) {
                        return candidate;
                    }
                } catch (MissingResourceException ignored) {
                    // try next supported language
                }
            }
        }
        return normalized;
    }

    public static boolean isSintelLanguage(String language) {
        SintelTrack track = (SintelTrack) sintelTracks.get(normalizeLanguage(language));
        // Every entry built in the static block has an assetKey starting with "sintel-", so any
        // language found in the map passes this check.
        return track != null && track.assetKey.startsWith("sintel-");
    }
}
