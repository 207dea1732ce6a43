/*
 * Chrome client for the web video page that denies every permission request from web content and
 * clears the status text once a page reports 100 percent progress, but only while the activity is
 * resumed.
 */
package app.tv2;

import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zenritor.tv.TvWebVideoActivity;

public final class WebChromeHandler extends WebChromeClient {
  public final TvWebVideoActivity activity;

  public WebChromeHandler(TvWebVideoActivity tvWebVideoActivity) {
    this.activity = tvWebVideoActivity;
  }

  @Override
  public final void onPermissionRequest(PermissionRequest permissionRequest) {
    permissionRequest.deny();
  }

  @Override
  public final void onProgressChanged(WebView webView, int i) {
    if (i == 100) {
      final TvWebVideoActivity tvWebVideoActivity = this.activity;
      if (tvWebVideoActivity.resumed) tvWebVideoActivity.statusView.setText("");
    }
  }
}
