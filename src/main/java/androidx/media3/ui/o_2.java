package androidx.media3.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import app.tv2.Analytics;
import app.tv2.HistoryEntry;
import app.tv2.TvMenuAction;
import app.tv2.UiTask;
import app.tv2.VideoMetadata;

import com.zenritor.tv.TvOwnedCatalogActivity;
import com.zenritor.tv.TvPlayerActivity;
import com.zenritor.tv.TvWebVideoActivity;

import java.util.ArrayList;

/**
 * Dialog click listener with two Object payloads; m picks the case, and each case casts n and o
 * to its own types.
 */
public final class o_2 implements DialogInterface.OnClickListener {

    // Selects which action onClick performs.
    public final int m;
    public final Object n;
    public final Object o;

    public o_2(Object obj, Object obj2, int i) {
        this.m = i;
        this.n = obj;
        this.o = obj2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.m) {
            case 1: {
                // Topic picker of the catalog: the chosen topic ("" for all) filters the grid.
                TvOwnedCatalogActivity activity = (TvOwnedCatalogActivity) this.n;
                activity.topicFilter = (String) ((ArrayList) this.o).get(which);
                activity.applyFilter();
                dialog.dismiss();
                return;
            }
            case 2: {
                // "Watch" on a catalog item: its player intent is built off the main thread.
                TvOwnedCatalogActivity activity = (TvOwnedCatalogActivity) this.n;
                activity.executor.execute(new UiTask(activity, (VideoMetadata) this.o, 0));
                return;
            }
            case 3: {
                // Exit confirmed: the dismiss listener then sees the flag and does not resume.
                TvPlayerActivity activity = (TvPlayerActivity) this.n;
                ((boolean[]) this.o)[0] = true;
                activity.analytics.logEvent("tv_playback_exit_confirmation", Analytics.params("decision", "exit", "player", "media3"));
                dialog.dismiss();
                activity.handleBack();
                return;
            }
            case 4: {
                // Subtitle background opacity in percent, kept for the next start.
                TvPlayerActivity activity = (TvPlayerActivity) this.n;
                activity.backgroundOpacity = ((int[]) this.o)[which];
                activity.settingsStore.setSubtitleBackgroundOpacity(activity.backgroundOpacity);
                activity.refreshSubtitleBackgrounds();
                activity.refreshSettingsDialog();
                dialog.dismiss();
                return;
            }
            case 5: {
                // "Remove from continue watching" on a recent playback.
                TvPlayerActivity activity = (TvPlayerActivity) this.n;
                activity.removeWordFromQueue(((HistoryEntry) this.o).historyKey);
                activity.contentRow.post(new TvMenuAction(activity, 15));
                return;
            }
            case 6: {
                // A phrase from the current web subtitle: its translation is shown in the status line.
                TvWebVideoActivity activity = (TvWebVideoActivity) this.n;
                String phrase = ((String[]) this.o)[which];
                TextView status = activity.statusView;
                status.setText(phrase);
                activity.dictionaryTracker.translate(phrase, activity.sourceLanguage, activity.translationLanguage,
                        activity.sourceSubtitleText, "", translation -> status.post(() -> {
                            if (translation != null && !translation.isEmpty()) {
                                status.setText(phrase + " \u2192 " + translation);
                            }
                        }));
                return;
            }
            default:
                return;
        }
    }
}
