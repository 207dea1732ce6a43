// Stand-in for a bundled library's indexed provider (CommonHelpers builds it from a class map): it keeps its index.
package app.provider;

public final class IndexedProvider {
    public final int index;

    public IndexedProvider(int index) {
        this.index = index;
    }
}
