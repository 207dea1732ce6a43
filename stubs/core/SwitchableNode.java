// Stands in for a Guava ToStringHelper value holder copied into another library: value, and the next node.
package core;

public final class SwitchableNode {
    public final int kind;
    public Object next;
    public Object value;

    public SwitchableNode(int kind, boolean flag) {
        this.kind = kind;
    }
}
