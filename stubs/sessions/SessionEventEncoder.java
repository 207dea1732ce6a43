// Stands in for Firebase Sessions' event JSON encoder: the stand-in event holds nothing, so its JSON is empty.
package sessions;

public final class SessionEventEncoder {
    public static final SessionEventEncoder ENCODER = new SessionEventEncoder();

    public String encode(SessionEvent event) {
        return new org.json.JSONObject().toString();
    }
}
