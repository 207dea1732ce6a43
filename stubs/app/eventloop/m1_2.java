// Stands in for a kotlinx.coroutines internal holder (scrambled name): o is read only so that the class is loaded.
package app.eventloop;

public final class m1_2 {
    public static int o;
}
