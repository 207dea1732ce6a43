// Stands in for kotlinx.coroutines MainDispatcherLoader (scrambled name): no main dispatcher is loaded here, so a is null.
package p7;

public final class n_2 {
    public static final l7.d_2 a = null;
}
