/*
 * Click handler that sets a shared flag, passes a fixed string to a listener, and then posts a
 * task holding the dialog to the activity's main handler with a 450 ms delay.
 */
package app.tv2;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;

import com.zenritor.tv.TvPlayerActivity;

public final class DelayedDismissClickListener implements View.OnClickListener {
    public final Dialog dialog;
    /**
     * This one-element array is shared by reference, so setting element 0 here is seen by every
     * holder of the same array, including the dismiss listener in mode 1.
     */
    public final boolean[] handled;
    public final TvPlayerActivity activity;
    public final StringListener listener;
    public final String value;

    public DelayedDismissClickListener(TvPlayerActivity tvPlayerActivity, boolean[] handled, StringListener stringListener, String value, Dialog dialog) {
        this.activity = tvPlayerActivity;
        this.handled = handled;
        this.listener = stringListener;
        this.value = value;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Handler handler = this.activity.mainHandler;
        boolean[] handled = this.handled;
        handled[0] = true;
        this.listener.onValue(this.value);
        handler.postDelayed(new androidx.activity.m_2(20, this.dialog), 450);
    }
}
