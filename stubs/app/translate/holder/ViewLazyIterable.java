// Stand-in for core-ktx's view-children Iterable: iterates the iterator it was given.
package app.translate.holder;

import java.util.Iterator;

public final class ViewLazyIterable implements Iterable<Object> {
    private final Iterator<Object> iterator;

    public ViewLazyIterable(Iterator<Object> iterator) {
        this.iterator = iterator;
    }

    @Override
    public Iterator<Object> iterator() {
        return iterator;
    }
}
