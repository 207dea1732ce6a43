// Stands in for kotlin.coroutines CoroutineContext (scrambled name): only a type here.
package r6;

public interface j_2 {
}
