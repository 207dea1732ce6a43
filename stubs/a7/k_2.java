// Stands in for kotlin Function1 (scrambled name).
package a7;

public interface k_2 {
    Object invoke(Object value);
}
