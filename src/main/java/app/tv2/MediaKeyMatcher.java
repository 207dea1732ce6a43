/*
 * Predicate over TranslationSegment items that compares an item's text with a reference value.
 * With kind 0 the reference is another segment and its text is compared; with any other kind the
 * reference is a HistoryEntry and its playbackMediaKey is compared.
 */
package app.tv2;

import java.util.function.Predicate;

public final class MediaKeyMatcher implements Predicate {
    public final int kind;
    public final Object reference;
    public MediaKeyMatcher(int kind, Object reference) {
        this.kind = kind;
        this.reference = reference;
    }

    @Override
    public final boolean test(Object o) {
        TranslationSegment item = (TranslationSegment) o;
        return switch (kind) {
            case 0 -> item.text.equals(((TranslationSegment) reference).text);
            default -> item.text.equals(((HistoryEntry) reference).playbackMediaKey);
        };
    }
}
