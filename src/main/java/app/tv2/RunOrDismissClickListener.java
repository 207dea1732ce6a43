/*
 * Click handler with two modes. Mode 0 runs a Runnable target, and any other mode dismisses a
 * target that must be an AlertDialog. The cast happens at click time, so a target of the wrong
 * type throws ClassCastException on click rather than in the constructor.
 */
package app.tv2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.zenritor.tv.TvPurchaseActivity;
import com.zenritor.tv.TvWebVideoActivity;

public final class RunOrDismissClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    private void runAction(View view) {
        Runnable runnable = (Runnable) this.target;
        int i = TvPurchaseActivity.INITIAL_STATE;
        runnable.run();
    }

    private void dismissDialog(View view) {
        Dialog dialog = (AlertDialog) this.target;
        String[] languages = TvWebVideoActivity.supportedLanguages;
        dialog.dismiss();
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                runAction(view);
                return;
            default:
                dismissDialog(view);
                return;
        }
    }

    public RunOrDismissClickListener(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }
}
