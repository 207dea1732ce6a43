// Stands in for a kotlinx.coroutines internal holder (scrambled name): a is read only so that the class is loaded.
package p7;

public final class u_2 {
    public static int a;
}
