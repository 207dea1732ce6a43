// Stands in for kotlinx.coroutines ThreadSafeHeap (scrambled name): b removes the entry at an index.
package p7;

public abstract class v_2 {
    public abstract void b(int index);
}
