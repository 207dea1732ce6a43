// Stand-in for the servers the app calls (api.example, service.example, tv-api.example,
// translate-api.example, translate.googleapis.com, pairing.example, updates.example and the image
// hosts): one HTTPS server on this machine, reached through the JVM's settings (stubs/server/hosts as
// jdk.net.hosts.file, stubs/server/truststore.p12 as javax.net.ssl.trustStore), never through code.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Pairings stay pending until a signed-in account authorizes their code; a device token is issued
 * then. Entitlement answers from the account's own record: unpaid unless {@link #setPremium} (a
 * test's own call) says otherwise. Remote commands queued for a device (the phone's side) are handed
 * out once by the long poll. Translation and the dictionary go word by word through glossary.tsv.
 */
public final class StandInServer {
    public static final String DIR = "stubs/server";
    private static StandInServer running;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Pairing> pairings = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, String[]> glossary = new HashMap<>();
    private String updateVersion = "1.0.291-tv";
    private HttpsServer https;

    private static final class Pairing {
        String id;
        String userCode;
        String deviceName;
        long expiresAtMs;
        String deviceToken;
        Account account;
    }

    private static final class Account {
        String idToken;
        String id;
        String label;
        boolean premium;
        String nativeLanguage = "en";
        String learningLanguage = "es";
        final List<JSONObject> playbacks = new ArrayList<>();
    }

    private static final class Device {
        String token;
        Account account;
        long nextCommandId = 1;
        final ArrayDeque<JSONObject> commands = new ArrayDeque<>();
        JSONObject remoteState;
    }

    /**
     * Starts the server once per JVM on the port that standin.port gives (443 by default), at the
     * address the hosts file gives api.example (127.0.0.1 in stubs/server/hosts; another loopback
     * address in another hosts file lets two JVMs run side by side).
     */
    public static synchronized StandInServer start() {
        if (running != null) return running;
        StandInServer server = new StandInServer();
        try {
            server.listen(Integer.getInteger("standin.port", 443));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server failed to start", e);
        }
        running = server;
        return server;
    }

