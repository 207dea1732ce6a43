/*
 * Shows the owned video catalog as a three-column grid below a header and a search-and-topic row,
 * all built in code with a language chosen from preferences. onCreate restores the saved topic,
 * selected id and query, wires the listeners, and submits an OwnedCatalogTask to the single-thread
 * executor. applyFilter narrows allItems into filteredItems by topic and search terms, then
 * refreshes the grid adapter and labels. The query and topic are written to the activity's private
 * preferences on each filter pass and read back on the next creation. onDestroy stops the artwork
 * loader's executor and this activity's executor and empties the artwork cache.
 */
package com.zenritor.tv;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenritor.R;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import text.TextChangeWatcher;

import app.util.CommonHelpers;

import tvsupport.OwnedCatalogTask;
import tvsupport.UrlEditorActionListener;
import app.tv2.OwnedCatalogItemClickListener;
import app.tv2.CatalogAdapter;
import app.tv2.Analytics;
import app.tv2.ArtworkLoader;
import app.tv2.TvYouTubeSupport;
import app.tv2.VideoMetadata;
import app.tv2.OwnedCatalogClickListener;

public final class TvOwnedCatalogActivity extends Activity {
  public static final int DEFAULT_FLAGS = 0;
  public final ExecutorService executor = Executors.newSingleThreadExecutor();
  public final ArtworkLoader catalogCache = new ArtworkLoader();

  /**
   * Starts as an empty list, so a filter pass before any items arrive shows a count of zero;
   * filteredItems initially points at this same list.
   */
  public List<VideoMetadata> allItems = Collections.emptyList();
  public List<VideoMetadata> filteredItems = allItems;
  public Analytics gridAdapter;
  public EditText searchField;
  public GridView catalogGrid;
  public TextView countView;
  public Button topicsButton;
  /**
   * An empty topicFilter means no topic restriction.
   */
  public String topicFilter = "";
  public String selectedId = "";
  public boolean isLoading;

