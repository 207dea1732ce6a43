/*
 * Click handler whose behaviour is picked by mode. Mode 0 launches the system document picker,
 * mode 1 shows a dialog listing installed apps that can supply videos, and any other mode finishes
 * the activity. It reads and writes the activity's pendingExternalPicker, searching, statusResId
 * and progressDialog fields, and those fields keep a second picker or dialog from opening over one
 * already in progress. The app list is handed to NetworkAppChooser, which starts the chosen app
 * when the dialog's positive button is pressed.
 */
package app.tv2;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.zenritor.R;
import com.zenritor.tv.TvLocalVideoPickerActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

// ── Local picker ─────────────────────────────────────────
public final class LocalPickerClickListener implements View.OnClickListener {
    public final int mode;
    public final TvLocalVideoPickerActivity activity;
    public LocalPickerClickListener(TvLocalVideoPickerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override public final void onClick(View v) {
        switch (mode) {
        case 0:
            // Clicks are ignored while a picker launch is pending or a search runs, so repeated
            // presses cannot start two pickers.
            if (activity.pendingExternalPicker || activity.searching) return;
            activity.statusResId = 0;
            // The flag is set before the launch attempt so that updateButtons already sees the
            // busy state. It is cleared below only when neither action could be started.
            activity.pendingExternalPicker = true;
            activity.updateButtons();
            // ACTION_OPEN_DOCUMENT is tried first, and ACTION_GET_CONTENT is tried only when
            // launchPicker returns false for it.
            if (activity.launchPicker(Intent.ACTION_OPEN_DOCUMENT)
                    || activity.launchPicker(Intent.ACTION_GET_CONTENT)) {
                return;
            }
            /* No document picker could be started: show the hint and move focus on. */
            activity.pendingExternalPicker = false;
            activity.statusResId = R.string.tv_local_picker_scoped_unavailable;
            activity.updateStatus();
            activity.otherLocationsButton.requestFocus();
            return;
        case 1:
            if (activity.pendingExternalPicker || activity.searching) return;
            // A dialog already on screen blocks a new one, because progressDialog holds a single
            // reference.
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) return;
            final PackageManager packageManager = activity.getPackageManager();
            final Intent query = new Intent(Intent.ACTION_GET_CONTENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("video/*");
            final ArrayList<IntentSpec> apps = new ArrayList<>();
            final HashSet<String> packages = new HashSet<>();
            final List<ResolveInfo> candidates = packageManager.queryIntentActivities(
                    query, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo info : candidates) {
                ActivityInfo activityInfo = info.activityInfo;
                // Skips activities that are disabled or not exported, since another app cannot
                // start them.
                if (activityInfo == null || !activityInfo.enabled || !activityInfo.exported) continue;
                String packageName = activityInfo.packageName;
                // Excludes this app itself. Because HashSet.add returns false for a repeated
                // package, only the first matching activity of each package is kept.
                if (activity.getPackageName().equals(packageName) || !packages.add(packageName)) continue;
                // The leanback launcher intent is preferred and the regular launcher intent is the
                // fallback. Packages with neither are dropped.
                Intent launchIntent = packageManager.getLeanbackLaunchIntentForPackage(packageName);
                if (launchIntent == null) {
                    launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                }
                if (launchIntent == null) continue;
                CharSequence loadedLabel = info.loadLabel(packageManager);
                String label = loadedLabel != null ? loadedLabel.toString() : packageName;
                apps.add(new IntentSpec(launchIntent, label));
            }
            // Sorting is case-insensitive by label, so for example "alpha" comes before "Beta".
            apps.sort(Comparator.comparing(spec -> spec.label, String.CASE_INSENSITIVE_ORDER));
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                    activity, R.style.Theme_DualSubTv_Dialog)
                    .setTitle(R.string.tv_network_video)
                    .setMessage(apps.isEmpty()
                            ? R.string.tv_network_manager_missing
                            : R.string.tv_network_video_help)
                    .setNegativeButton(R.string.back, null);
            // With no apps, the dialog shows only the missing-manager message and a Back button.
            if (!apps.isEmpty()) {
                dialogBuilder.setPositiveButton(
                        R.string.tv_network_open_manager,
                        new app.tv2.NetworkAppChooser(activity, apps, 0));
            }
            // The dialog is stored before it is shown, so the guard above sees it while it is
            // open.
            activity.progressDialog = dialogBuilder.create();
            activity.progressDialog.setOnDismissListener(
                    new DialogDismissListener(activity, activity.progressDialog, 0));
            activity.progressDialog.show();
            return;
        default:
            // Any mode other than 0 or 1 closes the picker screen.
            activity.finish();
            return;
        }
    }
}
