// Stand-in for a bundled Guava copy's ToStringHelper value holder: one value and the next holder.
package core;

public final class SwitchableNode {
    public final int kind;
    public Object value;
    public Object next;

    public SwitchableNode(int kind, boolean flag) {
        this.kind = kind;
    }
}
