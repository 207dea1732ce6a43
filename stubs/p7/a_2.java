// Stands in for kotlinx.coroutines resumeCancellableWith (scrambled name): no dispatcher here, so it resumes in place.
package p7;

public final class a_2 {
    public static void h(Object result, r6.d_2 continuation) {
        continuation.resumeWith(result);
    }
}
