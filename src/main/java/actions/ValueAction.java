package actions;

/**
 * The action of a settings card that only shows a value (kind 1: study language, linked account,
 * user id, device): choosing it changes nothing.
 */
public final class ValueAction implements Runnable {
    public final int kind;

    public ValueAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