  /**
   * Resolves the language just as the local video picker does. A non-blank override preference
   * wins, then a non-blank native_language, then the first system locale. The base context is
   * rebuilt with that locale and its layout direction.
   */
  @Override public void attachBaseContext(android.content.Context context) {
    android.content.SharedPreferences preferences = context.getSharedPreferences("dualsub_tv_entitlement", android.content.Context.MODE_PRIVATE);
    android.os.LocaleList systemLocales = context.getResources().getConfiguration().getLocales();
    Locale systemLocale = systemLocales.isEmpty() ? Locale.getDefault() : systemLocales.get(0);
    String systemLanguage = systemLocale == null
        ? "en"
        : TvYouTubeSupport.normalizeLanguageOrDefault(systemLocale.toLanguageTag());
    String override = preferences.getString("native_language_override", null);
    String language = override == null || override.trim().isEmpty()
        ? null
        : TvYouTubeSupport.normalizeLanguageOrDefault(override);
    if (language == null) {
      String saved = preferences.getString("native_language", null);
      language = saved == null || saved.trim().isEmpty()
          ? systemLanguage
          : TvYouTubeSupport.normalizeLanguageOrDefault(saved);
    }
    android.content.res.Configuration localized =
        new android.content.res.Configuration(context.getResources().getConfiguration());
    Locale locale = Locale.forLanguageTag(language);
    localized.setLocale(locale);
    localized.setLayoutDirection(locale);
    super.attachBaseContext(context.createConfigurationContext(localized));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    gridAdapter = new Analytics(this);
    topicFilter = getPreferences(MODE_PRIVATE).getString("topic", "");
    selectedId = getPreferences(MODE_PRIVATE).getString("selected", "");

    LinearLayout root = new LinearLayout(this);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setPadding(dpToPx(36), dpToPx(20), dpToPx(36), dpToPx(12));
    root.setBackgroundColor(Color.rgb(10, 15, 27));

    LinearLayout header = new LinearLayout(this);
    header.setGravity(Gravity.CENTER_VERTICAL);
    root.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(58)));

    Button back = createTabButton(getString(R.string.owned_back));
    back.setContentDescription(getString(R.string.owned_back));
    back.setOnClickListener(new OwnedCatalogClickListener(this, 0));
    header.addView(back, new LinearLayout.LayoutParams(dpToPx(92), dpToPx(46)));
    TextView title = createLabel(25, getString(R.string.owned_catalog));
    title.setTypeface(null, Typeface.BOLD);
    // Width 0 with weight 1 gives the title the leftover header width, pushing countView to the
    // right edge.
    LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
    titleParams.setMargins(dpToPx(20), 0, dpToPx(14), 0);
    header.addView(title, titleParams);
    countView = createLabel(14, "");
    header.addView(countView);

    LinearLayout controls = new LinearLayout(this);
    controls.setGravity(Gravity.CENTER_VERTICAL);
    LinearLayout.LayoutParams controlsParams =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(52));
    controlsParams.bottomMargin = dpToPx(12);
    root.addView(controls, controlsParams);
    searchField = new EditText(this);
    searchField.setSingleLine(true);
    searchField.setTextColor(Color.WHITE);
    searchField.setTextSize(16);
    searchField.setHintTextColor(0xFFA8B3C8);
    searchField.setHint(R.string.owned_search);
    searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    searchField.setBackgroundResource(R.drawable.tv_search_background);
    searchField.setPadding(dpToPx(14), 0, dpToPx(14), 0);
    // Weight 1 lets the search field take all row width beside the fixed 195dp topics button.
    controls.addView(searchField, new LinearLayout.LayoutParams(0, dpToPx(44), 1));
    topicsButton = createTabButton(getString(R.string.owned_topics));
    LinearLayout.LayoutParams topicParams = new LinearLayout.LayoutParams(dpToPx(195), dpToPx(44));
    topicParams.setMargins(dpToPx(14), 0, 0, 0);
    controls.addView(topicsButton, topicParams);
    topicsButton.setOnClickListener(new OwnedCatalogClickListener(this, 1));

    catalogGrid = new GridView(this);
    catalogGrid.setId(View.generateViewId());
    catalogGrid.setNumColumns(3);
    catalogGrid.setHorizontalSpacing(dpToPx(18));
    catalogGrid.setVerticalSpacing(dpToPx(14));
    catalogGrid.setClipToPadding(false);
    catalogGrid.setPadding(dpToPx(3), dpToPx(3), dpToPx(3), dpToPx(3));
    catalogGrid.setSelector(R.drawable.tv_owned_catalog_focus);
    catalogGrid.setDrawSelectorOnTop(true);
    catalogGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
    // Height 0 with weight 1 gives the grid all space below the two fixed-height rows.
    root.addView(catalogGrid, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    setContentView(root);

    // The saved query is set before the TextChangeWatcher is attached, so restoring it does not
    // fire that watcher.
    searchField.setText(getPreferences(MODE_PRIVATE).getString("query", ""));
    searchField.addTextChangedListener(new TextChangeWatcher(this, 1));
    searchField.setOnEditorActionListener(new UrlEditorActionListener(this, 0));
    catalogGrid.setOnItemClickListener(new OwnedCatalogItemClickListener(this));

    // OwnedCatalogTask runs on the executor's single background thread rather than the main
    // thread.
    OwnedCatalogTask load = new OwnedCatalogTask(this, 1);
    executor.execute(load);
  }

  @Override
  public void onDestroy() {
    catalogCache.executor.shutdownNow();
    catalogCache.cache.evictAll();
    executor.shutdownNow();
    super.onDestroy();
  }

  /**
   * Items that fail the topic test or lack any term are skipped. Then the count, topics label and
   * grid adapter are refreshed and the query and topic saved.
   */
  public void applyFilter() {
    List<VideoMetadata> items = allItems;
    String query = searchField.getText().toString();
    String topic = topicFilter;
    // Accent- and case-insensitive match: every search term must occur in the title text.
    String[] terms = Normalizer.normalize(query, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
        .toLowerCase(Locale.ROOT).trim().split("\\s+");
    // A blank query trims to "" and splits into one empty term, which every string contains, so
    // every item that matches the topic passes.
    ArrayList<VideoMetadata> matches = new ArrayList<>();
    nextItem:
    for (VideoMetadata item : items) {
      // A non-empty topic must equal item.topic exactly, with no case folding.
      if (!topic.isEmpty() && !topic.equals(item.topic)) continue;
      // Title and creator are joined by a space. Example: query "Café Jazz" gives the terms cafe
      // and jazz. Both occur in "jazz cafe live x", built from the title "Jazz Café Live" and the
      // creator "X".
      String searchable = Normalizer.normalize(item.title + " " + item.creator, Normalizer.Form.NFD)
          .replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
      for (String term : terms) {
        if (!searchable.contains(term)) continue nextItem;
      }
      matches.add(item);
    }
    filteredItems = matches;
    // getQuantityString picks the plural form for the count and fills the same number into it.
    countView.setText(getResources().getQuantityString(
        R.plurals.owned_count, filteredItems.size(), filteredItems.size()));
    topicsButton.setText(topicFilter.isEmpty() ? getString(R.string.owned_topics) : topicTitle(topicFilter));
    // A new CatalogAdapter is set on every pass rather than updating the previous one.
    catalogGrid.setAdapter(new CatalogAdapter(DEFAULT_FLAGS, this));
    // apply() writes asynchronously; onCreate reads the query and topic keys back.
    getPreferences(MODE_PRIVATE).edit()
        .putString("query", searchField.getText().toString())
        .putString("topic", topicFilter)
        .apply();
  }

  /**
   * getIdentifier returns 0 when no string resource matches the name CommonHelpers.concat2 builds
   * from the prefix and topic, and the raw topic is then shown.
   */
  public String topicTitle(String topic) {
    int resource = getResources().getIdentifier(CommonHelpers.concat2("owned_topic_", topic), "string", getPackageName());
    return resource == 0 ? topic : getString(resource);
  }

  /**
   * Example: at density 1.5, 36 dp gives 54 px, and 3 dp gives 4.5, rounded to 5.
   */
  public int dpToPx(int value) {
    return Math.round(value * getResources().getDisplayMetrics().density);
  }

  /**
   * Both minimum widths are zeroed so the button takes the width its layout params give, such as
   * the 92dp back button.
   */
  public Button createTabButton(String label) {
    Button button = new Button(this);
    button.setText(label);
    button.setTextColor(Color.WHITE);
    button.setTextSize(15);
    button.setAllCaps(false);
    button.setMinWidth(0);
    button.setMinimumWidth(0);
    button.setBackgroundResource(R.drawable.tv_landing_tab_background);
    return button;
  }

  public TextView createLabel(int textSizeSp, String text) {
    TextView view = new TextView(this);
    view.setText(text);
    view.setTextColor(Color.WHITE);
    view.setTextSize(textSizeSp);
    return view;
  }
}
