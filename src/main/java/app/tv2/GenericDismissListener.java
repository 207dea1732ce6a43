package app.tv2;

import android.content.DialogInterface;

import com.zenritor.tv.TvPlayerActivity;

/**
 * Dialog dismissal. Kind 3 runs the target Runnable; kinds 1 (remote guide) and 2 (native
 * language) give the focus back to the player screen.
 */
public final class GenericDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public GenericDismissListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (kind == 3) {
            ((Runnable) target).run();
        } else {
            ((TvPlayerActivity) target).restoreFocus();
        }
    }
}
