// Stands in for kotlin.coroutines CoroutineContext.Element (scrambled name): only a type here.
package r6;

public interface h extends j_2 {
}
