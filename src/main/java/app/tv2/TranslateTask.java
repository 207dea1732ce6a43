/*
 * Runs one single-cue translation for a SubtitleTranslator and uses its shared state: the
 * generation counter, the per-request maps keyed by requestId, the cache through storeEntries, and
 * the main-thread handler. The generation is checked before the call, after it, and again on the
 * main thread, so a result is dropped once the generation has moved on. Whatever happens, the
 * finally block removes this request's entries from the translator's bookkeeping maps.
 */
package app.tv2;

import android.os.SystemClock;

import java.util.LinkedHashMap;

/**
 * Translates one cue off the main thread, caches an accepted translation, records the result and
 * hands the translation (null when there is none) to the callback on the main thread. A request
 * superseded meanwhile (another translate() or a shutdown) delivers nothing.
 */
public final class TranslateTask implements Runnable {
    public final SubtitleTranslator translator;
    public final int generationId;
    public final int requestId;
    public final String text;
    public final String from;
    public final String to;
    public final String previousContext;
    public final String followingContext;
    public final String cacheKey;
    public final long startedAt;
    public final StringCallback callback;

    public TranslateTask(SubtitleTranslator translator, int generationId, int requestId, String text, String from, String to,
                         String previousContext, String followingContext, String cacheKey, long startedAt,
                         StringCallback callback) {
        this.translator = translator;
        this.generationId = generationId;
        this.requestId = requestId;
        this.text = text;
        this.from = from;
        this.to = to;
        this.previousContext = previousContext;
        this.followingContext = followingContext;
        this.cacheKey = cacheKey;
        this.startedAt = startedAt;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // When the request is already superseded, the translation call is skipped entirely;
            // the finally block still clears the request's entries.
            if (generationId != translator.generation.get()) return;
            String result = translator.translateSingle(requestId, text, from, to, previousContext, followingContext);
            // Checked again because translateSingle may take a while; a stale result is then
            // neither cached, recorded nor delivered.
            if (generationId != translator.generation.get()) return;
            // Only a non-blank result is cached; a blank but non-null string is still recorded and
            // delivered below.
            if (result != null && !result.trim().isEmpty()) {
                LinkedHashMap<String, LanguageSelection> entry = new LinkedHashMap<>();
                entry.put(cacheKey, new LanguageSelection(result, translator.resolveDetectedSource(text, requestId, from)));
                translator.storeEntries(entry);
            }
            String stage = translator.stages.get(requestId);
            // A request with no stage entry is logged as "unknown"; the count passed is 1 whenever
            // result is non-null, so a blank string also counts as 1.
            translator.recordResult(requestId, from, to, stage == null ? "unknown" : stage, "single",
                    SystemClock.elapsedRealtime() - startedAt, 1, result == null ? 0 : 1, false);
            final String delivered = result;
            translator.mainHandler.post(() -> {
                // Third check, on the main thread: a translate() or shutdown that happens between
                // posting and running drops the delivery.
                if (generationId == translator.generation.get()) callback.accept(delivered);
            });
        } finally {
            // This runs in finally, so an exception from translateSingle or storeEntries still
            // frees this requestId's entries.
            translator.singleRequestIds.remove(requestId);
            translator.pendingFutures.remove(requestId);
            translator.stages.remove(requestId);
            translator.failureReasons.remove(requestId);
            translator.detectedLanguages.remove(requestId);
        }
    }
}
