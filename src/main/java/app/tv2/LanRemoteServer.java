package app.tv2;

import android.os.Handler;
import android.os.Looper;

import playback.LanEndpoint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The TV's command server on the local network. The phone posts signed commands to
 * POST /v1/commands on the endpoint start() returns: header X-Signature is the hex HMAC-SHA256 of
 * the body under the endpoint's token. The accept loop is androidx.activity.m_2 (15), each
 * connection androidx.activity.j_2 (27); the commands go to the listener on the main thread.
 */
public final class LanRemoteServer {
    public static final Set<String> ALLOWED_COMMANDS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "play", "pause", "play_pause", "seek_absolute", "seek_relative", "previous_subtitle", "next_subtitle",
            "repeat_subtitle", "toggle_auto_pause", "toggle_source", "toggle_translation", "toggle_configured_source",
            "toggle_configured_translation", "select_audio_track", "select_subtitle_track", "set_translation_language",
            "set_word_dictionary_result", "word_save_synced", "update_youtube_search_text", "submit_youtube_search",
            "open_stremio_content", "open_lan_media", "sync_local_library", "open_youtube_video", "resume_last_external")));
    /** A token is handed out for this long; start() renews it. */
    public static final long TOKEN_LIFETIME_MS = 15 * 60_000L;
    /** At most this many requests in each 10 s window. */
    public static final int REQUESTS_PER_WINDOW = 40;

    public final Object lock = new Object();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Command id to the time it was applied (epoch ms), to acknowledge a repeat without applying it. */
    public final LinkedHashMap<String, Long> recentCommandIds = new LinkedHashMap<>();
    public volatile boolean running;
    public volatile ServerSocket serverSocket;
    public volatile ThreadPoolExecutor executor;
    public volatile String sessionId = "";
    public volatile TvPlayerHandler commandListener;
    public volatile String token;
    public volatile long expiresAt;
    public long windowStartMs;
    public int windowCount;

    /**
     * Starts the server, or renews its token when it runs, and returns the endpoint to advertise.
     * Throws IOException when the TV has no local network address.
     */
    public final LanEndpoint start(String sessionId, TvPlayerHandler listener) throws IOException {
        synchronized (lock) {
            String host = localAddress();
            this.sessionId = sessionId == null ? "" : sessionId;
            this.commandListener = listener;
            if (!running) {
                serverSocket = new ServerSocket(0, 16);
                executor = new ThreadPoolExecutor(1, 2, 30L, TimeUnit.SECONDS, new ArrayBlockingQueue<>(8),
                        new LanWorkerThreadFactory());
                running = true;
                new LanWorkerThreadFactory().newThread(new androidx.activity.m_2(15, this)).start();
            }
            long now = System.currentTimeMillis();
            if (token == null || now >= expiresAt) {
                byte[] random = new byte[24];
                new SecureRandom().nextBytes(random);
                token = hex(random);
            }
            expiresAt = now + TOKEN_LIFETIME_MS;
            return new LanEndpoint(host, serverSocket.getLocalPort(), token, expiresAt);
        }
    }

    /** Callers hold lock. Closing the socket ends the accept loop. */
    public final void stop() {
        running = false;
        commandListener = null;
        token = null;
        ServerSocket socket = serverSocket;
        serverSocket = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        ThreadPoolExecutor workers = executor;
        executor = null;
        if (workers != null) workers.shutdownNow();
        recentCommandIds.clear();
    }

    public final boolean allowRequest() {
        synchronized (lock) {
            long now = System.currentTimeMillis();
            if (now - windowStartMs >= 10_000L) {
                windowStartMs = now;
                windowCount = 0;
            }
            return ++windowCount <= REQUESTS_PER_WINDOW;
        }
    }

    /** True when X-Signature is the body's HMAC-SHA256 under the current, unexpired token. */
    public final boolean verifySignature(Map<String, String> headers, byte[] body) {
        String key = token;
        String signature = headers.get("x-signature");
        if (key == null || signature == null || System.currentTimeMillis() >= expiresAt) return false;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] expected = hex(mac.doFinal(body)).getBytes(StandardCharsets.US_ASCII);
            return MessageDigest.isEqual(expected, signature.trim().toLowerCase(Locale.ROOT).getBytes(StandardCharsets.US_ASCII));
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    public final void recordCommand(String id) {
        synchronized (lock) {
            recentCommandIds.put(id, System.currentTimeMillis());
        }
    }

    /** Only the local network: loopback, private, link-local and unique-local addresses. */
    public static boolean isAllowedAddress(InetAddress address) {
        if (address == null) return false;
        if (address.isLoopbackAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress()) return true;
        byte[] raw = address.getAddress();
        return raw.length == 16 && (raw[0] & 0xFE) == 0xFC;
    }

    /** The request line without its line end, at most 1024 bytes. */
    public static String readRequestLine(InputStream input) throws IOException {
        return readLine(input);
    }

    /** Header names in lower case; at most 32 headers. */
    public static Map<String, String> readHeaders(InputStream input) throws IOException {
        HashMap<String, String> headers = new HashMap<>();
        for (String line = readLine(input); !line.isEmpty(); line = readLine(input)) {
            int colon = line.indexOf(':');
            if (colon <= 0) throw new IOException("BAD_HEADER");
            if (headers.size() >= 32) throw new IOException("TOO_MANY_HEADERS");
            headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
        }
        return headers;
    }

    /** A small JSON reply, e.g. 200 {"result":"applied"}; the connection then closes. */
    public static void writeResponse(OutputStream output, int status, String result) throws IOException {
        byte[] body = ("{\"result\":\"" + result + "\"}").getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + status + " " + result + "\r\nContent-Type: application/json\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n";
        output.write(head.getBytes(StandardCharsets.US_ASCII));
        output.write(body);
        output.flush();
    }

    private static String readLine(InputStream input) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = input.read()) != '\n') {
            if (b < 0) throw new IOException("UNEXPECTED_EOF");
            if (line.size() >= 1024) throw new IOException("LINE_TOO_LONG");
            if (b != '\r') line.write(b);
        }
        return line.toString("ISO-8859-1");
    }

    /** The TV's first private IPv4 address. */
    private static String localAddress() throws IOException {
        for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!network.isUp() || network.isLoopback()) continue;
            for (InetAddress address : Collections.list(network.getInetAddresses())) {
                if (address instanceof Inet4Address && address.isSiteLocalAddress()) return address.getHostAddress();
            }
        }
        throw new IOException("NO_LAN_ADDRESS");
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) out.append(String.format(Locale.ROOT, "%02x", b));
        return out.toString();
    }
}
