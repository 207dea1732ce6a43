/*
 * Supplies String arrays of a requested size, in the shape Stream.toArray expects. Both kinds
 * return a new String array of that length.
 */
package app.tv2;

import com.zenritor.tv.TvWebVideoActivity;

import java.util.function.IntFunction;

public final class StringArrayFactory implements IntFunction {
    public final int kind;

    public StringArrayFactory(int kind) {
        this.kind = kind;
    }

    @Override // java.util.function.IntFunction
    public final Object apply(int size) {
        switch (this.kind) {
            case 0: {
                String[] languages = TvWebVideoActivity.supportedLanguages;
                return new String[size];
            }
            default: {
                String[] languages = TvWebVideoActivity.supportedLanguages;
                return new String[size];
            }
        }
    }
}
