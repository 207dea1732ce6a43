/*
 * Supports a TV player built around YouTube demo clips. It normalizes language codes and compares
 * them, snaps subtitle text sizes to three presets, and classifies URLs as YouTube, watch,
 * embeddable or consent pages. It also loads a bundled demo catalog asset once and caches it.
 * loadDemoCatalog reads the JSON through readCatalogAsset and builds one demo item per source
 * language with parseLanguageList and parseDemo. It stores the result in a shared volatile cache
 * guarded by a loading flag, and findDemo looks items up in that cache by normalized language.
 */
package app.tv2;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.Button;

import app.translate.holder.SwitchableHolder;
import androidx.media3.exoplayer.audio.i_2;

import com.zenritor.tv.TvPlayerActivity;
import com.zenritor.tv.TvYouTubeActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class TvYouTubeSupport {
    /**
     * Set only while a thread is building the catalog; callers that see it return null at once
     * instead of waiting for the lock.
     */
    public static volatile boolean catalogLoading = false;
    /**
     * Stays null until a load succeeds, so a failed load is retried on the next call.
     */
    public static volatile SwitchableHolder cachedCatalog;
    public static final int[] landscapeTextSizes = new int[]{22, 28, 36};
    public static final int[] portraitTextSizes = new int[]{22, 28, 36};
    
    /**
     * One label per entry of the size arrays, in the same order as indexOfTextSize's result.
     */
    public static final String[] sizeLabels = new String[]{"S", "M", "L"};

    public static boolean isSameNonBlank(String value, String other) {
        // Blank or null values never match, even when both are blank.
        return value != null && !value.trim().isEmpty() && value.equals(other);
    }

    public static String normalizeLanguage(String language) {
        if (language == null) return "";
        // Underscores become hyphens and everything from the first hyphen onward is dropped, so
        // "pt_BR" gives "pt". A leading hyphen is not cut, so "-en" fails the two-to-three-letter
        // check and gives "".
        String normalized = language.trim().toLowerCase(Locale.ROOT).replace('_', '-');
        int dash = normalized.indexOf(45);
        if (dash > 0) {
            normalized = normalized.substring(0, dash);
        }
        return normalized.matches("[a-z]{2,3}") ? normalized : "";
    }

    public static String normalizeTranslationLanguage(String language) {
        if (language == null) return "";
        String normalized = language.trim().toLowerCase(Locale.ROOT).replace('_', '-');
        int dash = normalized.indexOf(45);
        if (dash > 0) {
            normalized = normalized.substring(0, dash);
        }
        // Also rejects "und" and "auto", so placeholder codes never count as a real translation
        // language.
        return normalized.matches("[a-z]{2,3}") && !"und".equals(normalized) && !"auto".equals(normalized) ? normalized : "";
    }

    public static String normalizeLanguageOrDefault(String language) {
        if (language == null) {
            return "en";
        }
        String normalized = language.trim().toLowerCase(Locale.ROOT).replace('_', '-');
        int dash = normalized.indexOf(45);
        if (dash > 0) {
            normalized = normalized.substring(0, dash);
        }
        // Same normalization as normalizeLanguage, but any unusable input, including null, becomes
        // "en".
        return normalized.matches("[a-z]{2,3}") ? normalized : "en";
    }

    public static boolean languagesMatch(String requestedLanguage, String providedLanguage) {
        String expected = TvYouTubeSupport.normalizeTranslationLanguage(requestedLanguage);
        String actual = TvYouTubeSupport.normalizeTranslationLanguage(providedLanguage);
        if (expected.isEmpty() || actual.isEmpty()) {
            return false;
        }
        if (expected.equals(actual)) {
            return true;
        }
        try {
            // Falls back to ISO 639-2 codes so that a two-letter and a three-letter form of one
            // language match, for example "de" and "deu". A code with no three-letter form throws
            // MissingResourceException, which is treated as no match.
            return new Locale(expected).getISO3Language().equals(new Locale(actual).getISO3Language());
        }
        catch (MissingResourceException e) {
            return false;
        }
    }

    public static int nearestTextSize(int value, boolean landscape) {
        int[] options;
        if (!landscape) {
            // Outside landscape, the sizes 18, 24 and 32 map directly to the three current presets
            // before the nearest-value search.
            if (value == 18) {
                return 22;
            }
            if (value == 24) {
                return 28;
            }
            if (value == 32) {
                return 36;
            }
        }
        int best = (options = landscape ? TvYouTubeSupport.landscapeTextSizes : portraitTextSizes)[0];
        int bestDistance = Math.abs(value - best);
        for (int option : options) {
            int distance = Math.abs(value - option);
            // Only a strictly smaller distance replaces the current pick, so a tie keeps the
            // smaller size. For example, 25 is 3 away from both 22 and 28 and gives 22.
            if (distance >= bestDistance) continue;
            bestDistance = distance;
            best = option;
        }
        return best;
    }

    /**
     * Returns the position of the snapped size in the matching array, which also indexes
     * sizeLabels.
     */
    public static int indexOfTextSize(int value, boolean landscape) {
        int target = TvYouTubeSupport.nearestTextSize(value, landscape);
        int[] options = landscape ? TvYouTubeSupport.landscapeTextSizes : portraitTextSizes;
        for (int i = 0; i < options.length; ++i) {
            if (options[i] != target) continue;
            return i;
        }
        return 1;
    }

    public static void bindButtonClick(Dialog dialog, int buttonId, Runnable callback, SwitchableHolder mode, i_2 permissionChecker, TvPlayerHandler listener) {
        Button button = (Button)dialog.findViewById(buttonId);
        button.setOnClickListener(new SyncOffsetsClickListener(callback, permissionChecker, listener, mode));
    }

    public static boolean isYouTubeUrl(String url) {
        if (url == null) {
            return false;
        }
        try {
            URI directUri = new URI(url.trim());
            String rawScheme = directUri.getScheme();
            String scheme = rawScheme == null ? "" : rawScheme.toLowerCase(Locale.ROOT);
            if ("youtube".equals(scheme) || "vnd.youtube".equals(scheme)) {
                return true;
            }
            if (!"https".equals(scheme) && !"http".equals(scheme)) {
                return false;
            }
            String rawHost = directUri.getHost();
            String host = rawHost == null ? "" : rawHost.toLowerCase(Locale.ROOT);
            if (host.isEmpty() && directUri.getAuthority() != null) {
                String rawAuthority = directUri.getAuthority();
                String authority = rawAuthority == null ? "" : rawAuthority.toLowerCase(Locale.ROOT);
                // strip user info and port from the authority
                int separator = authority.lastIndexOf(64);
                host = separator >= 0 ? authority.substring(separator + 1) : authority;
                int port = host.lastIndexOf(58);
                if (port >= 0) {
                    host = host.substring(0, port);
                }
            }
            // Trailing dots are removed so that a fully qualified "youtube.com." still matches.
            while (host.endsWith(".")) {
                host = host.substring(0, host.length() - 1);
            }
            if (TvYouTubeSupport.hostMatches(host, "youtube.com") || TvYouTubeSupport.hostMatches(host, "youtu.be") || TvYouTubeSupport.hostMatches(host, "youtube-nocookie.com") || TvYouTubeSupport.hostMatches(host, "googlevideo.com") || TvYouTubeSupport.hostMatches(host, "ytimg.com") || TvYouTubeSupport.hostMatches(host, "youtubei.googleapis.com")) {
                return true;
            }
            return false;
        }
        catch (URISyntaxException e) {
            return false;
        }
    }

    public static boolean isYouTubeWatchUrl(String url) {
        URI directUri = TvYouTubeSupport.parseSecureUri(url);
        if (directUri == null) {
            return false;
        }
        String host = directUri.getHost();
        if (!TvYouTubeSupport.isYouTubeHost(host)) {
            return false;
        }
        String path = directUri.getPath();
        // Accepts a Shorts path with an 11-character ID and an optional trailing slash. It also
        // accepts /watch with a query that contains v= followed by exactly 11 ID characters as a
        // whole parameter, so "xv=…" or a shorter ID does not match.
        if (path.matches("/shorts/[A-Za-z0-9_-]{11}/?")) {
            return true;
        }
        return "/watch".equals(path) && directUri.getRawQuery() != null && Pattern.compile("(?:^|&)v=[A-Za-z0-9_-]{11}(?:&|$)").matcher(directUri.getRawQuery()).find();
    }

    public static boolean isEmbeddableYouTubeUrl(String url) {
        URI directUri = TvYouTubeSupport.parseSecureUri(url);
        if (directUri == null) {
            return false;
        }
        String host = directUri.getHost();
        if (!TvYouTubeSupport.isYouTubeHost(host)) {
            return false;
        }
        String path = directUri.getPath();
        // Rejects paths whose first segment, in any letter case, is one of the listed service or
        // account segments. "/API/x" is rejected while "/apiary" is allowed, because the segment
        // must end at a slash or at the end of the path.
        return !path.matches("(?i)^/(api|youtubei|signin|logout|redirect|pagead|account)(/.*)?$");
    }

    public static boolean isConsentUrl(String url) {
        URI directUri = TvYouTubeSupport.parseSecureUri(url);
        if (directUri == null) {
            return false;
        }
        String host = directUri.getHost().toLowerCase(Locale.ROOT);
        // Besides the three YouTube hosts, four exact consent and account hosts are accepted;
        // subdomains of them are not.
        return TvYouTubeSupport.isYouTubeHost(host) || host.equals("consent.youtube.com") || host.equals("consent.google.com") || host.equals("accounts.google.com") || host.equals("accounts.youtube.com");
    }

    public static boolean hostMatches(String host, String domain) {
        // Requires either an exact match or a dot before the domain, so "notyoutube.com" does not
        // match "youtube.com".
        return host.equals(domain) || host.endsWith("." + domain);
    }

    public static URI parseSecureUri(String url) {
        try {
            URI directUri = new URI(url);
            // Accepts only https with no user info, the default or 443 port, and a parsed host. A
            // malformed or null URL throws inside the try and yields null.
            if ("https".equalsIgnoreCase(directUri.getScheme()) && directUri.getRawUserInfo() == null && (directUri.getPort() == -1 || directUri.getPort() == 443) && directUri.getHost() != null) {
                return directUri;
            }
        }
        catch (Exception exception) {
            return null;
        }
        return null;
    }

    public static boolean isYouTubeHost(String host) {
        // Exact, case-insensitive comparison against three hosts; other subdomains and a null host
        // are rejected.
        return "youtube.com".equalsIgnoreCase(host) || "www.youtube.com".equalsIgnoreCase(host) || "m.youtube.com".equalsIgnoreCase(host);
    }

    public static SwitchableHolder loadDemoCatalog(Context context) {
        // The first check reads the volatile cache without locking; the checks are repeated inside
        // the lock because another thread may have finished or started a load in between.
        SwitchableHolder cached = cachedCatalog;
        if (cached != null) {
            return cached;
        }
        if (catalogLoading) {
            return null;
        }
        
        synchronized (TvYouTubeSupport.class) {
            if (cachedCatalog != null) {
                return cachedCatalog;
            }
            if (catalogLoading) {
                return null;
            }
            catalogLoading = true;
            try {
                JSONObject root = new JSONObject(readCatalogAsset(context));
                if (root.optInt("schemaVersion", 0) != 1) {
                    throw new IllegalStateException("unsupported_schema");
                }
                List<String> sources = TvYouTubeSupport.parseLanguageList(root.optJSONArray("sourceLanguageCodes"));
                List<String> targets = TvYouTubeSupport.parseLanguageList(root.optJSONArray("targetLanguageCodes"));
                JSONArray demos = root.optJSONArray("demos");
                LinkedHashMap<String, TvItem> byLanguage = new LinkedHashMap<>();
                if (demos != null) {
                    for (int index = 0; index < demos.length(); ++index) {
                        TvItem item = TvYouTubeSupport.parseDemo(demos.optJSONObject(index), targets);
                        if (item == null) continue;
                        // A later demo with the same language replaces an earlier one.
                        byLanguage.put(item.language, item);
                    }
                }
                // Requires at least one demo, and as many distinct demo languages as there are
                // distinct source codes; otherwise the whole load fails.
                if (byLanguage.isEmpty() || byLanguage.size() != sources.size()) {
                    throw new IllegalStateException("incomplete_demo_catalog");
                }
                cachedCatalog = new SwitchableHolder(sources, targets, byLanguage);
                return cachedCatalog;
            }
            catch (Exception e) {
                Log.e("DualSubTvDemoCatalog", "youtube_demo_catalog_load_failed", e);
                return null;
            }
            finally {
                // Cleared on both success and failure, so an exception does not leave later
                // callers returning null forever.
                catalogLoading = false;
            }
        }
    }

    public static TvItem findDemo(TvPlayerActivity activity, String sourceLanguage) {
        SwitchableHolder catalog = TvYouTubeSupport.loadDemoCatalog(activity);
        // The lookup key is normalized the same way as each demo's language, so "en_US" finds the
        // "en" demo.
        return catalog == null ? null : (TvItem) ((Map) catalog.third).get(TvYouTubeSupport.normalizeLanguage(sourceLanguage));
    }

    public static List<String> parseLanguageList(JSONArray value) {
        ArrayList<String> languages = new ArrayList<>();
        if (value == null) {
            return languages;
        }
        for (int index = 0; index < value.length(); ++index) {
            String language = TvYouTubeSupport.normalizeLanguage(value.optString(index, ""));
            // Entries are normalized, empty results are dropped, and duplicates keep the first
            // position; the list returned is read-only.
            if (language.isEmpty() || languages.contains(language)) continue;
            languages.add(language);
        }
        return Collections.unmodifiableList(languages);
    }

    public static TvItem parseDemo(JSONObject block, List<String> targetLanguages) {
        if (block == null) {
            return null;
        }
        String language = TvYouTubeSupport.normalizeLanguage(block.optString("language", ""));
        String videoId = block.optString("videoId", "").trim();
        long clipStart = Math.max(0L, block.optLong("clipStartMs", 0L));
        // The clip start is floored at 0 and the end is kept at least 1 s after it, whether or not
        // clipEndMs is present.
        long clipEnd = Math.max(clipStart + 1000L, block.optLong("clipEndMs", clipStart + 1000L));
        if (language.isEmpty() || !TvYouTubeActivity.isValidVideoId(videoId)) {
            return null;
        }
        ArrayList<SubtitleCue> parsedCues = new ArrayList<SubtitleCue>();
        JSONArray subtitleCues = block.optJSONArray("cues");
        if (subtitleCues != null) {
            for (int index = 0; index < subtitleCues.length(); ++index) {
                JSONObject cue = subtitleCues.optJSONObject(index);
                if (cue == null) continue;
                String text = cue.optString("text", "").replaceAll("\\s+", " ").trim();
                long cueStart = cue.optLong("startMs", -1L);
                long cueEnd = cue.optLong("endMs", -1L);
                // A cue is kept only with non-empty text, a start inside the clip, a positive
                // length, and an end at most 1 s past the clip end.
                if (text.isEmpty() || cueStart < clipStart || cueEnd <= cueStart || cueEnd > clipEnd + 1000L) continue;
                parsedCues.add(new SubtitleCue(cueStart, cueEnd, text));
            }
        }
        if (parsedCues.size() < 4) {
            return null;
        }
        JSONObject translationsBlock = block.optJSONObject("translations");
        LinkedHashMap<String, List<String>> translations = new LinkedHashMap<>();
        for (String targetLanguage : targetLanguages) {
            JSONArray lines = translationsBlock == null ? null : translationsBlock.optJSONArray(targetLanguage);
            // A target language is kept only when its line count equals the number of kept cues,
            // so line i always belongs to cue i.
            if (lines == null || lines.length() != parsedCues.size()) {
                continue;
            }
            ArrayList<String> parsedLines = new ArrayList<String>();
            for (int index = 0; index < lines.length(); ++index) {
                parsedLines.add(lines.optString(index, "").trim());
            }
            translations.put(targetLanguage, Collections.unmodifiableList(parsedLines));
        }
        if (translations.isEmpty()) {
            return null;
        }
        // The demo window start is clamped to a valid cue index and spans at least four cues when
        // enough remain. For example, with 10 cues and a start of 8, the end is min(10, 12) = 10,
        // only 2 cues remain, and the demo is rejected.
        int start = Math.max(0, Math.min(parsedCues.size() - 1, block.optInt("demoStartCueIndex", 0)));
        int count = block.optInt("demoCueCount", parsedCues.size() - start);
        int end = Math.min(parsedCues.size(), start + Math.max(4, count));
        if (end - start < 4) {
            return null;
        }
        if (start > 0 || end < parsedCues.size()) {
            List<SubtitleCue> range = parsedCues.subList(start, end);
            parsedCues = new ArrayList<SubtitleCue>(range);
            LinkedHashMap<String, List<String>> slicedTranslations = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> entry : translations.entrySet()) {
                List<String> slice = entry.getValue().subList(start, end);
                slicedTranslations.put(entry.getKey(), Collections.unmodifiableList(new ArrayList<String>(slice)));
            }
            translations = slicedTranslations;
            // After slicing, the clip is rebuilt around the remaining cues with 450 ms on each
            // side. For example, a first cue at 5000 ms gives a clip start of 4550.
            clipStart = Math.max(0L, parsedCues.get(0).startMs - 450L);
            clipEnd = parsedCues.get(parsedCues.size() - 1).endMs + 450L;
        }
        String videoTitle = block.optString("shortTitle", "").trim();
        String fetchedTitle = block.optString("title", "");
        String channelTitle = block.optString("channelTitle", "");
        String captionType = block.optString("captionType", "manual");
        List<SubtitleCue> finalCues = Collections.unmodifiableList(parsedCues);
        Map<String, List<String>> finalTranslations = Collections.unmodifiableMap(translations);
        return new TvItem(language, videoId, videoTitle, clipStart, clipEnd, finalCues, finalTranslations);
    }

    public static String readCatalogAsset(Context context) throws IOException {
        try (InputStream stream = context.getAssets().open("tv_youtube_demo_catalog.json");
             ByteArrayOutputStream output = new ByteArrayOutputStream();){
            byte[] buffer = new byte[8192];
            int count;
            // Copies the asset in 8 KB chunks until read reports the end of the stream, then
            // decodes all bytes at once as UTF-8.
            while ((count = stream.read(buffer)) >= 0) {
                output.write(buffer, 0, count);
            }
            return output.toString(StandardCharsets.UTF_8.name());
        }
    }
}
