package playback;

/**
 * Where the phone reaches the TV's LAN command server, and the token it signs its commands with
 * until expiresAt (epoch milliseconds).
 */
public final class LanEndpoint {
    public final String host;
    public final int port;
    public final String token;
    public final long expiresAt;

    public LanEndpoint(String host, int port, String token, long expiresAt) {
        this.host = host;
        this.port = port;
        this.token = token;
        this.expiresAt = expiresAt;
    }
}
