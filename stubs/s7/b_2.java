// Stands in for kotlinx.coroutines' mutex waiter (scrambled name): only a type here.
package s7;

public final class b_2 {
}
