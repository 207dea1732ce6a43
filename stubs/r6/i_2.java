// Stands in for kotlin.coroutines CoroutineContext.Key (scrambled name): only a type here.
package r6;

public interface i_2 {
}
