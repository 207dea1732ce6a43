package app.tv2;

import java.util.function.ToIntFunction;

/** Extracts a span length (mode 0) or start offset from a subtitle entry. */
public final class IntKeyExtractor
        implements ToIntFunction {
    public final int mode;
    public IntKeyExtractor(int mode) {
        this.mode = mode;
    }

    @Override public final int applyAsInt(Object item) {
        final app.tv2.TextSpan entry = (app.tv2.TextSpan) item;
        switch (mode) {
        case 0:
            // The span length is end minus start, and it is negative if end precedes start. Every
            // other mode returns start.
            return entry.end - entry.start;
        case 1:
            return entry.start;
        default:
            return entry.start;
        }
    }
}
