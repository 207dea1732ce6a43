// Stands in for kotlin.coroutines CoroutineContext under the name Firebase Sessions' pieces import.
package coroutines;

public interface ExecutionContext extends kotlin.coroutines.CoroutineContext {
}
