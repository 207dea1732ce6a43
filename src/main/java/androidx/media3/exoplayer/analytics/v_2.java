package androidx.media3.exoplayer.analytics;

import com.zenritor.tv.TvWebVideoActivity;

import app.tv2.StringCallback;

/**
 * The app's merged callback (not media3 code). Kind 3 receives a web video cue's translation on the
 * main thread: it is cached under the cue key and shown if that cue is still on screen. Results for
 * an older video, pause generation or target language are dropped.
 */
public final class v_2 implements StringCallback {
    public final int kind;
    public final TvWebVideoActivity activity;
    public final int generation;
    public final String cueKey;
    public final String targetLanguage;

    public v_2(TvWebVideoActivity activity, int generation, String cueKey, String targetLanguage, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.generation = generation;
        this.cueKey = cueKey;
        this.targetLanguage = targetLanguage;
    }

    @Override
    public void accept(String translation) {
        TvWebVideoActivity activity = this.activity;
        if (activity.destroyed || generation != activity.pauseGeneration
                || !targetLanguage.equals(activity.translationLanguage)) {
            return;
        }
        // A failed request delivers null and a blank cue "": nothing is cached, so a later poll
        // can ask again.
        if (translation == null || translation.trim().isEmpty()) {
            return;
        }
        activity.requestCache.put(cueKey, translation.trim());
        if (cueKey.equals(activity.currentTimeText)) {
            activity.translatedSubtitleText = translation.trim();
            activity.updateOverlay();
        }
    }
}
