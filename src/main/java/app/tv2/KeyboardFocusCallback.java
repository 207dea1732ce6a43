/*
 * Handles the string result of a WebView script evaluation, but only while the activity is
 * resumed, not destroyed, and the request is still current. A JSON result of type keyboard becomes
 * a synthetic tap at the reported page point, scaled to view pixels, followed by a delayed
 * follow-up task. A literal false result for an up action moves focus to the URL input instead.
 */
package app.tv2;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;

import com.zenritor.tv.TvWebVideoActivity;

import org.json.JSONObject;

public final class KeyboardFocusCallback implements ValueCallback {
    public final TvWebVideoActivity activity;
    public final String action;
    public final int requestId;

    public KeyboardFocusCallback(TvWebVideoActivity tvWebVideoActivity, int requestId, String action) {
        this.activity = tvWebVideoActivity;
        this.requestId = requestId;
        this.action = action;
    }

    @Override
    public final void onReceiveValue(Object value) {
        String result = (String) value;
        TvWebVideoActivity activity = this.activity;
        if (!activity.destroyed && activity.resumed) {
            int requestId = this.requestId;
            // A requestId that differs from pauseGeneration means the activity has moved on since
            // the script ran, so the stale result is dropped.
            if (requestId == activity.pauseGeneration) {
                JSONObject json = TvWebVideoActivity.parseJsonObject(result);
                if ("keyboard".equals(json.optString("type"))) {
                    if (!activity.destroyed && activity.resumed) {
                        View webView = activity.webView;
                        if (webView != null && requestId == activity.pauseGeneration && webView.getWidth() != 0 && activity.webView.getHeight() != 0) {
                            double viewportWidth = json.optDouble("viewportWidth", 0.0d);
                            // NaN, infinite, zero and negative viewport widths are rejected, since
                            // none of them gives a usable scale.
                            if (Double.isFinite(viewportWidth) && !(viewportWidth <= 0.0d)) {
                                // Scale page coordinates to view pixels and tap there
                                float scale = ((float) activity.webView.getWidth()) / ((float) viewportWidth);
                                // A missing x or y defaults to -1, which the negative check below
                                // rejects. Example: a view 1920 wide with viewport 960 gives scale
                                // 2, so page x 100 becomes 200.
                                float x = ((float) json.optDouble("x", -1.0d)) * scale;
                                float y = ((float) json.optDouble("y", -1.0d)) * scale;
                                if (Float.isFinite(x) && Float.isFinite(y) && !(x < 0.0f) && !(y < 0.0f)) {
                                    // Both coordinates are clamped to the last pixel, so a point
                                    // on or past the right or bottom edge still lands inside the
                                    // view.
                                    float min = Math.min((float) (activity.webView.getWidth() - 1), x);
                                    float min2 = Math.min((float) (activity.webView.getHeight() - 1), y);
                                    activity.webView.requestFocus();
                                    long uptimeMillis = SystemClock.uptimeMillis();
                                    MotionEvent down = MotionEvent.obtain(uptimeMillis, uptimeMillis, 0, min, min2, 0);
                                    // The up event is timed 40 ms after the down event, which
                                    // together form a short tap at one point.
                                    MotionEvent up = MotionEvent.obtain(uptimeMillis, 40 + uptimeMillis, 1, min, min2, 0);
                                    try {
                                        activity.webView.dispatchTouchEvent(down);
                                        activity.webView.dispatchTouchEvent(up);
                                    } finally {
                                        down.recycle();
                                        up.recycle();
                                    }
                                    activity.webView.postDelayed(new androidx.media3.exoplayer.audio.b_2(activity, requestId, 3), 100);
                                    return;
                                }
                            }
                        }
                    }
                } else if ("false".equals(result) && "up".equals(this.action)) {
                    activity.urlInput.requestFocus();
                }
            }
        }
    }
}
