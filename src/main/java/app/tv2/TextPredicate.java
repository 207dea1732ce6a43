/*
 * Predicate with two behaviours picked by kind. With kind 0 it tests a TranslationSegment's key;
 * with any other kind it tests a plain string.
 */
package app.tv2;

import android.text.TextUtils;

import java.util.function.Predicate;

/** Mode 0: true when a recent item's title (its key) has fewer than two letters.
 * Otherwise: true for non-blank strings. */
public final class TextPredicate implements Predicate {
    public final int kind;
    public TextPredicate(int kind) {
        this.kind = kind;
    }

    @Override public final boolean test(Object value) {
        switch (kind) {
        case 0:
            TranslationSegment item = (TranslationSegment) value;
            boolean countsAsText = false;
            final String labelText = item.key;
            if (!TextUtils.isEmpty(labelText)) {
                int letters = 0;
                for (int offset = 0; offset < labelText.length(); offset++) {
                    // The loop stops at the second letter. Digits and punctuation do not count, so
                    // keys "1:2" and "A." both make the predicate return true.
                    if (Character.isLetter(labelText.charAt(offset)) && ++letters >= 2) {
                        countsAsText = true;
                        break;
                    }
                }
            }
            return !countsAsText;
        default:
            final String value2 = (String) value;
            // Null, empty and whitespace-only strings return false.
            return value2 != null && !value2.trim().isEmpty();
        }
    }
}
