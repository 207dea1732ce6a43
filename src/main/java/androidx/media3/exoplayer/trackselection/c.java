/*
 * Serves two roles through four shared fields whose types depend on the method called. As a
 * track-info factory it reads them as selector parameters, a string, an int array and a Point, and
 * forwards them to DefaultTrackSelector.d. As a JSON operation it reads them as a holder whose
 * first element is a server base URL, a device id, a device name and an auth token. Constructor
 * arguments must match the method later used, or the casts throw.
 */
package androidx.media3.exoplayer.trackselection;

import android.graphics.Point;

import androidx.media3.common.TrackGroup;

import format.IntLabelFormatter;

import app.translate.holder.SwitchableHolder;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.tv2.JsonOperation;

import app.util.CommonHelpers;

public final class c implements DefaultTrackSelector.TrackInfo.Factory, JsonOperation {
    public final Object client;

    public final String deviceId;

    public final Serializable data;

    public final Object authToken;

    public c(Object sourceParameters, String intentData, Serializable playerId, Object authToken) {
        this.client = sourceParameters;
        this.deviceId = intentData;
        this.data = playerId;
        this.authToken = authToken;
    }

    @Override
    public List create(int groupIndex, TrackGroup trackGroup, int[] trackSupport) {
        DefaultTrackSelector.Parameters parameters =
                (DefaultTrackSelector.Parameters) this.client;
        int[] selectedTypes = (int[]) this.data;
        Point maxVideoSize = (Point) this.authToken;
        return DefaultTrackSelector.d(
                parameters,
                deviceId,
                selectedTypes,
                maxVideoSize,
                groupIndex,
                trackGroup,
                trackSupport);
    }

    @Override
    public Object run() throws IOException, JSONException {
        SwitchableHolder holder = (SwitchableHolder) this.client;
        String query = (String) this.data;
        String token = (String) this.authToken;

        StringBuilder sb = new StringBuilder();
        String serverUrl = (String) holder.first;
        // The pairing requests must run in this order because the create response supplies the
        // userCode and pairingId that the authorize and status requests need.
        String createUrl = IntLabelFormatter.concat(sb, serverUrl, "/v1/tv/pairings");
        JSONObject body =
                new JSONObject()
                        .put("deviceId", deviceId)
                        .put("deviceName", query)
                        .put("platform", "android_tv")
                        .put("appVersion", "1.0.291-tv");
        JSONObject pairing =
                SwitchableHolder.requestJson("POST", createUrl, body, null);

        String authorizeUrl = CommonHelpers.concat2(serverUrl, "/v1/tv/pairings/authorize");
        // getString throws JSONException when the create response lacks userCode, which stops
        // run() before any authorize request is sent.
        JSONObject authBody =
                new JSONObject().put("userCode", pairing.getString("userCode"));
        // Only the authorize request sends the token; the create and status requests pass null in
        // its place.
        SwitchableHolder.requestJson("POST", authorizeUrl, authBody, token);

        String statusUrl =
                serverUrl + "/v1/tv/pairings/" + pairing.getString("pairingId");
        // The status response is parsed and returned as run()'s result; an IOException or
        // JSONException from any of the three requests propagates to the caller.
        JSONObject status = SwitchableHolder.requestJson("GET", statusUrl, null, null);
        return SwitchableHolder.parsePairingResponse(status);
    }
}
