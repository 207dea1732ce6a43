// Stands in for kotlin.coroutines Continuation (scrambled name): the stdlib's own, resumed with resumeWith.
package r6;

public interface d_2 extends kotlin.coroutines.Continuation<Object> {
}
