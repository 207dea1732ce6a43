package tasks;

import com.zenritor.tv.TvPlayerActivity;

/**
 * Deferred player action with a kind m. Kind 4 shows a cue's translation once its wait is over,
 * unless another cue has started since it was requested (sequence or cue key changed).
 */
public final class DeferredCommand implements Runnable {
    public final int m;
    public final TvPlayerActivity activity;
    public final int sequence;
    public final String cueKey;
    public final String text;

    public DeferredCommand(TvPlayerActivity activity, int sequence, String cueKey, String text, int i) {
        this.m = i;
        this.activity = activity;
        this.sequence = sequence;
        this.cueKey = cueKey;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (this.m) {
            case 4: {
                TvPlayerActivity activity = this.activity;
                if (sequence != activity.cueSequence || !cueKey.equals(activity.activeCueTranslation)
                        || activity.isFinishing()) {
                    return;
                }
                activity.activeCueExtra = text;
                activity.translatedSubtitle.setText(text);
                activity.refreshSubtitleViews();
                activity.refreshSubtitleBackgrounds();
                return;
            }
            default:
                return;
        }
    }
}
