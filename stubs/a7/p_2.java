// Stands in for kotlin Function3 (scrambled name).
package a7;

public interface p_2 {
    Object invoke(Object first, Object second, Object third);
}
