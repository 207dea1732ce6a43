// Stands in for Firebase platform-info GlobalLibraryVersionRegistrar: instance is the shared one.
package platform;

public final class DialogAction {
    public static DialogAction instance;
    public final int kind;

    public DialogAction(int kind) {
        this.kind = kind;
    }
}
