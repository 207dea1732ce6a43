package app.tv2;

import com.zenritor.tv.TvWebVideoActivity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Receives a web video caption batch's translations on the main thread and caches them under
 * their cue keys. Results for an older video, language or pause generation are dropped; a
 * complete batch lets the next one start.
 */
public final class BatchTranslationCallback {
    public final TvWebVideoActivity activity;
    public final int generation;
    public final String trackKey;
    public final String targetLanguage;
    public final HashMap<Integer, String> cueKeys;
    public final LinkedHashMap<Integer, String> batch;

    public BatchTranslationCallback(TvWebVideoActivity activity, int generation, String trackKey, String targetLanguage,
                                    HashMap<Integer, String> cueKeys, LinkedHashMap<Integer, String> batch) {
        this.activity = activity;
        this.generation = generation;
        this.trackKey = trackKey;
        this.targetLanguage = targetLanguage;
        this.cueKeys = cueKeys;
        this.batch = batch;
    }

    public final void onTranslations(LinkedHashMap<Integer, String> results, boolean complete) {
        if (activity.destroyed || generation != activity.pauseGeneration || !trackKey.equals(activity.lastVideoId)
                || !targetLanguage.equals(activity.translationLanguage)) {
            return;
        }
        for (Map.Entry<Integer, String> result : results.entrySet()) {
            String key = cueKeys.get(result.getKey());
            if (key != null && result.getValue() != null && !result.getValue().trim().isEmpty()) {
                activity.requestCache.put(key, result.getValue().trim());
            }
        }
        if (complete) activity.pendingCaptionLoad = false;
        // The cue on screen may have been waiting for this batch.
        String shown = activity.requestCache.get(activity.currentTimeText);
        if (activity.translatedSubtitleText.isEmpty() && shown != null) {
            activity.translatedSubtitleText = shown;
            activity.updateOverlay();
        }
    }
}
