// Stands in for kotlin.coroutines CoroutineContext under the name the BlockingCoroutine piece uses: the same as r6.j_2.
package runtime;

public interface CoroutineContext extends r6.j_2 {
}
