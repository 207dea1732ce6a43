package app.tv2;

import java.util.LinkedHashMap;
import java.util.Locale;

/** Access-ordered map plus a primary-language helper. */
public final class LanguageCache {
    public final LinkedHashMap<String, String> entries;
    public LanguageCache(int mode) {
        switch (mode) {
        case 1:
            // The true argument gives access order: iteration starts with the least recently
            // accessed entry. The mode changes only the initial capacity.
            entries = new LinkedHashMap<>(0, 0.75f, true);
            return;
        default:
            entries = new LinkedHashMap<>(4, 0.75f, true);
            return;
        }
    }

    /** Returns the part of a locale tag before the first '-' or '_', lower-cased. */
    public static String primaryLanguage(String value) {
        if (value == null) return "";
        // The split limit of 2 keeps the rest unsplit. For example, "pt_BR" gives "pt" and
        // "zh-Hant-TW" gives "zh".
        return value.toLowerCase(Locale.ROOT).split("[-_]", 2)[0];
    }
}
