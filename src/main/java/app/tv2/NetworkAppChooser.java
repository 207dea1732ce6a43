/*
 * Handles dialog clicks that open a video-providing app from a list of IntentSpec entries. In mode
 * 0, attached as the positive button, a single app is started directly. With more apps, mode 0
 * shows a second list dialog whose items are handled by a mode-1 instance of this class, which
 * starts the app at the tapped index. Every start attempt records either the help status or the
 * missing-manager status on the activity.
 */
package app.tv2;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenritor.R;
import com.zenritor.tv.TvLocalVideoPickerActivity;

import java.util.ArrayList;

public final class NetworkAppChooser implements DialogInterface.OnClickListener {
    public final int mode;
    public final TvLocalVideoPickerActivity activity;
    public final ArrayList apps;
    public NetworkAppChooser(TvLocalVideoPickerActivity activity, ArrayList apps, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.apps = apps;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
        case 0:
            final TvLocalVideoPickerActivity picker = activity;
            final ArrayList<IntentSpec> candidates = apps;
            // With exactly one app there is nothing to choose, so it is launched at once.
            if (candidates.size() == 1) {
                final Intent intent = candidates.get(
                        0).intent;
                try {
                    picker.startActivity(intent);
                    picker.statusResId = R.string.tv_network_video_help;
                } catch (ActivityNotFoundException | SecurityException e) {
                    picker.statusResId = R.string.tv_network_manager_missing;
                    picker.statusView.setText(R.string.tv_network_manager_missing);
                }
                return;
            }
            final CharSequence[] labels =
                    new CharSequence[candidates.size()];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = candidates.get(i).label;
            }
            // The new list dialog replaces the reference in progressDialog, so the activity's
            // single-dialog guard covers it too.
            picker.progressDialog = new AlertDialog.Builder(
                    picker, R.style.Theme_DualSubTv_Dialog)
                    .setTitle(R.string.tv_network_open_manager)
                    .setItems(labels, new app.tv2.NetworkAppChooser(picker, candidates, 1))
                    .setNegativeButton(R.string.back, null)
                    .create();
            picker.progressDialog.setOnDismissListener(
                    new DialogDismissListener(picker, picker.progressDialog, 0));
            picker.progressDialog.show();
            return;
        default:
            // which is the index of the tapped item. Labels were built in the same order as apps,
            // so the index selects the matching intent.
            final Intent intent = ((IntentSpec) apps.get(which)).intent;
            try {
                activity.startActivity(intent);
                activity.statusResId = R.string.tv_network_video_help;
            } catch (ActivityNotFoundException | SecurityException e) {
                activity.statusResId = R.string.tv_network_manager_missing;
                activity.statusView.setText(R.string.tv_network_manager_missing);
            }
        }
    }
}
