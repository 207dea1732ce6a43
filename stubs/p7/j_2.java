// Stands in for kotlinx.coroutines LockFreeLinkedListNode (scrambled name): a node of a circular list, or its head.
package p7;

public class j_2 {
    public j_2 next = this;
    public j_2 prev = this;
    private boolean removed;
    private int closed;

    /** Adds node at the end of the list that this head starts, unless d closed the list to that permission. */
    public final boolean a(j_2 node, int permission) {
        synchronized (j_2.class) {
            if ((this.closed & permission) != 0) {
                return false;
            }
            node.prev = this.prev;
            node.next = this;
            this.prev.next = node;
            this.prev = node;
            return true;
        }
    }

    /** Closes the list to later additions under the permission; marker says which close it was. */
    public final void d(h marker, int permission) {
        synchronized (j_2.class) {
            this.closed |= permission | marker.m;
        }
    }

    public boolean h() {
        return this.removed;
    }

    public final void l() {
        synchronized (j_2.class) {
            if (!this.removed) {
                this.removed = true;
                this.prev.next = this.next;
                this.next.prev = this.prev;
            }
        }
    }
}
