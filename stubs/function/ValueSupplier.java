// Stands in for Guava's Supplier as media3 calls it: get gives the value.
package function;

public interface ValueSupplier {
    Object get();
}
