// Stand-in for Firebase datatransport's config supplier: get gives the value.
package suppliers;

public interface ValueSupplier {
    Object get();
}
