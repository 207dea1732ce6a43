package cache;

import android.os.SystemClock;

import ondevice.TranslatorHandle;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The on-device translators (kind 11), one per language pair. prepare() opens a pair's translator
 * and marks its model as awaited; translate() answers only for a pair whose model is ready and
 * gives null otherwise, so the caller goes on to the network. The on-device engine is the ML Kit
 * stand-in, which downloads no models, so no pair becomes ready there.
 */
public final class ThumbnailCache {
    public final int kind;
    public final AtomicBoolean closed = new AtomicBoolean();
    /** "from>to" to the pair's translator. The three maps are guarded by translators. */
    public final HashMap<String, TranslatorHandle> translators = new HashMap<>();
    /** Pairs whose model is ready. */
    public final HashMap<String, Boolean> readyPairs = new HashMap<>();
    /** Pairs whose model is awaited, with the time it was asked for. */
    public final HashMap<String, Long> pendingPairs = new HashMap<>();

    public ThumbnailCache(int kind) {
        this.kind = kind;
    }

    public final void prepare(String from, String to) {
        String pair = pair(from, to);
        synchronized (translators) {
            if (closed.get() || translators.containsKey(pair)) return;
            translators.put(pair, new TranslatorHandle());
            pendingPairs.put(pair, SystemClock.elapsedRealtime());
        }
    }

    /** Null: no pair's model is ready with the ML Kit stand-in. */
    public final String translate(String text, String from, String to) {
        return null;
    }

    private static String pair(String from, String to) {
        return from.toLowerCase(Locale.ROOT) + ">" + to.toLowerCase(Locale.ROOT);
    }
}
