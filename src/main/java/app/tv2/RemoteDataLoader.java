/*
 * Runs one blocking JSON request against the base URL held in client.first and converts the
 * response into a result object, with kind choosing the request. Kind 0 fetches the TV entitlement
 * with accessToken and parses access, language and library fields. Kind 1 posts an empty object
 * for a purchase account. Any other kind looks up a pairing, using the string as a path segment
 * and sending no token. IOException and JSONException propagate to the caller unchanged.
 */
package app.tv2;

import com.zenritor.tv.TvYouTubeActivity;

import app.translate.holder.SwitchableHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteDataLoader implements JsonOperation {
    public final int kind;
    public final String accessToken;
    public final SwitchableHolder client;

    public RemoteDataLoader(SwitchableHolder client, String str, int i) {
        kind = i;
        this.client = client;
        accessToken = str;
    }

    @Override
    public final Object run() throws IOException, JSONException {
        switch (kind) {
            case 0: {
                JSONObject response = SwitchableHolder.requestJson("GET", (String) client.first + "/v1/tv/entitlement", null, accessToken);
                // active must be a real JSON boolean. A missing field, or a string such as "true",
                // aborts with INVALID_ENTITLEMENT_RESPONSE instead of defaulting to false.
                if (!(response.opt("active") instanceof Boolean)) {
                    throw new IllegalStateException("INVALID_ENTITLEMENT_RESPONSE");
                }
                // Premium needs active true and an entitlement name equal to premium ignoring
                // case. A missing entitlement name defaults to premium, so {"active":true} alone
                // counts as premium, while "basic" does not.
                boolean premium = response.optBoolean("active", false) && "premium".equalsIgnoreCase(response.optString("entitlement", "premium"));
                String nativeLanguage = response.optString("nativeLanguage", "en");
                String learningLanguage = response.optString("learningLanguage", "en");
                String supportUserId = response.optString("supportUserId", "");
                String linkedAccountLabel = response.optString("linkedAccountLabel", "");
                List recentPlaybacks = SwitchableHolder.parsePlaybackSegments(response.optJSONArray("recentPlaybacks"));
                JSONObject library = response.optJSONObject("youtubeLibrary");
                androidx.emoji2.text.q_2 youtubeLibrary;
                // Without a youtubeLibrary object, the library is built with syncedAt 0 and two
                // empty lists, so the result never carries a null library.
                if (library == null) {
                    List empty = Collections.EMPTY_LIST;
                    youtubeLibrary = new androidx.emoji2.text.q_2(0L, empty, empty);
                } else {
                    ArrayList channels = new ArrayList<>();
                    JSONArray channelArray = library.optJSONArray("channels");
                    if (channelArray != null) {
                        // Only the first 200 entries are examined. Entries that are not objects,
                        // or whose trimmed channelId or title is empty, are skipped, so 250 sent
                        // entries can yield fewer than 200 channels. An empty thumbnailUrl is
                        // kept.
                        for (int i = 0; i < Math.min(channelArray.length(), 200); ++i) {
                            JSONObject channel = channelArray.optJSONObject(i);
                            if (channel != null) {
                                String channelId = channel.optString("channelId", "").trim();
                                String title = channel.optString("title", "").trim();
                                if (!channelId.isEmpty() && !title.isEmpty()) {
                                    String thumbnailUrl = channel.optString("thumbnailUrl", "").trim();
                                    channels.add(new ChannelItem(channelId, title, thumbnailUrl));
                                }
                            }
                        }
                    }
                    ArrayList videos = new ArrayList<>();
                    JSONArray videoArray = library.optJSONArray("videos");
                    if (videoArray != null) {
                        // Videos are capped the same way at 120 scanned entries. A video is kept
                        // only when its trimmed id passes TvYouTubeActivity.isValidVideoId and its
                        // title is non-empty. channelTitle, channelId and thumbnailUrl may be
                        // empty strings.
                        for (int i = 0; i < Math.min(videoArray.length(), 120); ++i) {
                            JSONObject video = videoArray.optJSONObject(i);
                            if (video != null) {
                                String videoId = video.optString("videoId", "").trim();
                                String title = video.optString("title", "").trim();
                                if (TvYouTubeActivity.isValidVideoId(videoId) && !title.isEmpty()) {
                                    String channelTitle = video.optString("channelTitle", "").trim();
                                    String channelId = video.optString("channelId", "").trim();
                                    String thumbnailUrl = video.optString("thumbnailUrl", "").trim();
                                    videos.add(new LibraryVideo(videoId, title, channelTitle, channelId, thumbnailUrl));
                                }
                            }
                        }
                    }
                    // syncedAt defaults to 0 when absent.
                    youtubeLibrary = new androidx.emoji2.text.q_2(library.optLong("syncedAt", 0L), channels, videos);
                }
                return new AccessCheckResult(premium, nativeLanguage, learningLanguage, supportUserId, linkedAccountLabel, recentPlaybacks, youtubeLibrary);
            }
            case 1: {
                JSONObject response = SwitchableHolder.requestJson("POST", (String) client.first + "/v1/tv/purchase-account", new JSONObject(), accessToken);
                return new AccountInfo(response);
            }
            default: {
                // accessToken is appended as-is to the pairings path, and the request is sent with
                // no token.
                JSONObject response = SwitchableHolder.requestJson("GET", (String) client.first + "/v1/tv/pairings/" + accessToken, null, null);
                return SwitchableHolder.parsePairingResponse(response);
            }
        }
    }
}
