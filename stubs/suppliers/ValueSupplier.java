// Stands in for a Firebase datatransport supplier: get gives the value.
package suppliers;

public interface ValueSupplier {
    Object get();
}
