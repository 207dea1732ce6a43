package app.subtitledialogs;

import app.tv2.BatchTranslationCallback;
import app.tv2.SubtitleTranslator;

import java.util.LinkedHashMap;

/**
 * Kind 2: hands a finished caption batch to its callback on the main thread, unless a newer batch
 * superseded it (the translator's closeCount moved on).
 */
public final class ResultTask implements Runnable {
    public final SubtitleTranslator translator;
    public final int attempt;
    public final BatchTranslationCallback callback;
    public final LinkedHashMap results;
    public final int kind;

    public ResultTask(SubtitleTranslator translator, int attempt, BatchTranslationCallback callback, LinkedHashMap results, int kind) {
        this.translator = translator;
        this.attempt = attempt;
        this.callback = callback;
        this.results = results;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        if (attempt == translator.closeCount.get()) {
            callback.onTranslations((LinkedHashMap<Integer, String>) results, true);
        }
    }
}
