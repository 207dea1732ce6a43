// Stands in for kotlin.coroutines.intrinsics intercepted() (scrambled name): no interceptor here, so the continuation itself.
package l3;

public final class cc {
    public static r6.d_2 b(r6.d_2 continuation) {
        return continuation;
    }
}
