/*
 * A Function whose kind, fixed at construction, picks what it returns. Kind 0 returns a new empty
 * ConcurrentHashMap. Kinds 1 to 3 return the label, publishedDate or title field. Any other kind
 * returns a TextSpan's text.
 */
package app.tv2;

import com.zenritor.tv.TvWebVideoActivity;

import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/** Field accessors and map factory, selected by kind. */
public final class ValueExtractor implements Function {
    public final int kind;
    public ValueExtractor(int kind) { this.kind = kind; }
    @Override public Object apply(Object item) {
        switch (kind) {
            // The cast still requires the input to be an Integer or null. Its value is never used,
            // and each call returns a new map.
            case 0: Integer id = (Integer) item; return new ConcurrentHashMap();
            case 1: return ((IntentSpec) item).label;
            case 2: return ((VideoMetadata) item).publishedDate;
            case 3: return ((VideoMetadata) item).title;
            default: TextSpan part = (TextSpan) item; String[] languages = TvWebVideoActivity.supportedLanguages; return part.text;
        }
    }
}
