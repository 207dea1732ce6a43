package tvsupport;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.tv2.LibraryVideo;
import app.tv2.YoutubeFilterItem;

import com.zenritor.R;
import com.zenritor.tv.TvOwnedCatalogActivity;
import com.zenritor.tv.TvPlayerActivity;
import com.zenritor.tv.TvWebVideoActivity;

import java.util.List;
import java.util.Locale;

/**
 * The keyboard's action key in a text box. Kind 0: the owned catalog's search filters and moves to
 * the grid. Kind 1: the player's YouTube search lists the library videos whose title or channel
 * holds the query. Kind 2: the web video address box opens the typed address.
 */
public final class UrlEditorActionListener implements TextView.OnEditorActionListener {
    public final Activity activity;
    public final int kind;

    public UrlEditorActionListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (kind == 0) {
            TvOwnedCatalogActivity catalog = (TvOwnedCatalogActivity) activity;
            catalog.applyFilter();
            catalog.catalogGrid.requestFocus();
        } else if (kind == 1) {
            searchLibrary((TvPlayerActivity) activity, view.getText().toString().trim());
        } else {
            ((TvWebVideoActivity) activity).loadUrlFromInput();
        }
        return true;
    }

    private static void searchLibrary(TvPlayerActivity player, String query) {
        if (query.isEmpty() || player.currentSnapshot == null) {
            return;
        }
        String needle = query.toLowerCase(Locale.ROOT);
        player.searchResults.clear();
        for (Object item : (List) player.currentSnapshot.o) {
            LibraryVideo video = (LibraryVideo) item;
            if ((video.title + " " + video.channelName).toLowerCase(Locale.ROOT).contains(needle)) {
                player.searchResults.add(new YoutubeFilterItem(video.id, video.title, video.thumbnailUrl,
                        video.channelName, player.studyLanguage));
            }
        }
        // Shown the way a saved search is restored: the results replace the other YouTube rows.
        player.savedSearchQuery = query;
        player.youtubeFiltered = true;
        player.youtubeChannelId = "";
        player.youTubeSubscriptionSection.setVisibility(View.GONE);
        player.youTubeChannelsSection.setVisibility(View.GONE);
        player.youTubeRecommendedSection.setVisibility(View.VISIBLE);
        player.landingYouTubeTitle.setText(player.getString(R.string.youtube_search_results, query));
        player.landingYouTubeSubtitle.setText(R.string.youtube_search_results_subtitle);
        player.showResults(player.searchResults);
    }
}
