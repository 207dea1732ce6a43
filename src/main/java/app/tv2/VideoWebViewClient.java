/*
 * Controls page loading in the TvWebVideoActivity WebView. Main-frame navigations are cancelled
 * unless TvYouTubeSupport.isConsentUrl accepts the URL, and a page that starts on a rejected URL
 * is stopped with an invalid message. Accepted pages close the activity's dialog, bump
 * pauseGeneration and reset state when they start, then on finish get the caption script injected,
 * are remembered as the last page and decide study mode. A crashed renderer tears down the WebView
 * and shows a dialog with a close button.
 */
package app.tv2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenritor.R;
import com.zenritor.tv.TvWebVideoActivity;

import java.io.IOException;

public final class VideoWebViewClient extends WebViewClient {
  public final TvWebVideoActivity activity;

  public VideoWebViewClient(TvWebVideoActivity tvWebVideoActivity) {
    this.activity = tvWebVideoActivity;
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest resourceRequest) {
    // Returning true cancels the load, so only rejected main-frame URLs are blocked; subframe
    // requests always proceed.
    return resourceRequest.isForMainFrame() && !TvYouTubeSupport.isConsentUrl(resourceRequest.getUrl().toString());
  }

  @Override
  public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
    if (!TvYouTubeSupport.isConsentUrl(url)) {
      webView.stopLoading();
      activity.statusView.setText(R.string.web_invalid);
      return;
    }
    final Dialog settingsDialog = activity.dialog;
    if (settingsDialog != null) settingsDialog.dismiss();
    final TvWebVideoActivity tvWebVideoActivity = activity;
    tvWebVideoActivity.pauseGeneration++;
    tvWebVideoActivity.resetState();
    activity.statusView.setText(R.string.web_loading);
    // The address field is left alone while it has focus, so text being typed is not overwritten.
    if (!activity.urlInput.hasFocus()) activity.urlInput.setText(url);
  }

  @Override
  public final void onPageFinished(WebView webView, String url) {
    final TvWebVideoActivity tvWebVideoActivity = this.activity;
    if (!TvYouTubeSupport.isConsentUrl(url)) return;
    try {
      // A missing or unreadable asset skips injection without failing the page.
      final String caption = activity.readAsset("caption-track-buffer.js");
      webView.evaluateJavascript(caption, null);
    } catch (IOException ignored) {}
    activity.statusView.setText("");
    activity.rememberLastPage(url);
    // Study mode is on for a watch URL unless it equals the URL saved under site_only in the
    // activity's private preferences.
    final boolean studyMode = TvYouTubeSupport.isYouTubeWatchUrl(url) &&
            !url.equals(activity.getPreferences(0).getString("site_only", ""));
    activity.applyStudyMode(studyMode);
  }

  @Override
  public final void onReceivedError(WebView webView, WebResourceRequest resourceRequest, WebResourceError resourceError) {
    if (resourceRequest.isForMainFrame()) activity.statusView.setText(R.string.web_network_error);
  }

  @Override
  public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail rendererDetail) {
    activity.destroyed = true;
    final Handler handler = activity.handler;
    // Pending progress and chrome-hiding tasks are removed before the WebView is destroyed and
    // nulled.
    handler.removeCallbacks(activity.progressTask);
    handler.removeCallbacks(activity.hideChromeTask);
    activity.rootLayout.removeView(activity.webView);
    activity.webView.destroy();
    activity.webView = null;
    final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_DualSubTv_Dialog);
    builder.setMessage(R.string.web_network_error)
            .setPositiveButton(R.string.close, new DialogOkClickListener(2, this))
            .setOnCancelListener(new CancelHandler(2, this))
            .show();
    // Returning true tells WebView the renderer crash was handled, so the app process is not
    // killed.
    return true;
  }
}
