/*
 * Tests whether a TranslationSegment's text equals expected exactly and case-sensitively. Any
 * other object type throws ClassCastException.
 */
package app.tv2;

import com.zenritor.tv.TvPlayerActivity;

import java.util.function.Predicate;

public final class ValueMatchPredicate implements Predicate {
    public final int mode;
    public final String expected;

    public ValueMatchPredicate(String expected, int mode) {
        this.mode = mode;
        this.expected = expected;
    }

    @Override
    public final boolean test(Object obj) {
        long[] delays = TvPlayerActivity.retryDelaysMs;
        return ((TranslationSegment) obj).text.equals(expected);
    }
}
