// Stand-in for a bundled library's indexed factory (CommonHelpers builds it from a class map): it keeps its index.
package app.factory;

public final class IndexedFactory {
    public final int index;

    public IndexedFactory(int index) {
        this.index = index;
    }
}
