// Stands in for Guava's Predicate as media3 calls it: apply tells whether the value passes.
package function;

public interface Condition {
    boolean apply(Object value);
}
