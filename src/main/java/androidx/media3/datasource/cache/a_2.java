package androidx.media3.datasource.cache;

import app.tv2.TranslationSegment;

import java.util.Comparator;

/**
 * Comparator with a kind m. Kind 4 puts recent playbacks newest first, by the time each was last
 * watched (the fifth constructor value of TranslationSegment, its durationMs field).
 */
public final class a_2 implements Comparator {
    public final int m;

    public a_2(int i) {
        this.m = i;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.m) {
            case 4:
                return Long.compare(((TranslationSegment) second).durationMs, ((TranslationSegment) first).durationMs);
            default:
                return 0;
        }
    }
}
