package app.tv2;

import java.util.function.BiFunction;

/** Merges two labels, yielding "hybrid" when they differ. */
public final class LanguageMerger implements BiFunction {
    /**
     * "en","en" gives "en"; "en","fr" gives "hybrid". A null first argument throws.
     */
    @Override public Object apply(Object first, Object second) { return first.equals(second) ? first : "hybrid"; }
}
