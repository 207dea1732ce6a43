package com.zenritor.tv;

import timing.SyncOffsets;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.media3.common.C;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.SubtitleView;
import com.zenritor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import app.tv2.TvPlayerTask;
import app.tv2.SubtitleSizeClickListener;
import app.tv2.PlayerKeyListener;
import app.tv2.DialogFocusListener;
import app.tv2.DialogDismissHandler;
import app.tv2.DpadKeyListener;
import app.tv2.ScrollToFocusListener;
import app.tv2.TrackChoiceListener;
import app.tv2.GridKeyNavigator;
import app.tv2.TvPlayerItemClickListener;
import app.tv2.DpadDownKeyListener;
import app.tv2.StremioItemId;
import app.tv2.Analytics;
import app.tv2.SourceChangeDetector;
import app.MediaSourceDescriptor;
import app.PlaybackMetrics;
import app.tv2.TvSettingsHelper;
import app.tv2.TvYouTubeSupport;
import app.tv2.TvMenuAction;
import app.tv2.TvPageClickListener;
import app.HistoryEntry;
import app.tv2.SettingItem;
import app.SubtitleTrack;
import app.tv2.TvIndexSetter;

import history.RecentHistory;

import thumbnails.ThumbnailCache;

/** TV player screen driven by remote (D-pad) navigation. */
public final class TvPlayerActivity extends ComponentActivity {
  private static final String TAG = "DualSubTvPlayer";

  public View fallbackFocusView;
  public View bottomBarView;
  public ProgressBar loadingProgress;
  public boolean demoMode;
  public StremioItemId pendingStremioContent;
  public ExoPlayer player;
  public MediaSourceDescriptor currentMedia;
  public Dialog settingsDialog;
  public RecentHistory cacheIndex;
  public ThumbnailCache playlistController;
  public TextView centerLabel;
  public GridLayout settingsGrid;
  public Analytics analytics;
  public PlaybackMetrics landingState;
  public ImageView downArrowView;
  public TextView centerHint;
  public SubtitleView subtitleView;
  public ObjectAnimator fadeAnimator;
  public View controlsView;
  public ImageView statusIconView;
  public SourceChangeDetector sourceChangeDetector;
  public LinearLayout navInfoBar;
  public boolean autoPauseEnabled;
  public LinearLayout contentRow;
  public TextView elapsedText;
  public LinearLayout extraRow;
  public int subtitleSizeIndex;
  public LinearLayout landingView;
  public TextView durationText;
  public int translationSizeIndex;
  public boolean autoPauseOnSubtitle;
  public int recoveryAttempt;
  public boolean recoveryInProgress;
  public boolean recoveryStarted;
  public LinearLayout extraView;
  public LinearLayout heroContainer;
  public LinearLayout emptyPanel;
  public boolean isMajorVisible;
  public String catalogId = "";
  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  public final ArrayList subtitleCues = new ArrayList<>();
  public SyncOffsets cueTiming = new SyncOffsets(0, 0, 0);
  public String recoveryReason = "none";
  public String pendingText = "";
  public final TvPlayerTask cueCheckRunnable;
  public final TvPlayerTask onRightChanged;

