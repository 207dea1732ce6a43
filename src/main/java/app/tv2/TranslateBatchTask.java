/*
 * Runs one subtitle translation batch in the background and publishes its result. An attempt
 * number is compared with the translator's closeCount before and after translating, and a stale
 * batch stops without storing or posting anything. Usable results are stored as cache entries and
 * a statistics record is written. The map is posted to the main handler, and the batch's
 * bookkeeping in the translator's shared maps is cleared on every exit path.
 */
package app.tv2;

import android.os.SystemClock;
import android.util.Log;

import app.subtitledialogs.ResultTask;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class TranslateBatchTask implements Runnable {
    public final LinkedHashMap cached;
    public final SubtitleTranslator callback;
    public final LinkedHashMap pending;
    public final LinkedHashMap requested;
    /**
     * attempt is the closeCount value this batch was created under, and batchId keys its entries
     * in the translator's shared maps.
     */
    public final int attempt, batchId;
    public final String sourceLanguage;
    public final String targetLanguage;
    public final long startMs;
    public final BatchTranslationCallback resultCallback;

    public TranslateBatchTask(SubtitleTranslator callback,
                       int attempt,
                       int batchId,
                       LinkedHashMap requested,
                       String sourceLanguage,
                       String targetLanguage,
                       long startMs,
                       LinkedHashMap cached,
                       LinkedHashMap pending,
                       BatchTranslationCallback resultCallback) {
        this.callback = callback;
        this.attempt = attempt;
        this.batchId = batchId;
        this.requested = requested;
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
        this.startMs = startMs;
        this.cached = cached;
        this.pending = pending;
        this.resultCallback = resultCallback;

    }

    @Override
    public void run() {
        final AtomicInteger closeCount = callback.closeCount;
        final ConcurrentHashMap detectedLanguages = callback.detectedLanguages;
        final ConcurrentHashMap stages = callback.stages;
        final ConcurrentHashMap failureReasons = callback.failureReasons;
        final ConcurrentHashMap pendingFutures = callback.pendingFutures;
        final ConcurrentHashMap.KeySetView mActive = callback.batchRequestIds;

        try {
            // Checked before translating, so a batch started under an older attempt does no
            // network work.
            if(attempt != closeCount.get()) {
                mActive.remove(batchId);
                pendingFutures.remove(batchId);
                failureReasons.remove(batchId);
                stages.remove(batchId);
                detectedLanguages.remove(batchId);
                return;
            }
            LinkedHashMap translationMap = callback.translateBatch(batchId, requested, sourceLanguage, targetLanguage);
            // Checked again because closeCount can change during the blocking translateBatch call;
            // results for an outdated attempt are discarded.
            if (attempt != closeCount.get()) {
                mActive.remove(batchId);
                pendingFutures.remove(batchId);
                failureReasons.remove(batchId);
                stages.remove(batchId);
                detectedLanguages.remove(batchId);
                return;
            }
            final LinkedHashMap entries = new LinkedHashMap();
            // Results are matched back to the original text through the requested keys. Keys that
            // were not requested and blank translations are skipped. A null translation value
            // would throw here.
            for (Object item : translationMap.entrySet()) {
                final Map.Entry entry = (Map.Entry) item;
                final String sub = (String) requested.get(entry.getKey());
                if (sub == null || ((String) entry.getValue()).trim().isEmpty()) continue;
                // The cache key passes two empty strings for its last two parts, so entries from
                // this batch share one key space per language pair and text.
                entries.put(
                        SubtitleTranslator.cacheKey(
                                sourceLanguage, targetLanguage, sub, "", ""),
                        new LanguageSelection(
                                (String) entry.getValue(),
                                callback.resolveDetectedSource(sub, batchId, sourceLanguage)));
            }
            callback.storeEntries(entries);
            Log.i("DualSubTvTranslate", "translation_batch_finished source=" + sourceLanguage + " target=" + targetLanguage + " requested=" + requested.size() + " translated=" + translationMap.size() + " duration_ms=" + (SystemClock.elapsedRealtime() - startMs));
            final long duration =  SystemClock.elapsedRealtime() - startMs;
            // The stage removed here names the provider; a missing or blank stage becomes
            // "unknown".
            final String source = (String) stages.remove(batchId);
            final String provider = source == null || source.trim().isEmpty() ? "unknown" : source;
            // The cache label for the statistics depends on the cached map. For example, cached
            // entries with an unknown provider give "tv_cache", and cached entries with a named
            // provider give "hybrid". With nothing cached, the provider name itself is used.
            final String cache = !cached.isEmpty() ? "unknown".equals(provider) ? "tv_cache" : "hybrid" : provider;
            final int misses = pending.size();
            // Hits count fresh translations plus cached ones, and misses are the pending entries;
            // the fallback flag is true whenever anything came from the cache.
            final int hits = translationMap.size() + cached.size();
            final boolean fallback = !cached.isEmpty();
            callback.recordResult(batchId, sourceLanguage, targetLanguage, cache, "batch", duration, misses, hits, fallback);
            // The result is posted with its attempt so that delivery happens on the main thread.
            callback.mainHandler.post(new ResultTask(callback, attempt, resultCallback, translationMap, 2));
            mActive.remove(batchId);
            pendingFutures.remove(batchId);
            failureReasons.remove(batchId);
            stages.remove(batchId);
            detectedLanguages.remove(batchId);
            return;
        } catch (Throwable t) {
            mActive.remove(batchId);
            pendingFutures.remove(batchId);
            failureReasons.remove(batchId);
            stages.remove(batchId);
            detectedLanguages.remove(batchId);
            throw sneakyRethrow(t);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
