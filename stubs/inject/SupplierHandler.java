// Stands in for a Firebase components callback over a Supplier, which DispatchAdapter refuses.
package inject;

public interface SupplierHandler {
    Object failUnsupported(Supplier<?> supplier);
}
