/*
 * Runs one of three reactions when a dialog is cancelled, chosen by the type code passed at
 * construction. value holds the object that reaction acts on.
 */
package app.tv2;

import android.app.Activity;
import android.content.DialogInterface;

import com.zenritor.tv.TvPlayerActivity;
import com.zenritor.tv.TvWebVideoActivity;

public final class CancelHandler implements DialogInterface.OnCancelListener {
    public final int type;
    public final Object value;

    public CancelHandler(int i, Object target) {
        type = i;
        value = target;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Type 0 logs the unlink-cancelled analytics event on a player activity, type 1 finishes a
        // web video activity, and any other type finishes the activity held by a
        // VideoWebViewClient. value must match the type, or the cast throws ClassCastException.
        switch (type) {
            case 0:
                ((TvPlayerActivity) value).analytics.logEvent("tv_account_unlink_cancelled", Analytics.params("source", "general_settings", "dismiss_method", "back"));
                break;
            case 1:
                Activity activity = (TvWebVideoActivity) value;
                String[] languages = TvWebVideoActivity.supportedLanguages;
                activity.finish();
                break;
            default:
                ((VideoWebViewClient) value).activity.finish();
                break;
        }
    }
}