  /**
   * Rebuilds the recent-playback rows from the history index and relinks remote focus between
   * them. It does nothing until the container views and the index exist.
   */
  public final void refreshRecentPlayback() {
    if (heroContainer == null
        || extraView == null
        || cacheIndex == null) {
      return;
    }
    // Read focus before removeAllViews, because removing the children drops focus from the
    // container.
    boolean focusInViews =
        heroContainer.hasFocus();
    heroContainer.removeAllViews();
    ArrayList<HistoryEntry> entries =
        cacheIndex.entries();
    View firstHero = null;
    View previousAction = null;
    for (int index = 0; index < entries.size(); index++) {
      HistoryEntry entry =
          entries.get(index);
      View row =
          LayoutInflater.from(this)
              .inflate(
                  R.layout.view_tv_recent_playback,
                  heroContainer,
                  false);
      TextView title = row.findViewById(R.id.recent_title);
      TextView source = row.findViewById(R.id.recent_source);
      TextView progressLabel =
          row.findViewById(
              R.id.recent_progress_label);
      ProgressBar progress =
          row.findViewById(R.id.recent_progress);
      ImageView artwork = row.findViewById(R.id.recent_artwork);
      ImageView placeholder = row.findViewById(R.id.recent_placeholder);
      View continueButton =
          row.findViewById(R.id.recent_open);
      ImageButton optionsButton =
          row.findViewById(R.id.recent_close);
      // Every inflated row carries the same resource IDs, so both buttons get fresh IDs here.
      // Without that, the focus links below could not tell one row's buttons from another's.
      continueButton.setId(View.generateViewId());
      optionsButton.setId(View.generateViewId());
      if (firstHero == null) {
        firstHero = continueButton;
      }
      // Chains consecutive continue buttons so left and right move between rows in list order.
      if (previousAction != null) {
        previousAction.setNextFocusRightId(
            continueButton.getId());
        continueButton.setNextFocusLeftId(
            previousAction.getId());
      }
      continueButton.setNextFocusUpId(
          R.id.landing_open_local_button);
      continueButton.setNextFocusDownId(
          optionsButton.getId());
      optionsButton.setNextFocusUpId(
          continueButton.getId());
      continueButton.setOnKeyListener(
          new PlayerKeyListener(this, 3));
      optionsButton.setOnKeyListener(
          new PlayerKeyListener(this, 3));
      optionsButton.setImageResource(
          R.drawable.ic_tv_options);
      String movieTitle = entry.title;
      String historyKey = entry.historyKey;
      title.setText(movieTitle);
      source.setText(
          "tv".equals(entry.origin)
              ? R.string.local_source_tv
              : R.string.local_source_mobile);
      // Progress is kept in tenths of a percent and capped at 1000, so a position past the end
      // still reads as complete. For example, 2,700,000 ms watched of 5,400,000 ms gives 500,
      // which the label rounds to 50. A zero or negative duration shows 0 instead of dividing by
      // zero.
      int percent =
          entry.durationMs > 0L
              ? (int)
                  Math.min(
                      1_000L,
                      entry.positionMs
                          * 1_000L
                          / entry
                              .durationMs)
              : 0;
      progress.setProgress(percent);
      progressLabel.setText(
          getString(
              R.string.watched_percent,
              Math.round(percent / 10f)));
      artwork.setTag(historyKey);
      ThumbnailCache thumbnails = playlistController;
      if (thumbnails != null) {
        androidx.media3.exoplayer.hls.a_2 artworkCallback =
            new androidx.media3.exoplayer.hls.a_2(
                entry,
                artwork,
                placeholder,
                14);
        File cachedArtwork = thumbnails.cacheFile(historyKey);
        // With no cached file, the callback runs at once on the main thread with null. Only an
        // existing file is decoded on the executor.
        if (!cachedArtwork.isFile()) {
          artworkCallback.a(null);
        } else {
          // Decode the cached artwork off the main thread.
          ((ExecutorService) thumbnails.executor)
              .execute(
                  new androidx.emoji2.text.m_2(
                      thumbnails,
                      cachedArtwork,
                      artworkCallback,
                      11));
        }
      }
      continueButton.setContentDescription(
          movieTitle
              + ". "
              + getString(
                  R.string.continue_watching));
      continueButton.setOnClickListener(
          new TvPlayerItemClickListener(this, entry, 0));
      optionsButton.setContentDescription(
          getString(R.string.home_options)
              + ": "
              + movieTitle);
      optionsButton.setOnClickListener(
          new TvPlayerItemClickListener(this, entry, 1));
      heroContainer.addView(row);
      previousAction = continueButton;
    }
    // Down from the fallback view and the bottom bar goes to the first row, or nowhere when the
    // history is empty.
    fallbackFocusView.setNextFocusDownId(
        firstHero == null
            ? View.NO_ID
            : firstHero.getId());
    bottomBarView.setNextFocusDownId(
        firstHero == null
            ? View.NO_ID
            : firstHero.getId());
    fallbackFocusView.setOnKeyListener(
        new PlayerKeyListener(this, 3));
    bottomBarView.setOnKeyListener(
        new PlayerKeyListener(this, 3));
    if (focusInViews) {
      View focusTarget = firstHero == null ? fallbackFocusView : firstHero;
      // Posted so the request runs after the new rows have been attached and laid out.
      focusTarget.post(focusTarget::requestFocus);
    }
    boolean empty = entries.isEmpty();
    extraView.setVisibility(
        empty ? View.GONE : View.VISIBLE);
    emptyPanel.setVisibility(
        empty ? View.VISIBLE : View.GONE);
    extraRow.post(
        new TvMenuAction(this, 0));
  }

