package app.tv2;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import cache.ThumbnailCache;
import ondevice.TranslatorHandle;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SubtitleTranslator {

    /**
     * Preference key holding a comma-separated list of hashed storage keys, oldest first;
     * storeEntries moves re-stored keys to the end and trims from the front, and removeCachedEntry
     * drops a key from it.
     */
    private static final String PREF_KEYS = "entry_order";
    /**
     * Source languages for which translateOnDevice treats a capitalised word after the first as a
     * sign the cue is not one finished sentence; "" and "auto" are included because
     * primaryLanguage(from, "") yields "" for a blank code.
     */
    public static final HashSet<String> SENTENCE_LANGUAGES = new HashSet<>(
            Arrays.asList("", "auto", "en", "es", "fr", "it", "pt", "nl", "sv", "no", "da", "fi", "tr", "id", "vi"));
    /**
     * Frequent words per primary language, written without accents; isAcceptable strips marks and
     * lowercases translation words before looking them up, and a language without an entry skips
     * that check.
     */
    public static final HashMap<String, HashSet<String>> COMMON_WORDS_BY_LANGUAGE = new HashMap<>();
    static {
        COMMON_WORDS_BY_LANGUAGE.put("en", words("the and you that with have this from they were which their would there could been what when where because should must not"));
        COMMON_WORDS_BY_LANGUAGE.put("es", words("que los las una para por con pero como esta estan del desde porque debe debemos hemos ahora"));
        COMMON_WORDS_BY_LANGUAGE.put("fr", words("les des une pour avec mais comme est sont dans depuis parce doit nous vous ils elles"));
        COMMON_WORDS_BY_LANGUAGE.put("de", words("der die das und ist sind mit fur nicht ein eine wir ihr sie aber weil jetzt muss"));
        COMMON_WORDS_BY_LANGUAGE.put("pt", words("que uma para com mas como esta sao nao nos eles elas porque agora deve voce"));
        COMMON_WORDS_BY_LANGUAGE.put("it", words("che una per con ma come sono non noi loro perche adesso deve questo questa"));
        COMMON_WORDS_BY_LANGUAGE.put("tr", words("bir ve bu su icin ile ama gibi degil biz onlar cunku simdi gerek"));
        COMMON_WORDS_BY_LANGUAGE.put("id", words("yang dan ini itu untuk dengan tapi seperti tidak kami mereka karena sekarang harus"));
        COMMON_WORDS_BY_LANGUAGE.put("vi", words("va la cua cho voi nhung nhu khong chung toi ho vi bay gio phai"));
        COMMON_WORDS_BY_LANGUAGE.put("nl", words("de het een en voor met maar als niet wij jullie zij omdat nu moet dit dat"));
        COMMON_WORDS_BY_LANGUAGE.put("pl", words("ze nie jest sa dla ale jak my oni poniewaz teraz musi ten ta"));
    }
    /**
     * Articles, prepositions and conjunctions per language, used by isAcceptable to find short
     * lowercase source phrases that were copied into the output.
     */
    public static final HashMap<String, HashSet<String>> FUNCTION_WORDS_BY_LANGUAGE = new HashMap<>();
    static {
        FUNCTION_WORDS_BY_LANGUAGE.put("en", words("a an and as at by for from in into nor of on or per the to with"));
        FUNCTION_WORDS_BY_LANGUAGE.put("es", words("a al con de del desde el en la las los o para por sin y"));
        FUNCTION_WORDS_BY_LANGUAGE.put("fr", words("a au aux avec dans de des du en et la le les ou par pour sans sur"));
        FUNCTION_WORDS_BY_LANGUAGE.put("de", words("ab an auf aus bei bis der die ein eine fur im in mit oder ohne und von zu"));
        FUNCTION_WORDS_BY_LANGUAGE.put("pt", words("a ao com da das de do dos e em na nas no nos ou para por sem"));
        FUNCTION_WORDS_BY_LANGUAGE.put("it", words("a al con da dal dei del di e il in la le o per senza su"));
        FUNCTION_WORDS_BY_LANGUAGE.put("tr", words("ama bir da de ile icin ya ve veya"));
        FUNCTION_WORDS_BY_LANGUAGE.put("id", words("atau dan dari di dengan ke untuk yang"));
        FUNCTION_WORDS_BY_LANGUAGE.put("vi", words("cho cua den hoac trong tu va voi"));
        FUNCTION_WORDS_BY_LANGUAGE.put("nl", words("aan bij de een en in met naar of om op uit van voor zonder"));
        FUNCTION_WORDS_BY_LANGUAGE.put("pl", words("bez dla do i lub na od po przez w z za ze"));
        // The "*" union is built after all eleven per-language entries, so it holds every word
        // above; isAcceptable falls back to it when the source language has no entry, including a
        // blank source.
        HashSet<String> combined = new HashSet<>();
        for (HashSet<String> entry : FUNCTION_WORDS_BY_LANGUAGE.values()) combined.addAll(entry);
        FUNCTION_WORDS_BY_LANGUAGE.put("*", combined);
    }
    /**
     * Matches a run of letters and combining marks, optionally followed by one straight or curly
     * apostrophe and more letters, so "don't" is one token while digits and hyphens split tokens
     * ("well-known" gives "well" and "known").
     */
    public static final java.util.regex.Pattern WORD_PATTERN = java.util.regex.Pattern
            .compile("[\\p{L}\\p{M}]+(?:['’][\\p{L}\\p{M}]+)?");
    private static final String PROVIDER_URL = "https://translate-api.example/v1/tv/translate";
    /**
     * Supplies the bearer token: hasAuthToken and both backend calls read it afresh on every call,
     * and a null value means no Authorization header and no backend attempt.
     */
    public final androidx.emoji2.text.q_2 translationDownloader2;
    public final Analytics analytics;
    public final String playerSurface;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs the TranslateTask submitted for each single cue, three at a time; shutdown() stops both
     * executors with shutdownNow.
     */
    public final ExecutorService workerPool = Executors.newFixedThreadPool(3);
    public final ExecutorService serialWorker = Executors.newSingleThreadExecutor();
    public final SharedPreferences prefs; public final Object cacheLock = new Object();
    public final AtomicBoolean started = new AtomicBoolean();
    /**
     * Flipped once by requestAuthCheck so that only the first 401 or 403 of the session is logged.
     */
    public final AtomicBoolean authCheckRequested = new AtomicBoolean();
    /**
     * Incremented by every translate() call and by shutdown(); translate() hands the new value to
     * its TranslateTask.
     */
    public final AtomicInteger generation = new AtomicInteger();
    public final AtomicInteger closeCount = new AtomicInteger();
    public final AtomicInteger requestIds = new AtomicInteger();
    /**
     * Session totals for the summary event in shutdown(): requestCount comes from recordRequest,
     * and the success, partial, failure, cache-hit, result and latency totals come from
     * recordResult.
     */
    public final AtomicInteger requestCount = new AtomicInteger();
    public final AtomicInteger successCount = new AtomicInteger();
    public final AtomicInteger partialCount = new AtomicInteger();
    public final AtomicInteger failureCount = new AtomicInteger();
    public final AtomicInteger cacheHitCount = new AtomicInteger();
    public final AtomicInteger resultCount = new AtomicInteger();
    public final AtomicLong totalLatencyMs = new AtomicLong();
    public final AtomicBoolean summarySent = new AtomicBoolean();
    /**
     * Last language pair and provider seen, overwritten by recordRequest and recordResult and
     * reported once in the session summary.
     */
    public volatile String sourceLanguage = "unknown";
    public volatile String targetLanguage = "unknown";
    public volatile String providerName = "unknown";
    /**
     * On-device translator: prepare and translate are called for each on-device attempt, and
     * shutdown() closes its translator handles and clears its pair maps.
     */
    public final ThumbnailCache onDeviceTranslator = new ThumbnailCache(11);
    /**
     * Shared by all worker threads; reads of retryAfterMillis lock on this instance, and
     * recordResponse is fed the status of every backend call, including 0 for no response.
     */
    public final RetryBackoff backoff = new RetryBackoff();
    /**
     * Keyed by request id so that translate() and shutdown() can cancel a task or disconnect its
     * socket; each network method removes its own connection in a finally block.
     */
    public final ConcurrentHashMap<Integer, Future<?>> pendingFutures = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Integer, HttpURLConnection> activeConnections = new ConcurrentHashMap<>();
    /**
     * Membership marks a request as live: translateSingle, translateBatch and translateWithGoogle
     * check it before and between network steps and stop once the id is removed.
     */
    public final java.util.concurrent.ConcurrentHashMap.KeySetView<Integer, Boolean> singleRequestIds = ConcurrentHashMap.newKeySet();
    public final java.util.concurrent.ConcurrentHashMap.KeySetView<Integer, Boolean> batchRequestIds = ConcurrentHashMap.newKeySet();
    /**
     * Delivery layer per request, written through recordStage, so one request served by two layers
     * ends up labelled "hybrid".
     */
    public final ConcurrentHashMap<Integer, String> stages = new ConcurrentHashMap<>();
    /**
     * Latest failure reason per request; recordResult reads it only when nothing was translated.
     */
    public final ConcurrentHashMap<Integer, String> failureReasons = new ConcurrentHashMap<>();
    /**
     * Per request, maps normalised cue text to the language the provider reported, so that
     * isAcceptable can judge an "auto" source against the language actually detected.
     */
    public final ConcurrentHashMap<Integer, Map<String, String>> detectedLanguages = new ConcurrentHashMap<>();
    public final String sessionId = UUID.randomUUID().toString();
    /**
     * In-memory layer in front of the preference store; every access synchronises on the map
     * itself.
     */
    public final LruMap<String, LanguageSelection> memoryCache = new LruMap<>(1200, 0.75f, true);

    /**
     * playerSurface must be non-null because it is trimmed unconditionally; a blank value becomes
     * "android_tv". The preferences come from the application context rather than the activity.
     */
    public SubtitleTranslator(androidx.activity.ComponentActivity context, androidx.emoji2.text.q_2 tokenProvider, String playerSurface) {
        translationDownloader2 = tokenProvider;
        analytics = new Analytics(context);
        this.playerSurface = playerSurface.trim().isEmpty() ? "android_tv" : playerSurface.trim();
        prefs = context.getApplicationContext().getSharedPreferences("dualsub_tv_translation_cache_v4", 0);
    }

    /**
     * Splits on single spaces only, so the word lists above must be separated by exactly one
     * space.
     */
    public static HashSet<String> words(String value) {
        return new HashSet<>(Arrays.asList(value.split(" ")));
    }
    /**
     * Normalising each part lets whitespace variants share a key, e.g. ("en", "de", " Hi  there ",
     * null, "") gives "en|de|Hi there||".
     */
    public static String cacheKey(String from, String to, String text, String previous, String following) {
        return from + "|" + to + "|" + normalizeText(text) + "|" + normalizeText(previous) + "|" + normalizeText(following);
    }
    /**
     * Applies a series of rejection checks in order and returns false at the first one that fails;
     * a null translation is always rejected, and true means every check passed.
     */
    public static boolean isAcceptable(String translation, String source, String from, String to) {
        if (translation == null) return false;
        String normalized = normalizeText(translation);
        // Leftover placeholder tags, or any of the four numeric markers that translateOnDevice
        // wraps around a cue, show that the wrapping leaked into the output.
        if (normalized.isEmpty()
                || normalized.matches("(?s).*\\[\\[\\s*DS_(?:ITEM|CTX|NAME)_.*")
                || normalized.contains("917263801") || normalized.contains("917263802")
                || normalized.contains("917263803") || normalized.contains("917263804")) return false;
        String sourceText = normalizeText(source);
        // When the languages differ and the output equals the source apart from case, it may pass
        // only as an interjection, a repeated filler, a short all-caps token or up to four
        // Capitalised words. For example, "John Smith" passes, while "Hello world" fails because
        // "world" is lowercase.
        if (!from.equals(to) && normalized.equalsIgnoreCase(sourceText) && sourceText.matches(".*[\\p{L}].*")) {
            ArrayList<String> sourceWords = new ArrayList<>();
            // Words here are runs of letters, marks, digits, apostrophes and hyphens; punctuation
            // and spaces separate them.
            for (String word : sourceText.split("[^\\p{L}\\p{M}\\p{N}'’-]+")) {
                if (!word.isEmpty()) sourceWords.add(word);
            }
            // A whole cue that is one interjection such as "Wow" or "no" skips the remaining
            // checks of this block.
            if (!sourceWords.isEmpty()
                    && !String.join(" ", sourceWords)
                    .toLowerCase(Locale.ROOT)
                    .matches("(?:ok(?:ay)?|oh+|ah+|ha+|hmm+|hm+|mm+|mhm+|uh+|um+|wow|bravo|amen|hey|yo|shh+|psst|no)")) {
                String first = sourceWords.get(0).toLowerCase(java.util.Locale.ROOT);
                // A filler cue is at most eight words that are all the same filler, e.g. "Uh uh
                // uh"; the loop below clears the flag as soon as one word differs from the first.
                boolean filler = sourceWords.size() <= 8
                        && first.matches("(?:ok(?:ay)?|oh+|ah+|ha+|hmm+|hm+|mm+|mhm+|uh+|um+|shh+|psst)");
                for (String word : sourceWords) filler &= first.equals(word.toLowerCase(java.util.Locale.ROOT));
                // A single token of two to eight uppercase letters or digits, such as "XYZ", is
                // kept as a likely abbreviation.
                boolean prettyName = sourceWords.size() == 1 && sourceWords.get(0).matches("[\\p{Lu}\\p{N}]{2,8}");
                if (!filler && !prettyName) {
                    if (sourceWords.size() > 4) return false;
                    for (String word : sourceWords) if (!word.matches("\\p{Lu}[\\p{Ll}\\p{M}'’-]+")) return false;
                }
            }
        }
        // Bounds the length ratio: a 100-character source rejects output shorter than 8 or longer
        // than 800 characters, and an empty source divides by 1.
        double ratio = (double) normalized.length() / Math.max(1, sourceText.length());
        if (ratio < 0.08d || ratio > 8d) return false;
        String scriptRange;
        // Target languages with their own script get a Unicode range here; any other target leaves
        // it null and skips the script check.
        switch (primaryLanguage(to, "")) {case "ar": case "fa": case "ur": scriptRange = "\\u0600-\\u06ff"; break;case "he": scriptRange = "\\u0590-\\u05ff"; break;case "ko": scriptRange = "\\uac00-\\ud7af"; break;case "ja": scriptRange = "\\u3040-\\u30ff\\u3400-\\u9fff"; break;case "zh": scriptRange = "\\u3400-\\u9fff"; break;case "ru": case "uk": case "bg": scriptRange = "\\u0400-\\u04ff"; break;case "el": scriptRange = "\\u0370-\\u03ff"; break;case "th": scriptRange = "\\u0e00-\\u0e7f"; break;case "hi": scriptRange = "\\u0900-\\u097f"; break;case "bn": scriptRange = "\\u0980-\\u09ff"; break;default: scriptRange = null; break;}
        // Without any character of the target script, only a single name-like token may pass.
        if (scriptRange != null && !normalized.matches(".*[" + scriptRange + "].*")) {
            // Unchanged Latin output for such a target passes only if the source is one word
            // starting with an uppercase letter or a digit, e.g. "Tokyo" for Japanese, but not
            // "good morning".
            String[] sourceParts = sourceText.split("[^\\p{L}\\p{N}]+", -1);int sourceWordCount = 0;for (String part : sourceParts) if(!part.isEmpty())sourceWordCount++;
            if (sourceWordCount>1||!sourceText.matches("^[\\p{Lu}\\p{N}][\\p{L}\\p{N}'’.!?-]*$"))return false;
        }
        String from2=primaryLanguage(from,""), to2=primaryLanguage(to,"");
        HashSet<String> fromWords=COMMON_WORDS_BY_LANGUAGE.get(from2), toWords=COMMON_WORDS_BY_LANGUAGE.get(to2);
        // Needs both languages known, different and listed. Example for en to es: "the house that
        // we have" has five words with three English hits (the, that, have) and no Spanish hits,
        // so it is rejected as untranslated.
        if(!from2.isEmpty()&&!to2.isEmpty()&&!from2.equals(to2)&&fromWords!=null&&toWords!=null){
            String[] translationParts=Normalizer.normalize(normalized,Normalizer.Form.NFD).replaceAll("\\p{M}+","").toLowerCase(Locale.ROOT).split("[^\\p{L}]+",-1);
            int translationWordCount=0,sourceDictionaryHits=0,targetDictionaryHits=0;
            for(String word:translationParts)if(!word.isEmpty()){translationWordCount++;if(fromWords.contains(word))sourceDictionaryHits++;if(toWords.contains(word))targetDictionaryHits++;}
            if(translationWordCount>=5&&sourceDictionaryHits>=2&&sourceDictionaryHits>targetDictionaryHits)return false;
        }
        // Reject output that repeats a lowercase source phrase containing a function
        // word as a run of capitalized words.
        if (from2.isEmpty() || !from2.equals(to2)) {
            java.util.ArrayList<String> sourceTokens = new java.util.ArrayList<>();
            java.util.regex.Matcher originalSourceTokens = WORD_PATTERN.matcher(sourceText);
            while (originalSourceTokens.find()) sourceTokens.add(originalSourceTokens.group());
            java.util.ArrayList<String> translationTokens = new java.util.ArrayList<>();
            java.util.regex.Matcher originalTranslationTokens = WORD_PATTERN.matcher(normalized);
            while (originalTranslationTokens.find()) translationTokens.add(originalTranslationTokens.group());
            // Needs at least two tokens on each side, since the phrases compared below are two to
            // four words long.
            if (sourceTokens.size() >= 2 && translationTokens.size() >= 2) {
                String sourceLanguage = primaryLanguage(from, "");
                java.util.Set<String> sourceFunctionWords = FUNCTION_WORDS_BY_LANGUAGE.get(sourceLanguage);
                // Falls back to the union list when the source language is blank or has no list of
                // its own.
                if (sourceFunctionWords == null) sourceFunctionWords = FUNCTION_WORDS_BY_LANGUAGE.get("*");
                // Each window of two to four consecutive source tokens is considered, but only an
                // all-lowercase window that contains at least one function word is searched for in
                // the translation.
                for (int start = 0; start + 1 < sourceTokens.size(); start++) {
                    for (int phraseLength = 2; phraseLength <= 4 && start + phraseLength <= sourceTokens.size(); phraseLength++) {
                        java.util.List<String> phrase = sourceTokens.subList(start, start + phraseLength);
                        int functionWordCount = 0;
                        boolean lowercaseOnly = true;
                        for (String word : phrase) {
                            String lowercase = word.toLowerCase(java.util.Locale.ROOT);
                            if (!word.equals(lowercase)) lowercaseOnly = false;
                            if (sourceFunctionWords.contains(lowercase)) functionWordCount++;
                        }
                        if (!lowercaseOnly || functionWordCount == 0) continue;
                        for (int candidate = 0; candidate + phraseLength <= translationTokens.size(); candidate++) {
                            boolean copiedVerbatim = true;
                            boolean copiedWithSentenceCase = true;
                            for (int part = 0; part < phraseLength; part++) {
                                String sourceWord = phrase.get(part);
                                String translationWord = translationTokens.get(candidate + part);
                                if (!sourceWord.equalsIgnoreCase(translationWord)) copiedVerbatim = false;
                                if (!Character.isUpperCase(translationWord.codePointAt(0))) {
                                    copiedWithSentenceCase = false;
                                }
                            }
                            // For example, an English source "out of time" with the output "Out Of
                            // Time" matches the window "out of", because both output words start
                            // uppercase, so it is rejected.
                            if (copiedVerbatim && copiedWithSentenceCase) return false;
                        }
                    }
                }
            }
        }
        return true;
    }
    /**
     * A null input gives ""; NFKC folds compatibility forms such as full-width letters, and every
     * whitespace run becomes one space before trimming.
     */
    public static String normalizeText(String text) {
        return text == null ? "" : Normalizer.normalize(text, Normalizer.Form.NFKC).replaceAll("\\s+", " ").trim();
    }

    /**
     * Keeps only the part before the first hyphen after underscores become hyphens, e.g. " pt_BR "
     * gives "pt"; a blank code returns the fallback, and a leading hyphen leaves the string whole.
     */
    public static String primaryLanguage(String code, String fallback) {
        if (code == null || code.trim().isEmpty()) return fallback;
        String lower = code.trim().toLowerCase().replace('_','-');
        int separator = lower.indexOf('-');return separator > 0 ? lower.substring(0, separator) : lower;
    }
    /**
     * Reads the "translations" array and keys each entry by the integer after "cue_", matching the
     * ids translateBatch sends. Malformed ids are skipped, and codes that resolve to "auto"
     * (invalid or "und") are dropped.
     */
    public static LinkedHashMap<Integer, String> parseDetectedLanguages(JSONObject response) {
        LinkedHashMap<Integer, String> result = new LinkedHashMap<>();
        JSONArray array = response.optJSONArray("translations");if (array == null) return result;
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);if (item == null) continue;
            String id = item.optString("id", "");if (!id.startsWith("cue_")) continue;
            try {int index = Integer.parseInt(id.substring(4));
                String language = resolveLanguage("auto", item.optString("detectedSourceLanguage", ""));
                if (!"auto".equals(language)) result.put(index, language);
            } catch (NumberFormatException ignored) {}
        }
        return result;
    }
    /**
     * Uses the same "cue_<index>" id scheme as parseDetectedLanguages; blank translations and
     * non-numeric ids are skipped, and a repeated id overwrites the earlier value.
     */
    public static LinkedHashMap<Integer, String> parseTranslations(JSONObject response) {
        LinkedHashMap<Integer, String> result = new LinkedHashMap<>();JSONArray array = response.optJSONArray("translations");if (array == null) return result;
        for (int i = 0; i < array.length(); i++) {JSONObject item = array.optJSONObject(i);if (item == null) continue;String id = item.optString("id", "");if (!id.startsWith("cue_")) continue;
            try {int index = Integer.parseInt(id.substring(4));String translation = item.optString("translation", "").trim();if (!translation.isEmpty()) result.put(index, translation);
            } catch (NumberFormatException ignored) {}
        } return result;
    }
    /**
     * Gives "entry_" plus 64 hex digits, so preference keys stay the same length however long the
     * cache key is; the string hashCode is used only if the digest throws.
     */
    public static String sha256Key(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder output = new StringBuilder("entry_");for (byte b : digest) output.append(String.format("%02x", b & 0xff));return output.toString();
        } catch (Exception ignored) {return "entry_" + Integer.toHexString(value.hashCode());}
    }
    /**
     * Line breaks are dropped while joining, which is harmless for the JSON bodies parsed from
     * this stream.
     */
    public static String readStream(InputStream input) throws IOException {StringBuilder output = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {String line;while ((line = reader.readLine()) != null) output.append(line);}return output.toString();
    }
    /**
     * A declared non-auto language wins. Otherwise the detected code must look like a language tag
     * and is reduced to its primary part, with "iw" mapped to "he". For example, ("auto", "PT_br")
     * gives "pt", ("auto", "und") gives "auto" and ("fr", "de") gives "fr".
     */
    public static String resolveLanguage(String declared, String response) {
        String declaredLanguage = primaryLanguage(declared, "auto");
        if (!"auto".equals(declaredLanguage)) return declaredLanguage;
        String detectedLanguage = response == null ? "" : response.trim().toLowerCase(java.util.Locale.ROOT).replace('_', '-');
        if (!detectedLanguage.matches("[a-z]{2,3}(?:-[a-z0-9]{2,8})?")
                || "auto".equals(detectedLanguage) || "und".equals(detectedLanguage)) return "auto";
        if ("iw".equals(detectedLanguage)) detectedLanguage = "he";
        detectedLanguage = primaryLanguage(detectedLanguage, "auto");
        return detectedLanguage;
    }
    /**
     * Status 0 means no response code was obtained; a 2xx maps to a rejection reason because a
     * reply arrived but yielded nothing usable. The specific codes are tested before the generic
     * 4xx range.
     */
    public static String statusToFailureReason(int status) {
        if (status == 401 || status == 403) return "authorization_required";
        if (status == 429) return "rate_limited";
        if (status >= 500 && status <= 599) return "provider_http_" + status;
        if (status >= 400 && status <= 499) return "request_http_" + status;
        if (status >= 200 && status <= 299) return "empty_or_rejected_translation";
        return "network_or_timeout";
    }
    /**
     * Checks memory first, then the preference JSON, where a blank text or unparsable value counts
     * as a miss; a preference hit is copied into memory. The memory lock is not held during the
     * preference read.
     */
    public final LanguageSelection loadCachedEntry(String key) {
        synchronized (memoryCache) {LanguageSelection memory = memoryCache.get(key);if (memory != null) return memory;}String encoded = prefs.getString(sha256Key(key), null);LanguageSelection loaded = null;
        if (encoded != null) try {
            JSONObject json = new JSONObject(encoded);String text = json.optString("text", "").trim();
            if (!text.isEmpty()) loaded = new LanguageSelection(text, json.optString("source", ""));
        } catch (Exception ignored) {}
        if (loaded == null) return null;synchronized (memoryCache) {memoryCache.put(key, loaded);}return loaded;
    }
    /**
     * Returns cue index to translation for as many cues as it can, possibly fewer than were asked
     * for. It gives up early whenever the request id leaves batchRequestIds or the thread is
     * interrupted.
     */
    public final LinkedHashMap<Integer, String> translateBatch(int requestId, LinkedHashMap<Integer, String> texts, String from, String to) {
        ThumbnailCache offline = onDeviceTranslator;RetryBackoff retryBackoff = backoff;LinkedHashMap<Integer, String> results = new LinkedHashMap<>();
        if (!batchRequestIds.contains(requestId) || Thread.currentThread().isInterrupted()) return results;
        if (hasAuthToken()) {
            long now = android.os.SystemClock.elapsedRealtime();
            boolean backingOff;
            // retryAfterMillis is read under the backoff lock because recordResponse updates it
            // from other threads.
            synchronized(retryBackoff){backingOff=now<retryBackoff.retryAfterMillis;}
            // While the backend is backing off, try the on-device model first.
            if (backingOff) {offline.prepare(from, to);List<java.util.Map.Entry<Integer, String>> entriesToTranslate = new java.util.ArrayList<>(texts.entrySet());
                for (int index = 0; index < entriesToTranslate.size();) {if (!batchRequestIds.contains(requestId) || Thread.currentThread().isInterrupted()) return results;
                    // The loop has no update clause: the "++index" inside the nextContext
                    // expression both advances the loop and selects the following cue as context.
                    java.util.Map.Entry<Integer, String> item = entriesToTranslate.get(index);String previousContext = index > 0 ? entriesToTranslate.get(index - 1).getValue() : "", nextContext = ++index < entriesToTranslate.size() ? entriesToTranslate.get(index).getValue() : "";String localBatch = translateOnDevice(item.getValue(), from, to, previousContext, nextContext);
                    if (localBatch != null) results.put(item.getKey(), localBatch);
                }
                if (!results.isEmpty()) recordStage(requestId, "on_device_ready");
                // Returning here skips the backend entirely when the on-device pass covered every
                // cue.
                if (results.size() == texts.size()) return results;}
        }
        // Only the cues still missing after the on-device pass are sent to the backend.
        LinkedHashMap<Integer, String> missingTexts = new LinkedHashMap<>(texts);
        missingTexts.keySet().removeAll(results.keySet());
        if (hasAuthToken()) {
            int status = 0;
            model.JsonParser response;
            HttpURLConnection connection = null;
            // Uses longer timeouts than translateSingle (1.5 s to connect, 5 s to read), and each
            // item carries the id "cue_<index>" that the parsers map back to an index.
            try {connection = (HttpURLConnection) new URL(PROVIDER_URL).openConnection();
                activeConnections.put(requestId, connection);
                connection.setRequestMethod("POST");connection.setDoOutput(true);connection.setConnectTimeout(1500);connection.setReadTimeout(5000);
                connection.setRequestProperty("Accept", "application/json");connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");connection.setRequestProperty("User-Agent", "DualSub-TV/1.0.291-tv");
                String token = translationDownloader2 == null ? null : translationDownloader2.z();if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
                JSONArray items = new JSONArray();for (java.util.Map.Entry<Integer, String> item : missingTexts.entrySet()) items.put(new JSONObject().put("id", "cue_" + item.getKey()).put("text", item.getValue()));
                JSONObject payload = new JSONObject().put("items", items).put("sourceLanguage", from).put("targetLanguage", to);
                byte[] body = payload.toString().getBytes(StandardCharsets.UTF_8);
                connection.setFixedLengthStreamingMode(body.length);connection.getOutputStream().write(body);
                // A 401 or 403 triggers the one-time authorisation log in requestAuthCheck.
                status = connection.getResponseCode();if(status==401||status==403)requestAuthCheck(status);
                if(status>=200&&status<300){JSONObject parsedResponse=new JSONObject(readStream(connection.getInputStream()));
                    // Detected languages are stored against the original cue text so that later
                    // isAcceptable calls for that cue use them.
                    for(java.util.Map.Entry<Integer,String> detected:parseDetectedLanguages(parsedResponse).entrySet()){String original=missingTexts.get(detected.getKey());if(original!=null)rememberDetectedLanguage(original,requestId,detected.getValue());}
                    response=new model.JsonParser(status,parseTranslations(parsedResponse),4);
                }else response=new model.JsonParser(status,new LinkedHashMap<>(),4);
            } catch (Exception exception) {Log.w("DualSubTvTranslate", "translation_batch_controlled_failed status=" + status + " error=" + exception.getClass().getSimpleName());
                response=new model.JsonParser(status,new LinkedHashMap<>(),4);
            } finally {if (connection != null) {activeConnections.remove(requestId, connection);connection.disconnect();}
            }
            int responseStatus=response.status;
            backoff.recordResponse(responseStatus, android.os.SystemClock.elapsedRealtime());LinkedHashMap<Integer,String> translations=(LinkedHashMap<Integer,String>) response.translations;
            // Each backend translation is validated against its own source cue and the language
            // detected for it before it is added.
            for(java.util.Map.Entry<Integer,String> translated:translations.entrySet()){String source=texts.get(translated.getKey());if(source!=null&&isAcceptable(translated.getValue(),source,resolveDetectedSource(source,requestId,from),to))results.put(translated.getKey(),translated.getValue().trim());}
            if(results.size()>=texts.size()){recordStage(requestId,"controlled_backend");return results;}
            if(!results.isEmpty())recordStage(requestId,"controlled_backend");failureReasons.put(requestId,statusToFailureReason(responseStatus));
            // A non-zero status below 500 that is not 2xx (e.g. 401 or 429) returns the partial
            // results without fallbacks; 0, 5xx and a 2xx with gaps continue to recovery.
            if (responseStatus != 0 && responseStatus < 500 && (responseStatus < 200 || responseStatus >= 300)) return results;
            Log.w("DualSubTvTranslate", "translation_batch_controlled_recovery status=" + responseStatus + " recovered=" + results.size() + " requested=" + texts.size());
        }
        // Iterates the full cue list so that neighbour context comes from every cue, skipping
        // indices that already have a result.
        List<java.util.Map.Entry<Integer, String>> missing = new java.util.ArrayList<>(texts.entrySet());
        for (int index = 0; index < missing.size(); index++) {java.util.Map.Entry<Integer, String> item = missing.get(index);
            if (!batchRequestIds.contains(requestId) || Thread.currentThread().isInterrupted()) break;
            if (results.containsKey(item.getKey())) continue;
            String previous = index > 0 ? missing.get(index - 1).getValue() : "";
            String next = index + 1 < missing.size() ? missing.get(index + 1).getValue() : "";
            // For each missing cue the on-device translator is tried first; the Google endpoint is
            // used only when it returns nothing acceptable.
            offline.prepare(from, to);String local = translateOnDevice(item.getValue(), from, to, previous, next);if (local != null) {results.put(item.getKey(), local);recordStage(requestId, "on_device_ready");continue;}
            String recovered = translateWithGoogle(requestId, item.getValue(), from, to);String detected=resolveDetectedSource(item.getValue(),requestId,from);
            if (isAcceptable(recovered, item.getValue(), detected, to)) {results.put(item.getKey(), recovered.trim());recordStage(requestId, "google_conventional_recovery");}
        }
        // A final on-device attempt for cues still missing, with no prepare call and no liveness
        // check, labelled "on_device_downloaded".
        for (int index = 0; index < missing.size(); index++) {java.util.Map.Entry<Integer, String> item = missing.get(index);
            if (results.containsKey(item.getKey())) continue;String previous = index > 0 ? missing.get(index - 1).getValue() : "";String next = index + 1 < missing.size() ? missing.get(index + 1).getValue() : "";String fallback = translateOnDevice(item.getValue(), from, to, previous, next);if (fallback != null) {results.put(item.getKey(), fallback);recordStage(requestId, "on_device_downloaded");}
        }
        if (results.size() < texts.size()) Log.w("DualSubTvTranslate", "translation_batch_local_recovery_incomplete source=" + from + " target=" + to + " recovered=" + results.size() + " requested=" + texts.size());
        return results;
    }

    /**
     * Returns null without translating when the source is "auto", or when neither the contextual
     * nor the direct output passes isAcceptable.
     */
    public final String translateOnDevice(String text, String from, String to, String previousContext, String nextContext) {
        if (!"auto".equals(from)) {
            String local = normalizeText(text);
            if (!local.isEmpty()) {
                String[] tokens = local.split("[^\\p{L}\\p{M}'’-]+", -1);ArrayList<String> words = new ArrayList<>();for (String token : tokens) if (!token.isEmpty()) words.add(token);boolean useContext = !(words.size() > 3 && local.matches(".*[.!?…][\\\"'”’)]*$") && (!SENTENCE_LANGUAGES.contains(primaryLanguage(from, "")) || words.stream().skip(1).allMatch(word -> "I".equals(word) || !Character.isUpperCase(word.codePointAt(0)))));
                if (useContext) {
                    // Numeric markers fence the cue off from its neighbours so it can be cut back out of the translation.
                    String previous = normalizeText(previousContext), next = normalizeText(nextContext);StringBuilder payload = new StringBuilder();
                    // With no following cue, the payload ends right after the closing marker of
                    // the cue itself.
                    if (!previous.isEmpty()) payload.append("917263801\n").append(previous).append('\n');payload.append("917263802\n").append(normalizeText(text)).append("\n917263803");
                    if (!next.isEmpty()) payload.append('\n').append(next).append("\n917263804");
                    String contextual = onDeviceTranslator.translate(payload.toString(), from, to);String extracted = null;
                    // Takes the text between the cue's opening and closing markers; the offset of
                    // 9 skips the nine-digit opening marker, and a missing or empty section leaves
                    // extracted null.
                    if (contextual != null) {int start = contextual.indexOf("917263802"), end = contextual.indexOf("917263803");if (start >= 0 && end > start) {extracted = contextual.substring(start + 9, end).trim();if (extracted.isEmpty()) extracted = null;}
                    } if (isAcceptable(extracted, text, from, to)) return extracted.trim();
                }
            }
            // Falls back to translating the cue alone, without neighbours, when the contextual
            // attempt was skipped or rejected.
            String direct = onDeviceTranslator.translate(text, from, to);if (isAcceptable(direct, text, from, to)) return direct.trim();
        }
        return null;
    }

    /**
     * Calls the public Google translate endpoint with query parameters and short timeouts. The
     * reply is a JSON array whose element 0 holds sentence pieces, concatenated here, and whose
     * element 2 holds the detected language. Returns null on a dead request, an interrupt, a
     * non-2xx status or any error.
     */
    public final String translateWithGoogle(int requestId, String text, String from, String to) {
        HttpURLConnection connection=null;
        if (!singleRequestIds.contains(requestId) && !batchRequestIds.contains(requestId))
            return null;
        if (Thread.currentThread().isInterrupted())
            return null;
        try {
            Uri uri = Uri.parse("https://translate.googleapis.com/translate_a/single").buildUpon()
                    .appendQueryParameter("client", "gtx")
                    .appendQueryParameter("sl", from)
                    .appendQueryParameter("tl", to)
                    .appendQueryParameter("dt", "t")
                    .appendQueryParameter("q", text)
                    .build();
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            activeConnections.put(requestId, connection);
            connection.setConnectTimeout(800);
            connection.setReadTimeout(1600);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("User-Agent", "DualSub-TV/1.0.291-tv");
            int code = connection.getResponseCode();
            // A non-2xx status overwrites any earlier reason for this request.
            if (code < 200 || code >= 300) {failureReasons.put(requestId, statusToFailureReason(code));return null;}
            JSONArray response = new JSONArray(readStream(connection.getInputStream()));
            // The detected language is stored before the translation is read, so callers can
            // validate the result against it.
            rememberDetectedLanguage(text,requestId,response.optString(2,""));
            JSONArray sentences = response.optJSONArray(0);
            if (sentences == null)
                return null;
            StringBuilder output = new StringBuilder();
            for (int index = 0; index < sentences.length(); index++) {
                JSONArray item = sentences.optJSONArray(index);
                if (item != null)
                    output.append(item.optString(0, ""));
            }
            return output.toString().trim();
        } catch (Exception exception) {
            Log.w("DualSubTvTranslate", "translation_recovery_failed error=" + exception.getClass()
                    .getSimpleName());
            // putIfAbsent keeps a more specific reason already recorded by the backend step.
            failureReasons.putIfAbsent(requestId, "network_or_timeout");
            return null;
        } finally {
            if (connection != null) {
                activeConnections.remove(requestId, connection);
                connection.disconnect();
            }
        }
    }

    /**
     * Follows the same provider order as translateBatch for one cue, with shorter backend
     * timeouts. Both context strings must be non-null because they are tested with isEmpty, and
     * they are sent only when non-empty.
     */
    public final String translateSingle(int requestId, String text, String from, String to, String previousContext,
            String followingContext) {
        HttpURLConnection connection = null;
        ThumbnailCache offline = onDeviceTranslator;
        RetryBackoff retryBackoff = backoff;
        if (!singleRequestIds.contains(requestId) || Thread.currentThread().isInterrupted())
            return null;
        if (hasAuthToken()) {
            long now = android.os.SystemClock.elapsedRealtime();
            boolean backingOff;
            synchronized (retryBackoff) {backingOff=now<retryBackoff.retryAfterMillis;}
            // While backing off, an acceptable on-device result ends the request; otherwise the
            // backend is still tried.
            if (backingOff) {offline.prepare(from, to);String localStart = translateOnDevice(text, from, to, previousContext, followingContext);if (localStart != null) {recordStage(requestId, "on_device_ready");return localStart;}}
        }
        if (hasAuthToken()) {
            int status = 0;
            TranslationResponse response;
            try {
                connection = (HttpURLConnection) new URL(PROVIDER_URL).openConnection();
                activeConnections.put(requestId, connection);
                connection.setRequestMethod("POST");connection.setDoOutput(true);connection.setConnectTimeout(800);connection.setReadTimeout(1600);
                connection.setRequestProperty("Accept", "application/json");connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");connection.setRequestProperty("User-Agent", "DualSub-TV/1.0.291-tv");
                String token = translationDownloader2 == null ? null : translationDownloader2.z();if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
                JSONObject payload = new JSONObject().put("text", text).put("sourceLanguage", from).put("targetLanguage", to);
                if (!previousContext.isEmpty()) payload.put("previousContext", previousContext);
                if (!followingContext.isEmpty()) payload.put("followingContext", followingContext);
                byte[] body = payload.toString().getBytes(StandardCharsets.UTF_8);
                connection.setFixedLengthStreamingMode(body.length);connection.getOutputStream().write(body);
                status = connection.getResponseCode();if(status==401||status==403)requestAuthCheck(status);
                // An empty translation field is stored as null so that isAcceptable rejects it.
                if(status>=200&&status<300){JSONObject json=new JSONObject(readStream(connection.getInputStream()));String translation=json.optString("translation","").trim();rememberDetectedLanguage(text,requestId,json.optString("detectedSourceLanguage",""));response=new TranslationResponse(status,translation.isEmpty()?null:translation);}else response=new TranslationResponse(status,null);
            } catch (Exception exception) {Log.w("DualSubTvTranslate", "translation_controlled_failed status=" + status + " error=" + exception.getClass().getSimpleName());
                response=new TranslationResponse(status,null);
            } finally {if(connection!=null){activeConnections.remove(requestId,connection);connection.disconnect();}}
            String result = response.translation;int responseStatus = response.status;
            backoff.recordResponse(responseStatus, android.os.SystemClock.elapsedRealtime());
            String detectedFrom=resolveDetectedSource(text,requestId,from);if (isAcceptable(result, text, detectedFrom, to)) {recordStage(requestId, "controlled_backend");return result.trim();}
            if(result!=null)Log.w("DualSubTvTranslate","translation_controlled_rejected source="+from+" target="+to+" chars="+text.length());failureReasons.put(requestId,statusToFailureReason(responseStatus));
            // Same rule as the batch path: client errors such as 401 or 429 stop here, while 0,
            // 5xx and rejected 2xx replies move on to recovery.
            if (responseStatus != 0 && responseStatus < 500 && (responseStatus < 200 || responseStatus >= 300)) return null;
            Log.w("DualSubTvTranslate", "translation_controlled_recovery status=" + responseStatus + " source=" + from + " target=" + to + " chars=" + text.length());
        }
        // Liveness is checked again because the backend call may have taken long enough for a
        // newer cue to supersede this one.
        if (!singleRequestIds.contains(requestId) || Thread.currentThread().isInterrupted()) return null;
        offline.prepare(from, to);String local = translateOnDevice(text, from, to, previousContext, followingContext);if(local!=null){recordStage(requestId,"on_device_ready");return local;}
        String recovered = translateWithGoogle(requestId, text, from, to);String detectedRecovered=resolveDetectedSource(text,requestId,from);if (isAcceptable(recovered, text, detectedRecovered, to)) {recordStage(requestId,"google_conventional_recovery");return recovered;}
        // Returns null when every provider failed; the log records whether this last on-device try
        // succeeded.
        String fallback = translateOnDevice(text, from, to, previousContext, followingContext);Log.i("DualSubTvTranslate","translation_local_recovery source="+from+" target="+to+" success="+(fallback!=null));if(fallback!=null)recordStage(requestId,"on_device_downloaded");return fallback;
    }

    /**
     * compareAndSet lets only the first caller log, and nothing shown resets the flag.
     */
    public final void requestAuthCheck(int status) {
        if (!authCheckRequested.compareAndSet(false, true))
            return;
        Log.w("DualSubTvTranslate", "translation_authorization_check_requested status=" + status);
    }

    /**
     * Removes the entry from memory, then rewrites the order list without its hashed key and
     * deletes the stored value in the same editor; apply writes asynchronously.
     */
    public final void removeCachedEntry(String key) {
        synchronized (memoryCache) {
            memoryCache.remove(key);
        }
        synchronized (cacheLock) {String storageKey = sha256Key(key);String order = prefs.getString(PREF_KEYS, "");ArrayList<String> keys = new ArrayList<>();if (order != null&&!order.isEmpty()) for (String candidate : order.split(",")) if (!candidate.isEmpty()&&!storageKey.equals(candidate)) keys.add(candidate);
            prefs.edit().remove(storageKey).putString(PREF_KEYS, TextUtils.join(",", keys)).apply();}
    }

    /**
     * A null or blank token means no backend attempt at all in translateSingle and translateBatch.
     */
    public final boolean hasAuthToken() {
        String token=translationDownloader2==null?null:translationDownloader2.z();
        return token != null&&!token.trim().isEmpty();
    }

    /**
     * Classifies the request as success when every requested item was translated and at least one
     * was requested, as partial when some were, and as failed otherwise. For example, 3 requested
     * and 2 translated gives "partial"; the transport layer then selects the provider label.
     */
    public final void recordResult(int requestId,String from,String to,String transport,String kind,long latencyMs,int requested,int translated,boolean cacheHit){int requestedCount=Math.max(0,requested),translatedCount=Math.max(0,translated);String result=requestedCount>0&&translatedCount>=requestedCount?"success":translatedCount>0?"partial":"failed",provider,layer=transport.trim().toLowerCase(java.util.Locale.ROOT);
        switch(layer){case "controlled_backend":provider="dualsub_backend";break;case "tv_cache":provider="local_cache";break;case "google_conventional_recovery":provider="google_translate_recovery";break;case "on_device_ready":case "on_device_downloaded":provider="mlkit_on_device";break;case "identity":provider="identity";break;case "hybrid":provider="multiple_providers";break;default:provider="unknown";break;}
        // Only failed results get a reason: the recorded failure reason first, then
        // "no_items_requested", "no_provider_result" for transport "unknown", or
        // "provider_returned_empty".
        String reason="failed".equals(result)?(failureReasons.containsKey(requestId)?failureReasons.get(requestId):requested<=0?"no_items_requested":"unknown".equals(transport)?"no_provider_result":"provider_returned_empty"):"";
        // Negative latencies are clamped to 0 before being added to the total used for the summary
        // average.
        sourceLanguage=from;targetLanguage=to;providerName=provider;resultCount.incrementAndGet();totalLatencyMs.addAndGet(Math.max(0L,latencyMs));if(cacheHit)cacheHitCount.incrementAndGet();if("success".equals(result))successCount.incrementAndGet();else if("partial".equals(result))partialCount.incrementAndGet();else failureCount.incrementAndGet();
        analytics.logEvent("failed".equals(result)?"tv_translation_failed":"tv_translation_result",Analytics.params("translation_session_id",sessionId,"translation_request_id",requestId,"source_language",from,"target_language",to,"player_surface",playerSurface,"translation_provider",provider,"translation_delivery_layer",transport,"translation_request_kind",kind,"translation_latency_ms",Math.max(0L,latencyMs),"response_latency_ms",Math.max(0L,latencyMs),"requested_item_count",Math.max(0,requested),"translated_item_count",Math.max(0,translated),"cache_hit",cacheHit,"failure_reason",reason,"event_result",result));
    }

    /**
     * Counts the request for the session summary and logs the requested event.
     */
    public final void recordRequest(int requestId,String from,String to,String kind,int requested){requestCount.incrementAndGet();sourceLanguage=from;targetLanguage=to;
        analytics.logEvent("tv_translation_requested",Analytics.params("translation_session_id",sessionId,"translation_request_id",requestId,"source_language",from,"target_language",to,"player_surface",playerSurface,"translation_request_kind",kind,"requested_item_count",Math.max(0,requested)));}

    /**
     * The first stage is stored as is, and any different later stage turns the value into
     * "hybrid", which then stays; e.g. "on_device_ready" then "controlled_backend" gives "hybrid".
     */
    public final void recordStage(int requestId,String stage){stages.merge(requestId,stage,(previous,next)->previous.equals(next)?previous:"hybrid");}

    /**
     * Invalid or undetermined codes are ignored; the key is the normalised text, so
     * resolveDetectedSource finds it even when whitespace differs.
     */
    public final void rememberDetectedLanguage(String text,int requestId,String detectedLanguage){String language=resolveLanguage("auto",detectedLanguage);if(!"auto".equals(language))detectedLanguages.computeIfAbsent(requestId,ignored->new java.util.concurrent.ConcurrentHashMap<>()).put(normalizeText(text),language);}
    /**
     * A declared non-auto source always wins over what the provider detected.
     */
    public final String resolveDetectedSource(String text,int requestId,String declaredSource){Map<String,String> detected=detectedLanguages.get(requestId);return resolveLanguage(declaredSource,detected==null?null:detected.get(normalizeText(text)));}

    /**
     * Skips null or blank entries and writes the rest to memory and preferences. Each key is
     * removed and re-added so it becomes newest; beyond 400 keys the oldest stored values are
     * removed, and the whole batch is saved with one apply. A value that fails to encode is stored
     * as "", which loadCachedEntry treats as a miss.
     */
    public final void storeEntries(LinkedHashMap<String, LanguageSelection> accepted) {
        LinkedHashMap<String, LanguageSelection> filtered=new LinkedHashMap<>();for(java.util.Map.Entry<String,LanguageSelection> item:accepted.entrySet())if(item.getValue()!=null&&!item.getValue().text.trim().isEmpty())filtered.put(item.getKey(),item.getValue());if(filtered.isEmpty())return;
        synchronized(memoryCache){memoryCache.putAll(filtered);}
        synchronized (cacheLock) {String stored = prefs.getString(PREF_KEYS, "");java.util.ArrayList<String> keys = new java.util.ArrayList<>();if (stored != null && !stored.isEmpty()) for (String key : stored.split(",")) if (!key.isEmpty()) keys.add(key);SharedPreferences.Editor editor = prefs.edit();for (java.util.Map.Entry<String, LanguageSelection> item : filtered.entrySet()) {String key = sha256Key(item.getKey());keys.remove(key);keys.add(key);LanguageSelection cached=item.getValue();String encoded="";try{encoded=new JSONObject().put("text",cached.text).put("source",cached.language).toString();}catch(Exception ignored){}editor.putString(key,encoded);}while (keys.size() > 400) editor.remove(keys.remove(0));editor.putString(PREF_KEYS, TextUtils.join(",", keys)).apply();}
    }

    /**
     * Sends the summary only once and only if a request was recorded; the average latency uses
     * integer division over settled results. Teardown then disconnects sockets, cancels futures
     * with interruption and clears the id sets so that running work sees itself as dead.
     */
    public final void shutdown() {if(summarySent.compareAndSet(false,true)){int requested=requestCount.get();if(requested>0){int settled=resultCount.get();analytics.logEvent("tv_translation_session_summary",Analytics.params("translation_session_id",sessionId,"result_count",settled,"unsettled_count",Math.max(0,requested-settled),"source_language",sourceLanguage,"target_language",targetLanguage,"player_surface",playerSurface,"translation_provider",providerName,"request_count",requested,"success_count",successCount.get(),"partial_count",partialCount.get(),"failure_count",failureCount.get(),"cache_hit_count",cacheHitCount.get(),"average_latency_ms",settled<=0?0L:totalLatencyMs.get()/settled));}}generation.incrementAndGet();closeCount.incrementAndGet();for (HttpURLConnection connection : activeConnections.values()) connection.disconnect();activeConnections.clear();for (Future<?> task : pendingFutures.values()) task.cancel(true);pendingFutures.clear();singleRequestIds.clear();batchRequestIds.clear();detectedLanguages.clear();workerPool.shutdownNow();serialWorker.shutdownNow();
        ThumbnailCache offline = onDeviceTranslator;
        // The closed flag ensures the translator handles are closed and the pair maps cleared only
        // on the first shutdown, under the translators map lock.
        if (!((AtomicBoolean) offline.closed).compareAndSet(false, true)) return;
        synchronized ((HashMap) offline.translators) {
            for (TranslatorHandle translator : (Collection<TranslatorHandle>) ((HashMap) offline.translators).values()) translator.close();
            ((HashMap) offline.translators).clear();
            ((HashMap) offline.readyPairs).clear();
            ((HashMap) offline.pendingPairs).clear();
        }
    }

    /**
     * Entry point for one cue: a blank source defaults to "auto" and a blank target to "en". The
     * callback receives "" for blank text, the trimmed text for a same-language pair, a cached
     * translation, or whatever the submitted TranslateTask delivers.
     */
    public final void translate(String text, String from, String to, String previousContext, String followingContext, StringCallback callback) {
        String inputSource = primaryLanguage(from, "auto"), inputTarget = primaryLanguage(to, "en");
        int generationId = generation.incrementAndGet();
        int requestId = requestIds.incrementAndGet();
        // A new single cue supersedes every single-cue request still in flight.
        for(int staleId:new ArrayList<>(singleRequestIds)){HttpURLConnection connection=activeConnections.remove(staleId);if(connection!=null)connection.disconnect();Future<?> staleTask=pendingFutures.remove(staleId);if(staleTask!=null)staleTask.cancel(true);stages.remove(staleId);failureReasons.remove(staleId);singleRequestIds.remove(staleId);detectedLanguages.remove(staleId);}
        String trimmed = text.trim();
        // Blank text is answered before recordRequest, so it never counts toward the session
        // totals.
        if (trimmed.isEmpty()) {callback.accept("");return;}
        String normalizedFrom=inputSource,normalizedTo=inputTarget;
        // Contexts are cut to 900 characters, and the same cut values go into both the cache key
        // and the task.
        String normalizedPrevious = normalizeText(previousContext),normalizedFollowing=normalizeText(followingContext),cachePrevious=normalizedPrevious.length()>900?normalizedPrevious.substring(0,900):normalizedPrevious,cacheFollowing=normalizedFollowing.length()>900?normalizedFollowing.substring(0,900):normalizedFollowing;
        recordRequest(requestId,normalizedFrom,normalizedTo,"single",1);
        // The identity shortcut needs a known source, since "auto" could be any language.
        if (!"auto".equals(normalizedFrom) && normalizedFrom.equals(normalizedTo)) {callback.accept(trimmed);recordResult(requestId,normalizedFrom,normalizedTo,"identity","single",0L,1,1,false);return;}
        String key = cacheKey(normalizedFrom, normalizedTo, trimmed, cachePrevious, cacheFollowing);
        LanguageSelection cached = loadCachedEntry(key);
        // Cached entries are checked again with the current rules, using the stored language when
        // the source is "auto"; a rejected entry is removed from both cache layers.
        if (cached != null && !isAcceptable(cached.text, trimmed, resolveLanguage(normalizedFrom,cached.language), normalizedTo)) {Log.w("DualSubTvTranslate","translation_cache_rejected source="+normalizedFrom+" target="+normalizedTo+" chars="+trimmed.length());removeCachedEntry(key);cached = null;}
        if (cached != null) {Log.i("DualSubTvTranslate","translation_cache_hit source="+normalizedFrom+" target="+normalizedTo+" chars="+trimmed.length());callback.accept(cached.text);recordResult(requestId,normalizedFrom,normalizedTo,"tv_cache","single",0L,1,1,true);
            return;
        }
        long requestStartedAt=android.os.SystemClock.elapsedRealtime();
        // The id is registered before submission so the task's first liveness check passes.
        singleRequestIds.add(requestId);
        // If the task finished before its future was stored, the future is removed at once so that
        // no finished task stays in pendingFutures.
        Future<?> task=workerPool.submit(new TranslateTask(this,generationId,requestId,trimmed,normalizedFrom,normalizedTo,cachePrevious,cacheFollowing,key,requestStartedAt,callback));pendingFutures.put(requestId,task);if(task.isDone())pendingFutures.remove(requestId,task);
    }

}
