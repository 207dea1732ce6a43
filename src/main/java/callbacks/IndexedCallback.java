package callbacks;

/**
 * A callback slot of the player, chosen by its kind; the player keeps one of kind 3.
 */
public final class IndexedCallback {
    public final int kind;

    public IndexedCallback(int kind) {
        this.kind = kind;
    }
}
