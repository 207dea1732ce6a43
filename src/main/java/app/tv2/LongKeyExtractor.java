/*
 * Supplies a HistoryEntry's updatedAtMs as a long key for ordering entries by their last update.
 * Both branches of the kind switch return the same field, so kind does not change the result.
 */
package app.tv2;

import java.util.function.ToLongFunction;

public final class LongKeyExtractor implements ToLongFunction {
    public final int kind;
    public LongKeyExtractor(final int kind) {
        this.kind = kind;
    }

    @Override
    public final long applyAsLong(final Object o) {
        switch (kind) {
            case 0 -> {
                return ((HistoryEntry)o).updatedAtMs;
            }
            default -> {
                return ((HistoryEntry)o).updatedAtMs;
            }
        }
    }
}
