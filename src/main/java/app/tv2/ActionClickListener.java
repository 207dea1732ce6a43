/*
 * Turns a view click into one of several actions, chosen by the action code given at construction.
 * Codes 0 and 1 treat the activity as a TvPlayerActivity and any other code as a
 * TvWebVideoActivity. Code 0 logs an event and starts demo playback for the study language in the
 * payload. Code 1 clears old channel and search state, builds a filtered list of the chosen
 * channel's videos, then shows that channel. Code 2 and above make the web-video chrome visible
 * and then run the payload.
 */
package app.tv2;

import android.view.View;

import com.zenritor.tv.TvPlayerActivity;
import com.zenritor.tv.TvWebVideoActivity;

import java.util.List;

/** Click handlers for TV player and web-video actions, selected by action code. */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * The payload type depends on the code: 0 a study-language String, 1 a ChannelItem, 2 a
     * SettingsDialogTask, other codes a Runnable. A mismatch throws ClassCastException.
     */
    public final int action;
    public final androidx.activity.ComponentActivity activity;
    public final Object payload;

    public ActionClickListener(androidx.activity.ComponentActivity activity, Object payload, int action) {
        this.action = action;
        this.activity = activity;
        this.payload = payload;
    }

    @Override public void onClick(View view) {
        switch (action) {
            case 0:
                TvPlayerActivity activity = (TvPlayerActivity) this.activity;
                // The payload is logged as the study language, next to the activity's current
                // targetLanguage. That same pair is then passed to startDemoPlayback.
                activity.analytics.logEvent("tv_demo_card_opened", Analytics.params("section", "youtube_recommended", "study_language", (String) payload, "target_language", activity.targetLanguage));
                activity.startDemoPlayback((String) payload, activity.targetLanguage);
                return;
            case 1:
                TvPlayerActivity activity1 = (TvPlayerActivity) this.activity;
                ChannelItem channel = (ChannelItem) payload;
                String channelId = channel.channelId;
                long[] step = TvPlayerActivity.retryDelaysMs;
                // When restartWithReason returns true, the click ends here and leaves all channel
                // and search state as it was.
                if (activity1.restartWithReason("youtube_subscriptions")) return;
                activity1.youtubeChannelId = "";
                // Saved channel title, thumbnail and id, channel videos, search query,
                // continuation and results are all cleared before the new list is built. This
                // keeps stale entries from an earlier channel or search out of view.
                activity1.savedChannelTitle = activity1.savedChannelThumbnail = activity1.youtubeChannelId = "";
                activity1.channelVideos.clear();
                activity1.savedSearchQuery = activity1.searchContinuation = "";
                activity1.searchResults.clear();
                View bar = activity1.landingYouTubePageLoading;
                if (bar != null) bar.setVisibility(View.GONE);
                // Only snapshot videos whose channelId equals the chosen channel's id are kept.
                // Each one becomes a YoutubeFilterItem tagged with the current studyLanguage. The
                // channel's id must be non-null, because equals is called on it.
                for (LibraryVideo video : (List<LibraryVideo>) activity1.currentSnapshot.o) {
                    if (channelId.equals(video.channelId)) {
                        activity1.channelVideos.add(new YoutubeFilterItem(video.id, video.title, video.thumbnailUrl,
                                video.channelName, activity1.studyLanguage));
                    }
                }
                // The filter flag and the saved channel id, title and thumbnail are set only after
                // the list is filled. showYouTubeChannel then sees a complete state.
                activity1.youtubeFiltered = true;
                activity1.youtubeChannelId = channelId;
                activity1.savedChannelTitle = channel.title;
                activity1.savedChannelThumbnail = channel.thumbnailUrl;
                activity1.showYouTubeChannel(channel);
                return;
            case 2:
                TvWebVideoActivity activity2 = (TvWebVideoActivity) this.activity;
                SettingsDialogTask runnable = (SettingsDialogTask) payload;
                String[] languages = TvWebVideoActivity.supportedLanguages;
                // The chrome is shown before the task runs, so whatever the task opens appears
                // with the chrome visible.
                activity2.showChrome();
                runnable.run();
                return;
            default:
                TvWebVideoActivity activity3 = (TvWebVideoActivity) this.activity;
                Runnable runnable1 = (Runnable) payload;
                String[] languages1 = TvWebVideoActivity.supportedLanguages;
                activity3.showChrome();
                runnable1.run();
        }
    }
}
