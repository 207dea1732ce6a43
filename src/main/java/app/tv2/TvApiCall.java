/*
 * Runs one of two device calls against the base URL held in client.first. Mode 0 starts TV
 * pairing; any other mode sends a DELETE for this device's playbacks and returns the parsed
 * recentPlaybacks list.
 */
package app.tv2;

import app.translate.holder.SwitchableHolder;
import app.util.CommonHelpers;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class TvApiCall implements JsonOperation {
    public final int mode;
    public final SwitchableHolder client;
    public final String deviceId;
    public final String deviceName;

    public TvApiCall(SwitchableHolder client, String deviceId, String deviceName, int mode) {
        this.mode = mode;
        this.client = client;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
    }

    @Override
    public final Object run() throws IOException, JSONException {
        switch (mode) {
            case 0 -> {
                JSONObject request = new JSONObject().put("deviceId", deviceId).put("deviceName", deviceName).put("platform", "android_tv").put("appVersion", "1.0.291-tv");
                JSONObject response = SwitchableHolder.requestJson("POST", client.first + "/v1/tv/pairings", request, null);
                // Each identifier lists an alternate field after it for firstNonBlank. A blank
                // pairing id or user code is rejected with IllegalArgumentException.
                String pairingId = SwitchableHolder.firstNonBlank(new String[]{response.optString("pairingId"), response.optString("deviceCode")});
                String code = response.optString("userCode", "").trim();
                String url = SwitchableHolder.firstNonBlank(new String[]{response.optString("verificationUrl"), response.optString("verificationUri"), "https://pairing.example/tv/connect"});
                if (pairingId.isEmpty() || code.isEmpty())
                    throw new IllegalArgumentException("Invalid pairing response");
                // Missing timing fields fall back to their alternate names, then to 600 seconds
                // for expiry and 4 seconds for the poll interval.
                return new PairingPollConfig(pairingId, response.optLong("expiresInSeconds", response.optLong("expiresIn", 600L)), response.optLong("pollIntervalSeconds", response.optLong("interval", 4L)), code, url);
            }
            default -> {
                // In this mode deviceName goes in as the fourth argument of requestJson, and the
                // request body is null.
                JSONObject response = SwitchableHolder.requestJson("DELETE", CommonHelpers.appendThree(new StringBuilder(), (String) client.first, "/v1/tv/playbacks/", deviceId), null, deviceName);
                return SwitchableHolder.parsePlaybackSegments(response.optJSONArray("recentPlaybacks"));
            }
        }
    }
}
