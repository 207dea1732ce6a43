/*
 * A WebView ValueCallback that, on receiving the string "false", loads the YouTube feed page in
 * the activity's webView unless the activity is destroyed.
 */
package app.tv2;

import android.webkit.ValueCallback;

import com.zenritor.tv.TvWebVideoActivity;

public final class YoutubeFeedCallback implements ValueCallback {
    public final TvWebVideoActivity activity;

    public YoutubeFeedCallback(TvWebVideoActivity tvWebVideoActivity) {
        this.activity = tvWebVideoActivity;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        String str = (String) obj;
        TvWebVideoActivity tvWebVideoActivity = this.activity;
        // Null, "true" or any other string leaves the page unchanged.
        if (tvWebVideoActivity.destroyed || !"false".equals(str)) {
            return;
        }
        tvWebVideoActivity.webView.loadUrl("https://m.youtube.com/feed/you");
    }
}
