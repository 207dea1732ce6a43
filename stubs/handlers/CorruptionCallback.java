// Stand-in for Firebase Sessions' corruption callback: what replaces a corrupt settings file.
package handlers;

public final class CorruptionCallback {
    public final int kind;
    public final Object serializer;

    public CorruptionCallback(int kind, Object serializer) {
        this.kind = kind;
        this.serializer = serializer;
    }
}