    private void listen(int port) throws Exception {
        loadGlossary();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR + "/server.p12")) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), port), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        https.createContext("/", this::handle);
        https.start();
    }

    private void loadGlossary() throws IOException {
        for (String line : Files.readAllLines(Paths.get(DIR, "glossary.tsv"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            // source language, target language, word, translation, part of speech, definition
            String[] f = line.split("\t", -1);
            glossary.put(f[0] + ">" + f[1] + ":" + f[2].toLowerCase(Locale.ROOT), f);
        }
    }

    // ---- calls a test makes (the phone's or the store's side) ----

    /** Sets the entitlement of the account that a device token or a sign-in ID token belongs to. */
    public synchronized void setPremium(String token, boolean premium) {
        account(token, true).premium = premium;
    }

    /** Queues a remote command for a device, as the phone does; returns its id. */
    public synchronized String queueCommand(String deviceToken, String command, JSONObject payload) throws JSONException {
        Device device = devices.get(deviceToken);
        if (device == null) throw new IllegalArgumentException("unknown device");
        String id = "cmd_" + device.nextCommandId++;
        device.commands.add(new JSONObject().put("id", id).put("command", command).put("payload", payload));
        notifyAll();
        return id;
    }

    /** The remote state a device last posted, or null. */
    public synchronized JSONObject remoteState(String deviceToken) {
        Device device = devices.get(deviceToken);
        return device == null ? null : device.remoteState;
    }

    /** Records a playback for the account of a device token, as the phone app does. */
    public synchronized void addPlayback(String deviceToken, JSONObject playback) {
        devices.get(deviceToken).account.playbacks.add(0, playback);
    }

    /** Authorizes a pairing code for the account of a sign-in ID token, as the pairing page does. */
    public synchronized String authorize(String userCode, String idToken) {
        Pairing pairing = null;
        for (Pairing p : pairings.values()) {
            if (p.userCode.equalsIgnoreCase(userCode.trim())) pairing = p;
        }
        if (pairing == null || System.currentTimeMillis() > pairing.expiresAtMs) return null;
        if (pairing.deviceToken == null) {
            pairing.account = account(idToken, true);
            pairing.deviceToken = randomHex(32);
            Device device = new Device();
            device.token = pairing.deviceToken;
            device.account = pairing.account;
            devices.put(device.token, device);
        }
        return pairing.deviceToken;
    }

    public synchronized void setUpdateVersion(String version) {
        updateVersion = version;
    }

    private Account account(String token, boolean create) {
        Device device = devices.get(token);
        if (device != null) return device.account;
        Account account = accounts.get(token);
        if (account == null && create) {
            account = new Account();
            account.idToken = token;
            account.id = "acct_" + randomHex(8);
            // The sign-in stand-in's tokens end in ":<account>"; any other token is its own label.
            account.label = token.substring(token.lastIndexOf(':') + 1);
            accounts.put(token, account);
        }
        return account;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---- HTTP ----

    private static final class Reply extends Exception {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object body;
        try {
            body = route(exchange);
        } catch (Reply reply) {
            status = reply.status;
            body = reply.body;
        } catch (Exception e) {
            status = 400;
            body = "{\"reason\":\"BAD_REQUEST\"}";
        }
        byte[] bytes;
        String type;
        if (body instanceof byte[]) {
            bytes = (byte[]) body;
            type = "image/png";
        } else {
            bytes = String.valueOf(body).getBytes(StandardCharsets.UTF_8);
            type = String.valueOf(body).startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        String bearer = bearer(ex);
        if (path.equals("/v1/tv/pairings") && method.equals("POST")) return createPairing(json(ex));
        if (path.equals("/v1/tv/pairings/authorize") && method.equals("POST")) {
            if (bearer == null) throw new Reply(401, "{\"reason\":\"SIGN_IN_REQUIRED\"}");
            if (authorize(json(ex).getString("userCode"), bearer) == null) throw new Reply(404, "{\"reason\":\"UNKNOWN_CODE\"}");
            return new JSONObject().put("status", "authorized");
        }
        if (path.startsWith("/v1/tv/pairings/") && method.equals("GET")) return pairingStatus(path.substring(16));
        if (path.equals("/v1/tv/entitlement")) return entitlement(device(bearer));
        if (path.equals("/v1/tv/purchase-account") && method.equals("POST")) {
            if (bearer == null) throw new Reply(401, "{\"reason\":\"SIGN_IN_REQUIRED\"}");
            synchronized (this) {
                Account account = account(bearer, true);
                return new JSONObject().put("accountId", account.id).put("accountLabel", account.label).put("active", account.premium);
            }
        }
        if (path.startsWith("/v1/tv/playbacks/") && method.equals("DELETE")) {
            Device device = device(bearer);
            String ref = path.substring(17);
            synchronized (this) {
                device.account.playbacks.removeIf(p -> ref.equals(p.optString("playbackReferenceId")));
                return new JSONObject().put("recentPlaybacks", new JSONArray(device.account.playbacks));
            }
        }
        if (path.equals("/v1/tv/remote/commands")) {
            Device device = device(bearer);
            if (method.equals("POST")) {
                JSONObject cmd = json(ex);
                return new JSONObject().put("id", queueCommand(device.token, cmd.getString("command"), cmd.optJSONObject("payload")));
            }
            return nextCommand(device, Long.parseLong(query.getOrDefault("waitMs", "0")));
        }
        if (path.equals("/v1/tv/remote/state")) {
            Device device = device(bearer);
            synchronized (this) {
                if (method.equals("PUT") || method.equals("POST")) device.remoteState = json(ex);
                return device.remoteState == null ? new JSONObject() : device.remoteState;
            }
        }
        if (path.equals("/v1/tv/health")) return new JSONObject().put("status", "ok");
        if (path.equals("/v1/tv/translate") && method.equals("POST")) return translate(json(ex));
        if (path.equals("/v1/tv/demo/dictionary") && method.equals("POST")) return dictionary(json(ex));
        if (path.equals("/v1/tv/dictionary") && method.equals("POST")) {
            device(bearer);
            return dictionary(json(ex));
        }
        // Replies in the nested-array shape of translate.googleapis.com's translate_a/single (the
        // translated text with the original, then null, then the source language), but the text is
        // only swapped word by word through glossary.tsv, where that service machine-translates
        // whole sentences.
        if (path.equals("/translate_a/single")) {
            String[] result = translateText(query.getOrDefault("q", ""), query.getOrDefault("sl", "auto"), query.getOrDefault("tl", "en"));
            return new JSONArray().put(new JSONArray().put(new JSONArray().put(result[0]).put(query.getOrDefault("q", ""))))
                    .put(JSONObject.NULL).put(result[1]);
        }
        if (host.equals("pairing.example") && path.equals("/tv/connect")) return pairingPage(ex, query);
        if (host.equals("updates.example") && path.equals("/tv")) {
            synchronized (this) {
                return new JSONObject().put("channel", query.getOrDefault("channel", "direct")).put("version", updateVersion);
            }
        }
        if (method.equals("GET")) {
            Path file = Paths.get(DIR, "images", Paths.get(path).getFileName() == null ? "" : Paths.get(path).getFileName().toString());
            if (Files.isRegularFile(file)) return Files.readAllBytes(file);
        }
        throw new Reply(404, "{\"reason\":\"NOT_FOUND\"}");
    }

    private synchronized JSONObject createPairing(JSONObject request) throws JSONException {
        Pairing pairing = new Pairing();
        pairing.id = randomHex(16);
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 8; i++) code.append(letters.charAt(random.nextInt(letters.length())));
        pairing.userCode = code.toString();
        pairing.deviceName = request.optString("deviceName");
        pairing.expiresAtMs = System.currentTimeMillis() + 600_000L;
        pairings.put(pairing.id, pairing);
        return new JSONObject().put("pairingId", pairing.id).put("userCode", pairing.userCode)
                .put("verificationUrl", "https://pairing.example/tv/connect")
                .put("expiresInSeconds", 600).put("pollIntervalSeconds", 4);
    }

    private synchronized JSONObject pairingStatus(String idOrCode) throws Exception {
        Pairing pairing = pairings.get(idOrCode);
        if (pairing == null) {
            for (Pairing p : pairings.values()) if (p.userCode.equalsIgnoreCase(idOrCode)) pairing = p;
        }
        if (pairing == null) throw new Reply(404, "{\"reason\":\"UNKNOWN_PAIRING\"}");
        JSONObject status = new JSONObject();
        if (pairing.deviceToken != null) {
            status.put("status", "authorized").put("deviceToken", pairing.deviceToken)
                    .put("nativeLanguage", pairing.account.nativeLanguage).put("learningLanguage", pairing.account.learningLanguage);
        } else {
            status.put("status", System.currentTimeMillis() > pairing.expiresAtMs ? "expired" : "pending");
        }
        return status;
    }

    private synchronized Device device(String bearer) throws Reply {
        Device device = bearer == null ? null : devices.get(bearer);
        if (device == null) throw new Reply(401, "{\"reason\":\"INVALID_DEVICE_TOKEN\"}");
        return device;
    }

    private synchronized JSONObject entitlement(Device device) throws JSONException {
        Account a = device.account;
        return new JSONObject().put("active", a.premium).put("entitlement", "premium")
                .put("nativeLanguage", a.nativeLanguage).put("learningLanguage", a.learningLanguage)
                .put("supportUserId", a.id).put("linkedAccountLabel", a.label)
                .put("recentPlaybacks", new JSONArray(a.playbacks))
                .put("youtubeLibrary", new JSONObject().put("syncedAt", 0).put("channels", new JSONArray()).put("videos", new JSONArray()));
    }

    private synchronized JSONObject nextCommand(Device device, long waitMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + Math.min(waitMs, 10_000L);
        while (device.commands.isEmpty() && System.currentTimeMillis() < deadline) {
            wait(Math.max(1, deadline - System.currentTimeMillis()));
        }
        JSONObject reply = new JSONObject();
        JSONObject command = device.commands.poll();
        if (command != null) {
            try {
                reply.put("command", command).put("cursor", command.getString("id"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return reply;
    }

    private JSONObject translate(JSONObject request) throws JSONException {
        String source = request.optString("sourceLanguage", "auto");
        String target = request.optString("targetLanguage", "en");
        JSONArray items = request.optJSONArray("items");
        if (items == null) {
            String[] result = translateText(request.optString("text"), source, target);
            return new JSONObject().put("translation", result[0]).put("detectedSourceLanguage", result[1]);
        }
        JSONArray translations = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String[] result = translateText(item.optString("text"), source, target);
            translations.put(new JSONObject().put("id", item.optString("id")).put("translation", result[0])
                    .put("detectedSourceLanguage", result[1]));
        }
        return new JSONObject().put("translations", translations);
    }

    private JSONObject dictionary(JSONObject request) throws JSONException {
        String word = request.optString("token").trim();
        String[] entry = lookup(word, request.optString("sourceLanguage", "en"), request.optString("targetLanguage", "en"));
        return new JSONObject().put("translation", entry == null ? word : entry[3])
                .put("definition", entry == null ? "" : entry[5])
                .put("partOfSpeech", entry == null ? "unknown" : entry[4]).put("cefr", "unknown");
    }

    /** Word by word through the glossary; an unknown word stays as it is. Returns {text, source}. */
    private String[] translateText(String text, String source, String target) {
        // A source of "auto", empty or null is taken as English and reported back as the detected
        // language; nothing here detects the language the way the public translate service does.
        String from = source == null || source.isEmpty() || source.equals("auto") ? "en" : source;
        StringBuilder out = new StringBuilder();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\p{L}[\\p{L}']*|[^\\p{L}]+").matcher(text);
        while (m.find()) {
            String part = m.group();
            String[] entry = Character.isLetter(part.charAt(0)) ? lookup(part, from, target) : null;
            out.append(entry == null ? part : matchCase(part, entry[3]));
        }
        return new String[] {out.toString(), from};
    }

    private String[] lookup(String word, String source, String target) {
        return glossary.get(source + ">" + target + ":" + word.toLowerCase(Locale.ROOT));
    }

    private static String matchCase(String original, String translation) {
        if (translation.isEmpty() || !Character.isUpperCase(original.charAt(0))) return translation;
        return Character.toUpperCase(translation.charAt(0)) + translation.substring(1);
    }

    private String pairingPage(HttpExchange ex, Map<String, String> query) throws IOException {
        if (ex.getRequestMethod().equals("POST")) {
            Map<String, String> form = form(new String(read(ex), StandardCharsets.UTF_8));
            String token = authorize(form.getOrDefault("code", ""), form.getOrDefault("account", ""));
            return token == null ? "<html><body><p>Unknown or expired code.</p></body></html>"
                    : "<html><body><p>This TV is connected.</p></body></html>";
        }
        return "<html><body><form method=\"post\"><input name=\"code\" value=\"" + query.getOrDefault("code", "")
                .replaceAll("[^A-Za-z0-9]", "") + "\"><input name=\"account\"><button>Connect</button></form></body></html>";
    }

    private static String bearer(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) return null;
        String token = header.substring(7).trim();
        return token.isEmpty() ? null : token;
    }

    private static JSONObject json(HttpExchange ex) throws IOException, JSONException {
        return new JSONObject(new String(read(ex), StandardCharsets.UTF_8));
    }

    private static byte[] read(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(out);
        return out.toByteArray();
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
