// Stands in for Guava's Function as media3 calls it: apply turns one value into another.
package function;

public interface Transform {
    Object apply(Object value);
}
