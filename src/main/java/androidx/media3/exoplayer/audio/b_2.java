/*
 * Runnable that carries one target object and one int, and on run() casts the target according to
 * the mode to perform one of four actions. The actions are an audio dispatcher call, a picker open
 * timeout, forwarding a media key, and reopening the soft keyboard for a web view. In modes 0 and
 * 2 the int is an argument; in mode 1 and the default it is a generation stamp that makes a stale
 * post do nothing.
 */
package androidx.media3.exoplayer.audio;

public final class b_2 implements Runnable {

    // Selects which action run() performs.
    public final int m;
    public final Object o;
    public final int n;

    /**
     * The mode is the last argument, so b_2(target, 7, 1) stores n = 7 and runs case 1.
     */
    public b_2(Object obj, int i, int i1) {
        this.m = i1;
        this.o = obj;
        this.n = i;
    }

    @Override
    public final void run() {
        switch (this.m) {
            case 0: {
                androidx.media3.exoplayer.audio.AudioRendererEventListener.EventDispatcher.j((androidx.media3.exoplayer.audio.AudioRendererEventListener.EventDispatcher) this.o, this.n);
                break;
            }

            case 1: {
                com.zenritor.tv.TvLocalVideoPickerActivity activity = (com.zenritor.tv.TvLocalVideoPickerActivity) this.o;
                int i = com.zenritor.tv.TvLocalVideoPickerActivity.NO_FLAGS;
                // Only act if this timeout belongs to the still-active request.
                if (activity.isActive() && this.n == activity.requestGeneration) {
                    activity.cancelPendingWork();
                    activity.statusResId = com.zenritor.R.string.tv_local_picker_open_timeout;
                    activity.updateStatus();
                    activity.otherLocationsButton.requestFocus();
                }
                break;
            }

            case 2: {
                // Here the target is the callback object, and the activity is reached through its
                // playerActivity field.
                com.zenritor.tv.TvPlayerActivity activity2 = ((app.tv2.MediaButtonCallback) this.o).playerActivity;
                long[] delays = com.zenritor.tv.TvPlayerActivity.retryDelaysMs;
                activity2.handleMediaKey(this.n, "media_session");
                break;
            }

            default: {
                com.zenritor.tv.TvWebVideoActivity activity3 = (com.zenritor.tv.TvWebVideoActivity) this.o;
                // Acts only while the activity is resumed, not destroyed, still has a web view,
                // and pauseGeneration still equals the stamp captured at posting; once the
                // generation moves on, older posts do nothing.
                if (!activity3.destroyed && activity3.resumed && activity3.webView != null && this.n == activity3.pauseGeneration) {
                    android.view.inputmethod.InputMethodManager inputMethodManager = (android.view.inputmethod.InputMethodManager) activity3.getSystemService("input_method");
                    inputMethodManager.restartInput(activity3.webView);
                    // restartInput resets the web view's input connection before the keyboard is
                    // requested; flag 1 is InputMethodManager.SHOW_IMPLICIT.
                    inputMethodManager.showSoftInput(activity3.webView, 1);
                }
                break;
            }
        }
    }
}