  /**
   * Shows the text-size choices for subtitles or translations. Focus returns to the previously
   * focused view when the dialog closes.
   */
  public final void showSizeDialog(boolean isSubtitle) {
    // Remember the focused view so it can be restored when the dialog closes.
    View originalFocus =
        getCurrentFocus();
    // The static size tables are cloned so the click listener works on its own arrays and cannot
    // alter the shared ones.
    int[] sizes = (isSubtitle ? TvYouTubeSupport.subtitleTextSizes : TvYouTubeSupport.translationTextSizes).clone();
    int current = isSubtitle ? subtitleSizeIndex : translationSizeIndex;
    String[] labels = TvYouTubeSupport.sizeLabels.clone();
    int selected = TvYouTubeSupport.indexOfTextSize(current, isSubtitle);

    AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_DualSubTv_Dialog)
      .setTitle(isSubtitle ? R.string.setting_subtitle_size : R.string.setting_translation_size)
      .setSingleChoiceItems(labels, selected, new SubtitleSizeClickListener(this, isSubtitle, sizes))
      .setNegativeButton(R.string.close, null)
      .create();
    dialog.setOnShowListener(
        new DialogFocusListener(dialog, 0));
    dialog.setOnDismissListener(
        new DialogDismissHandler(
            this, originalFocus, 0));
    dialog.show();
    TvSettingsHelper.applyChoiceListStyle(dialog, settingsDialog);
  }

  public final void reportRecoveryFailure(String failureReason) {
    // Only an active recovery is reported, and the flags are cleared at the end, so a second call
    // for the same recovery is a no-op.
    if (!recoveryInProgress) return;
    // Cancel the pending checks so they cannot run after the failure has been recorded.
    mainHandler.removeCallbacks(cueCheckRunnable);
    mainHandler.removeCallbacks(onRightChanged);
    analytics.track(
        "tv_playback_recovery_completed",
        Analytics.params(
            "event_result",
            "failed",
            "recovery_reason",
            recoveryReason,
            "failure_reason",
            failureReason,
            "recovery_attempt",
            recoveryAttempt,
            "first_frame_rendered",
            landingState.isPlaying,
            "stream_source",
            currentMedia == null
                ? "unknown"
                : describeSource(currentMedia)));
    recoveryInProgress = false;
    recoveryStarted = false;
  }

  /**
   * Rebuilds the settings grid. In the tabbed dialog it keeps only the current tab's items, then
   * rewires remote navigation and restores focus by title.
   */
  public final void populateSettings(ArrayList<SettingItem> items) {
    if (settingsGrid == null) return;
    android.view.View savedFocusView = null;
    if (settingsDialog != null) {
      android.view.View currentFocused =
          settingsDialog.getCurrentFocus();
      // Only a direct child of the grid counts as a focused card.
      if (currentFocused != null && currentFocused.getParent() == settingsGrid) {
        savedFocusView = currentFocused;
      }
    }
    // Focus is remembered by title rather than by view, because every card is removed and
    // re-inflated below.
    String focusedTitle = null;
    if (savedFocusView != null) {
      TextView tv = savedFocusView.findViewById(R.id.setting_title);
      if (tv != null) focusedTitle = tv.getText().toString();
    }
    ArrayList<SettingItem> displayItems = items;
    Dialog dialog = settingsDialog;
    if (TvSettingsHelper.isSettingsDialog(dialog)) {
      Context c = dialog.getContext();
      View tabs = dialog.findViewById(R.id.video_settings_tabs);
      // The tab index comes from the tabs view's tag and defaults to 0. It must be 0 to 2 to index
      // the groups below.
      int tab = tabs.getTag() instanceof Integer ? (Integer) tabs.getTag() : 0;
      android.view.View origin = dialog.findViewById(R.id.video_translation_origin);
      // The translation-origin line shows only on the third tab, and only while a target-language
      // override is saved.
      origin.setVisibility(tab == 2 && c.getSharedPreferences("dualsub_tv_playback", Context.MODE_PRIVATE)
          .getString("target_language_override", null) != null ? View.VISIBLE : View.GONE);
      int[][] groups = {{R.string.setting_audio,R.string.setting_auto_pause,R.string.setting_sync,R.string.setting_remote_guide},{R.string.setting_subtitle_track,R.string.setting_source_subtitle,R.string.setting_subtitle_size,R.string.setting_subtitle_color,R.string.setting_subtitle_background},{R.string.setting_translation_language,R.string.setting_translation,R.string.setting_translation_size,R.string.setting_translation_color}};
      displayItems = new ArrayList<>();
      // Cards follow the group's title order, not the incoming order. Items whose titles match no
      // title in the tab's group are left out.
      for (int title : groups[tab]) {
        for (SettingItem item : items) {
          if (c.getString(title).equals(item.title)) displayItems.add(item);
        }
      }
      dialog.findViewById(R.id.video_settings_empty).setVisibility(displayItems.isEmpty() ? View.VISIBLE : View.GONE);
    }
    boolean dialogSettings = TvSettingsHelper.isSettingsDialog(settingsDialog);
    settingsGrid.removeAllViews();
    LayoutInflater inflater = LayoutInflater.from(this);
    // 8 dp in pixels. At density 2.0 this is 16 px.
    int margin = Math.round(8f * getResources().getDisplayMetrics().density);
    for (int i = 0; i < displayItems.size(); i++) {
      SettingItem item = displayItems.get(i);
      int layoutRes =
          dialogSettings
              ? R.layout
                  .view_tv_video_setting_row
              : R.layout.view_tv_setting_tile;
      android.view.View card =
          inflater.inflate(layoutRes, settingsGrid, false);
      card.setSelected(item.selected);
      android.widget.ImageView iconView = card.findViewById(R.id.setting_icon);
      iconView.setImageResource(item.icon);
      int iconColor =
          item.enabled
              ? item.selected
                  ? getColor(
                      R.color.tv_active)
                  : getColor(R.color.tv_text_muted)
              : getColor(R.color.tv_text);
      iconView.setColorFilter(iconColor);
      ((android.widget.TextView) card.findViewById(R.id.setting_title)).setText(item.title);
      ((android.widget.TextView) card.findViewById(R.id.setting_value)).setText(item.value);
      card.setContentDescription(item.title + ". " + item.value);
      card.setOnClickListener(
          new TvPageClickListener(this, i, item));
      GridLayout.LayoutParams params = new GridLayout.LayoutParams();
      // Zero width with weight 1 makes every column share the grid width equally.
      params.width = 0;
      params.height = GridLayout.LayoutParams.WRAP_CONTENT;
      // Cards fill row by row. With 3 columns, item 4 lands in column 1 of row 1.
      params.columnSpec = GridLayout.spec(
          i % settingsGrid.getColumnCount(), 1f);
      params.rowSpec = GridLayout.spec(i / settingsGrid.getColumnCount());
      params.setMargins(
          dialogSettings ? 0 : margin,
          dialogSettings
              ? Math.round(3f * getResources().getDisplayMetrics().density)
              : margin,
          dialogSettings ? 0 : margin,
          dialogSettings
              ? Math.round(3f * getResources().getDisplayMetrics().density)
              : margin);
      settingsGrid.addView(card, params);
    }
    TvIndexSetter remoteIndexSetter = new TvIndexSetter(this);
    // Remote navigation between the setting cards and the close button.
    if (settingsDialog != null) {
      android.view.View closeRemote =
          settingsDialog.findViewById(
              R.id.settings_close);
      // With no cards, the close button only gets a listener built from the dialog, with no grid
      // navigation.
      if (settingsGrid.getChildCount() == 0) {
        closeRemote.setOnKeyListener(
            new DpadKeyListener(
                0,
                settingsDialog));
      } else {
        ScrollView scrollRemote =
            settingsDialog.findViewById(
                R.id.settings_scroll);
        int columns = settingsGrid.getColumnCount();
        // One-element array so the focus listeners and the close button's key listener share the
        // same mutable column value.
        int[] entryCol = {0};
        for (int ci = 0;
            ci < settingsGrid.getChildCount();
            ci++) {
          android.view.View card = settingsGrid.getChildAt(ci);
          card.setOnFocusChangeListener(
              new ScrollToFocusListener(
                  entryCol,
                  ci,
                  remoteIndexSetter,
                  settingsGrid,
                  scrollRemote));
          card.setOnKeyListener(
              new GridKeyNavigator(
                  ci,
                  columns,
                  settingsGrid,
                  settingsDialog));
        }
        closeRemote.setOnKeyListener(
            new DpadDownKeyListener(
                settingsDialog, settingsGrid, entryCol));
      }
    }
    // Restore focus to the item that was previously focused
    if (focusedTitle != null) {
      for (int i = 0; i < displayItems.size(); i++) {
        if (focusedTitle.equals(displayItems.get(i).title)) {
          scrollToChild(i);
          break;
        }
      }
    }
  }

  /**
   * Shows a single-choice dialog of the player's current tracks of the given type. It returns
   * early when there is no player.
   */
  public final void showTrackDialog(int type) {
    if (player == null) return;
    android.view.View originalFocus =
        getCurrentFocus();
    Tracks tracks = player.getCurrentTracks();
    ArrayList<SubtitleTrack> list = buildTrackList(tracks, type);
    // No dialog is shown when the player offers no tracks of this type.
    if (list.isEmpty())
      return;

    ArrayList<String> labels = new ArrayList<>();
    int selected = -1;
    // Text tracks get an "off" entry at position 0, so track labels sit one past their list index.
    // Audio has no such entry, and stays at -1, with nothing checked, when no track is selected.
    if (type == C.TRACK_TYPE_TEXT) {
      labels.add(getString(R.string.subtitle_off));
      selected = 0;
    }
    for (SubtitleTrack data : list) {
      labels.add(data.label);
      // If several tracks report selected, the last one wins.
      if (data.selected) selected = labels.size() - 1;
    }

    AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_DualSubTv_Dialog)
      .setTitle(type == C.TRACK_TYPE_AUDIO ? R.string.choose_audio : R.string.choose_subtitle)
      .setSingleChoiceItems(labels.toArray(new String[0]), selected, new TrackChoiceListener(this, type, list))
      .setNegativeButton(R.string.close, null)
      .create();
    dialog.setOnShowListener(
        new DialogFocusListener(dialog, 1));
    dialog.setOnDismissListener(
        new DialogDismissHandler(
            this, originalFocus, 2));
    dialog.show();
    TvSettingsHelper.applyChoiceListStyle(dialog, settingsDialog);
  }

  public final void handleBack() {
    // Demo pairing is ended first, and playback is not saved or released in that mode.
    if (demoMode) {
      endDemoPairing();
      return;
    }
    // Progress is saved before any branch releases the player or finishes the activity.
    savePlaybackProgress();
    if (currentMedia != null && currentMedia.isStremio) {
      // Captured before catalogId is cleared, so the catalog can be reopened after the landing
      // view is shown.
      boolean reopenCatalog = !catalogId.isEmpty();
      catalogId = "";
      releasePlayback();
      currentMedia = null;
      pendingStremioContent = null;
      showLanding();
      if (reopenCatalog) openOwnedCatalog();
      return;
    }
    // Hands the pending item back to Stremio through a browsable view intent. If no handler exists
    // or it is refused, control falls through to the normal finish.
    if (isMajorVisible && pendingStremioContent != null) {
      android.content.Intent intent = new android.content.Intent(
          android.content.Intent.ACTION_VIEW,
          android.net.Uri.parse(pendingStremioContent.toStremioUri()))
          .addCategory(android.content.Intent.CATEGORY_BROWSABLE);
      try {
        startActivity(intent);
        Log.i(
            TAG,
            "stremio_source_change_requested"
                + " meta_id="
                + pendingStremioContent.id);
        finish();
        return;
      } catch (ActivityNotFoundException | SecurityException error) {
        Log.w(TAG, "stremio_source_change_failed", error);
      }
    }
    // A result is returned only when the media asked for completion. Negative values, such as an
    // unset duration, are clamped to 0.
    if (currentMedia != null && currentMedia.completionRequested && player != null) {
      long pos = player.getCurrentPosition();
      long duration = player.getDuration();
      android.content.Intent intent = new android.content.Intent();
      intent.putExtra("extra_position", Math.max(0L, pos));
      intent.putExtra("extra_duration", Math.max(0L, duration));
      setResult(Activity.RESULT_OK, intent);
    }
    finish();
  }
}
