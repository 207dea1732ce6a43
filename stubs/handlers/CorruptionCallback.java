// Stands in for Firebase Sessions' corruption callback: a corrupt store is replaced by the serializer's default.
package handlers;

public final class CorruptionCallback {
    public final int kind;
    public final Object serializer;

    public CorruptionCallback(int kind, Object serializer) {
        this.kind = kind;
        this.serializer = serializer;
    }
}
