/*
 * Compiles several title-matching patterns and builds a set of short articles and conjunctions
 * once, when the class loads, and gives each instance its own single-thread executor.
 */
package app.tv2;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class TitleParser {

    /**
     * Tasks submitted here run one at a time, in submission order, on a single worker thread.
     */
    public final ExecutorService executor;

    static {
        // The compiled patterns and the word set are not kept.
        Pattern.compile("^(.*?)(?:\\s*[-\\u2013\\u2014|]\\s*|\\s+)(?:S(\\d{1,3})E(\\d{1,4})|(\\d{1,3})x(\\d{1,4}))(?:\\b.*)?$", 2);
        Pattern.compile("\\b(19\\d{2}|20\\d{2})\\b");
        Pattern.compile("(?i)\\b(?:2160p|1080p|720p|480p|web[- ]?dl|webrip|bluray|brrip|hdrip|hdtv|x26[45]|h26[45]|av1|hevc|aac|ac3|eac3|dts|hdr|multi|subs?)\\b");
        new HashSet<>(Arrays.asList(new String[]{"a", "an", "and", "de", "del", "el", "en", "et", "la", "las", "le",
                "les", "los", "of", "the", "un", "una", "und", "y"}));
    }

    public TitleParser() {
        new Handler(Looper.getMainLooper());
        executor = Executors.newSingleThreadExecutor();
    }
}
