/*
 * Shows a localized screen from which the user opens a system picker for a video, with three
 * buttons whose clicks go to LocalPickerClickListener instances. launchPicker builds a video
 * intent for the given action, leaves out this app, the TV framework documents stub and
 * photo-picker packages, and hands the intent to pickerLauncher. Background work shares state with
 * the UI through searching, requestGeneration, pendingFuture, pendingTimeout and
 * cancellationSignal. cancelPendingWork resets all of that state together, and onPause and
 * onDestroy both call it. updateStatus and updateButtons redraw the indicator, message and button
 * enablement from that state.
 */
package com.zenritor.tv;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.f0_2;
import androidx.media3.common.p_2;
import androidx.media3.exoplayer.audio.b_2;

import com.zenritor.R;

import d.f_2;

import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.tv2.TvYouTubeSupport;
import app.tv2.LocalPickerClickListener;

public final class TvLocalVideoPickerActivity extends ComponentActivity {
  public static final int NO_FLAGS = 0;
  /**
   * One worker and a one-slot queue: at most one task runs and one waits, and a further submission
   * is rejected by the executor's default abort policy.
   */
  public final ThreadPoolExecutor pickerExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<>(1));
  public final Handler mainHandler = new Handler(Looper.getMainLooper());

  public int requestGeneration;
  public Future<?> pendingFuture;
  public b_2 pendingTimeout;
  public CancellationSignal cancellationSignal;
  public int statusResId;
  public boolean searching;
  public boolean pendingExternalPicker;
  public AlertDialog progressDialog;
  public TextView statusView;
  public ProgressBar loadingIndicator;
  public Button otherLocationsButton;
  public Button networkButton;
  public Button cancelButton;

  /**
   * Picks the UI language in this order: a non-blank native_language_override preference, then a
   * non-blank native_language preference, then the first system locale's tag, each normalized by
   * TvYouTubeSupport. If the locale list is empty, Locale.getDefault is used, and "en" if that is
   * null. An override of "  " counts as absent. The base context is swapped for one carrying that
   * locale and its layout direction.
   */
  @Override public void attachBaseContext(android.content.Context context) {
    android.content.res.Configuration localized = new android.content.res.Configuration(context.getResources().getConfiguration());
    android.content.SharedPreferences preferences = context.getSharedPreferences("dualsub_tv_entitlement", android.content.Context.MODE_PRIVATE);
    Locale systemLocale = context.getResources().getConfiguration().getLocales().isEmpty()
        ? Locale.getDefault()
        : context.getResources().getConfiguration().getLocales().get(0);
    String erasedLanguage = systemLocale == null
        ? "en"
        : TvYouTubeSupport.normalizeLanguageOrDefault(systemLocale.toLanguageTag());
    String override = preferences.getString("native_language_override", null);
    String language = override == null || override.trim().isEmpty()
        ? null
        : TvYouTubeSupport.normalizeLanguageOrDefault(override);
    if (language == null) {
      String saved = preferences.getString("native_language", null);
      language = saved == null || saved.trim().isEmpty()
          ? erasedLanguage
          : TvYouTubeSupport.normalizeLanguageOrDefault(saved);
    }
    Locale locale = Locale.forLanguageTag(language);
    localized.setLocale(locale);
    localized.setLayoutDirection(locale);
    super.attachBaseContext(context.createConfigurationContext(localized));
  }
  /**
   * Built in a field initializer, so it exists before onCreate runs; launchPicker sends every
   * intent through it.
   */
  public final f_2 pickerLauncher = j(new f0_2(2), new p_2(19, this));


  /**
   * The generation bump, removing the timeout callback, interrupting the future and cancelling the
   * signal all happen before purge. Purge then drops cancelled tasks still held in the one-slot
   * queue, so the next submission is not rejected.
   */
  public void cancelPendingWork() {
    requestGeneration++;
    if (pendingTimeout != null) mainHandler.removeCallbacks(pendingTimeout);
    pendingTimeout = null;
    if (pendingFuture != null) pendingFuture.cancel(true);
    pendingFuture = null;
    if (cancellationSignal != null) cancellationSignal.cancel();
    cancellationSignal = null;
    pickerExecutor.purge();
    searching = false;
  }

  public boolean isActive() { return !isFinishing() && !isDestroyed(); }

  /**
   * Skips the redraw once the activity is finishing or destroyed; a statusResId of 0 clears the
   * text instead of looking up a string.
   */
  public void updateStatus() {
    if (!isActive()) return;
    loadingIndicator.setVisibility(searching ? View.VISIBLE : View.GONE);
    statusView.setText(statusResId == 0 ? "" : getString(statusResId));
    updateButtons();
  }

  /**
   * Returns true once an intent reaches pickerLauncher. Returns false when exclusions leave no
   * target or when the system throws ActivityNotFoundException or SecurityException.
   */
  public boolean launchPicker(String action) {
    android.content.Intent intent = new android.content.Intent(action)
        .setType("video/*")
        .addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
    intent.addCategory(android.content.Intent.CATEGORY_OPENABLE);
    // Only document-open requests ask for a persistable grant, letting the chosen Uri keep read
    // access beyond this launch.
    if (android.content.Intent.ACTION_OPEN_DOCUMENT.equals(action)) {
      intent.addFlags(android.content.Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
    }
    try {
      java.util.Set<String> photoPickers = new java.util.HashSet<>();
      // For get-content requests, packages that answer the photo-picker action for video are
      // gathered so their entries can be excluded below.
      if (android.content.Intent.ACTION_GET_CONTENT.equals(action)) {
        android.content.Intent photoProbe = new android.content.Intent(android.provider.MediaStore.ACTION_PICK_IMAGES).setType("video/*");
        for (android.content.pm.ResolveInfo photo : getPackageManager().queryIntentActivities(photoProbe, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY)) {
          if (photo.activityInfo != null) photoPickers.add(photo.activityInfo.packageName);
        }
      }
      java.util.List<ComponentName> targets = new java.util.ArrayList<>();
      java.util.List<ComponentName> excluded = new java.util.ArrayList<>();
      for (android.content.pm.ResolveInfo resolved : getPackageManager().queryIntentActivities(intent, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY)) {
        if (resolved.activityInfo == null || !resolved.activityInfo.enabled || !resolved.activityInfo.exported) continue;
        ComponentName component = new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        String ownPackage = getPackageName();
        String packageName = resolved.activityInfo.packageName;
        String className = resolved.activityInfo.name;
        boolean stubPicker =
            "com.android.tv.frameworkpackagestubs".equals(packageName)
                && "com.android.tv.frameworkpackagestubs.Stubs$DocumentsStub".equals(className);
        boolean photoPicker = photoPickers.contains(packageName);
        // Example: resolving to this app, file manager A and file manager B puts this app in
        // excluded and both managers in targets, which leads to the chooser below.
        if (packageName == null || packageName.equals(ownPackage) || stubPicker || photoPicker)
          excluded.add(component);
        else
          targets.add(component);
      }
      // With nothing excluded, the intent goes out unchanged. Otherwise zero targets fails, one
      // target is addressed directly, and several get a chooser titled browse_local_video whose
      // EXTRA_EXCLUDE_COMPONENTS lists the excluded components.
      if (!excluded.isEmpty()) {
        if (targets.isEmpty()) return false;
        if (targets.size() == 1) intent.setComponent(targets.get(0));
        else intent = android.content.Intent.createChooser(
            intent,
            getString(R.string.browse_local_video))
            .putExtra(
                android.content.Intent.EXTRA_EXCLUDE_COMPONENTS,
                excluded.toArray(new ComponentName[0]));
      }
      pickerLauncher.a(intent);
      return true;
    } catch (android.content.ActivityNotFoundException ignored) {
      return false;
    } catch (SecurityException ignored) {
      return false;
    }
  }

  public void updateButtons() {
    // The two action buttons work only when no external picker is pending and no search runs;
    // cancel is enabled unconditionally.
    boolean idle = !pendingExternalPicker && !searching;
    otherLocationsButton.setEnabled(idle);
    networkButton.setEnabled(idle);
    cancelButton.setEnabled(true);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Starting from RESULT_CANCELED means finishing without a choice reports cancellation to the
    // caller.
    setResult(RESULT_CANCELED);
    // Restored across recreation so updateButtons keeps the action buttons disabled while the flag
    // is set.
    if (savedInstanceState != null) pendingExternalPicker = savedInstanceState.getBoolean("externalPickerPending");
    getWindow().getDecorView().setSystemUiVisibility(
        android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
            | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    setContentView(R.layout.activity_tv_local_video_picker);
    statusView = findViewById(R.id.tv_local_picker_status);
    loadingIndicator = findViewById(R.id.tv_local_picker_loading);
    otherLocationsButton = findViewById(R.id.tv_local_picker_other_locations);
    networkButton = findViewById(R.id.tv_local_picker_network);
    cancelButton = findViewById(R.id.tv_local_picker_cancel);
    otherLocationsButton.setOnClickListener(new LocalPickerClickListener(this, 0));
    networkButton.setOnClickListener(new LocalPickerClickListener(this, 1));
    cancelButton.setOnClickListener(new LocalPickerClickListener(this, 2));
    updateStatus();
    otherLocationsButton.requestFocus();
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    outState.putBoolean("externalPickerPending", pendingExternalPicker);
    super.onSaveInstanceState(outState);
  }

  @Override public void onResume() {
    super.onResume();
    if (!pendingExternalPicker && !searching) updateStatus();
  }

  @Override public void onPause() {
    // A search cut short by pausing loses its status message, because cancelPendingWork stops that
    // work right after.
    if (searching) statusResId = 0;
    cancelPendingWork();
    super.onPause();
  }

  @Override public void onDestroy() {
    // Stops the executor's thread and drops every callback and message still queued on
    // mainHandler, so nothing posted earlier runs after destruction.
    if (progressDialog != null) progressDialog.dismiss();
    cancelPendingWork();
    pickerExecutor.shutdownNow();
    mainHandler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }
}
