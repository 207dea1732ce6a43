/*
 * Handles the string a WebView script returns. It acts only while requestId still equals the
 * activity's pauseGeneration, so results from an older generation are dropped. Mode 0 applies a
 * reported muted flag, and any other mode marks the page loaded.
 */
package app.tv2;

import android.webkit.ValueCallback;

import com.zenritor.tv.TvWebVideoActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class ScriptResultCallback implements ValueCallback {
    public final int mode;
    public final TvWebVideoActivity activity;
    public final int requestId;

    public ScriptResultCallback(TvWebVideoActivity activity, int i, int i2) {
        mode = i2;
        this.activity = activity;
        requestId = i;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        String value = (String) obj;
        switch (mode) {
            case 0:
                TvWebVideoActivity tvWebVideoActivity = activity;
                if (!tvWebVideoActivity.destroyed && requestId == tvWebVideoActivity.pauseGeneration) {
                    JSONObject jsonObject = TvWebVideoActivity.parseJsonObject(value);
                    // Only a result carrying a muted key changes state. The flag is saved as
                    // audio_muted in the activity preferences, mirrored into playerState, and the
                    // overlay is redrawn. Mode 0 also stops once the activity is destroyed.
                    if (jsonObject.has("muted")) {
                        boolean muted = jsonObject.optBoolean("muted");
                        tvWebVideoActivity.getPreferences(0).edit().putBoolean("audio_muted", muted).apply();
                        try {
                            tvWebVideoActivity.playerState.put("muted", muted);
                        } catch (JSONException jsonException) {
                            // ignored
                        }
                        tvWebVideoActivity.updateOverlay();
                    }
                    return;
                }
                return;
            default:
                // evaluateJavascript delivers JSON text, so only a script result of boolean true,
                // arriving as the bare string true, sets loaded; a JS string "true" arrives quoted
                // and does not.
                if (requestId == activity.pauseGeneration && "true".equals(value)) {
                    activity.loaded = true;
                    return;
                }
                return;
        }
    }
}
