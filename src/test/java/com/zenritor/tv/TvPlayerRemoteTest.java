/*
 * Drives TvPlayerActivity under Robolectric against a StandInServer, with the test acting as the
 * paired phone in three ways. It queues commands through the server, posts HMAC-signed commands
 * straight to the TV's LAN port, and serves media over HTTPS from a separate JVM in its own
 * network namespace. startLinked begins every test: it reads the pairing code off the screen,
 * authorizes it as a premium viewer, and waits for the stored token, so deviceToken is set before
 * any queueCommand or remoteState call. joinPhoneLan runs the ip tool and does its work once per
 * JVM. Waits advance the main looper in small steps, because work posted to the main thread only
 * runs while it is idled.
 */
package com.zenritor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.media3.common.Player;

import com.zenritor.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import server.StandInServer;

/** The phone as remote and as a LAN media source: the test plays the phone's part. */
@RunWith(RobolectricTestRunner.class)
public class TvPlayerRemoteTest {
    /**
     * Gives each test a fresh folder for the clips and the phone's media tree; JUnit deletes it
     * after the test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Started anew by startLinked in each test, so a test must call startLinked (or startPlaying)
     * before any helper that reads it.
     */
    private StandInServer server;
    /**
     * The token the server hands back when the pairing code is authorized; queued commands and
     * remote-state lookups are keyed by it.
     */
    private String deviceToken;

    /** Runs the main looper until the condition holds; up to 15 s, as the state publisher waits behind the 4 s command poll. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Checks the condition before each step, so a condition that already holds returns at
        // once; at most 600 steps, each with 25 ms of real sleep (15 s) and 100 ms of looper time
        // (60 s).
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            // Advancing the looper clock lets scheduled main-thread work such as polls and
            // throttled reports fall due without waiting for it in real time.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // The short real sleep gives background threads (network, decoding) time to finish
            // between looper steps.
            Thread.sleep(25);
        }
        // Checks once more after the loop so that a timeout fails with the given description
        // rather than returning quietly.
        assertTrue(what, condition.getAsBoolean());
    }

    /** Starts the player with the intent on a TV linked to a premium account, as the pairing page links it. */
    private TvPlayerActivity startLinked(Intent intent) throws Exception {
        // A new server per call, so pairing state never carries over between tests.
        server = StandInServer.start();
        TvPlayerActivity activity = Robolectric.buildActivity(TvPlayerActivity.class, intent).setup().get();
        TextView code = activity.findViewById(R.id.pairing_code);
        // The code must be visible and non-empty before it is read, or authorize would receive an
        // empty string.
        waitFor("pairing code shown", () -> code.getVisibility() == View.VISIBLE && code.length() > 0);
        // Premium is set before authorize, so the account already has it when the TV is linked.
        server.setPremium("id-token:viewer", true);
        deviceToken = server.authorize(code.getText().toString(), "id-token:viewer");
        // Waiting for the stored token means later commands are not queued before the TV can poll
        // for them.
        waitFor("access granted", () -> activity.hasStoredToken);
        return activity;
    }

    /**
     * Plays a one-minute local clip on a linked TV and returns once ExoPlayer reports STATE_READY,
     * so callers can seek or pause straight away.
     */
    private TvPlayerActivity startPlaying() throws Exception {
        File clip = tmp.newFile("clip.mp4");
        // Reuses the playback test's builder for a 60 000 ms MP4, the length the state test later
        // expects as durationMs.
        Files.write(clip.toPath(), TvPlayerPlaybackTest.mp4(60000));
        // The title extra is what remoteState later reports as mediaTitle.
        TvPlayerActivity activity = startLinked(new Intent(Intent.ACTION_VIEW, Uri.fromFile(clip))
                .putExtra("title", "Clip").putExtra("com.zenritor.tv.extra.RETURN_TO_LANDING", true));
        // The player field is checked for null first, because it is created asynchronously after
        // setup.
        waitFor("the player is ready", () -> activity.player != null
                && activity.player.getPlaybackState() == Player.STATE_READY);
        return activity;
    }

    // ---- the phone's side of the LAN ----

    private static String phoneNamespace;
    /**
     * Both fields stay null until joinPhoneLan succeeds; being static, they are shared by every
     * test in the JVM, so the namespace is built at most once.
     */
    private static String phoneAddress;

    /**
     * Runs a command with stderr merged into stdout, reads all output before waiting for exit, and
     * throws with the command line and output on a non-zero exit status.
     */
    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reading the output to the end before waitFor keeps a chatty process from blocking on a
        // full pipe.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) throw new IllegalStateException(String.join(" ", command) + ": " + out);
        return out;
    }

    /**
     * Makes the phone's network namespace, joined to this one by a veth pair: a private /30 of
     * 10.250/16 named by this JVM's pid, the TV's address ending in 1 and the phone's in 2.
     * The namespace (and the pair with it) goes when the JVM exits.
     */
    private static synchronized void joinPhoneLan() throws Exception {
        // The null check inside the synchronized method makes a repeat call return without
        // touching the network.
        if (phoneNamespace != null) return;
        // The pid keeps names and the subnet apart from other JVMs running the same tests on the
        // host.
        long pid = ProcessHandle.current().pid();
        // Keeps 14 bits of the pid and multiplies by 4 to start a /30 block; pid 12345 gives 12345
        // << 2 = 49380.
        int subnet = (int) (pid & 0x3FFF) << 2;
        // The high byte becomes the third octet: 49380 >> 8 = 192, giving 10.250.192.; the low
        // byte, 49380 & 255 = 228, starts the block 228–231.
        String prefix = "10.250." + (subnet >> 8) + ".";
        String ns = "zrphone" + pid;
        String tv = "zrtv" + pid;
        String phone = "zrph" + pid;
        // The shutdown hook is registered right after the namespace exists, so a later failed step
        // still has it removed at exit.
        run("ip", "netns", "add", ns);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                run("ip", "netns", "del", ns);
            } catch (Exception ignored) {
            }
        }));
        // Creates the veth pair with one end already moved into the phone's namespace, so only the
        // TV end stays in this one.
        run("ip", "link", "add", tv, "type", "veth", "peer", "name", phone, "netns", ns);
        run("ip", "addr", "add", prefix + ((subnet & 255) + 1) + "/30", "dev", tv);
        run("ip", "link", "set", tv, "up");
        run("ip", "-n", ns, "addr", "add", prefix + ((subnet & 255) + 2) + "/30", "dev", phone);
        run("ip", "-n", ns, "link", "set", phone, "up");
        // Loopback is raised in the phone's namespace too, since processes there may bind or
        // connect to it.
        run("ip", "-n", ns, "link", "set", "lo", "up");
        // The fields are set last, so a failure earlier leaves phoneNamespace null and a later
        // call tries again.
        phoneNamespace = ns;
        phoneAddress = prefix + ((subnet & 255) + 2);
    }

    /** The phone's answer to a command it posts to the TV's LAN endpoint, signed with its token. */
    private static String postToTv(int port, String token, JSONObject command) throws Exception {
        // The body is signed exactly as sent, so the signature covers these UTF-8 bytes and
        // nothing else.
        byte[] body = command.toString().getBytes(StandardCharsets.UTF_8);
        Mac mac = Mac.getInstance("HmacSHA256");
        // The LAN token from remote state is the HMAC-SHA256 key.
        mac.init(new SecretKeySpec(token.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder signature = new StringBuilder();
        // Lower-case hex, two digits per byte, giving 64 characters for the 32-byte MAC.
        for (byte b : mac.doFinal(body)) signature.append(String.format("%02x", b));
        // Connects over loopback to the port the TV advertised in its remote state.
        try (Socket socket = new Socket("127.0.0.1", port)) {
            OutputStream out = socket.getOutputStream();
            // A minimal HTTP/1.1 request with no Host header; Content-Length tells the TV where
            // the body ends.
            out.write(("POST /v1/commands HTTP/1.1\r\nContent-Length: " + body.length + "\r\nX-Signature: " + signature
                    + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            out.flush();
            // readAllBytes returns only when the TV closes the connection, so this call lasts
            // until the TV has answered and hung up.
            String reply = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // Only the status line is returned, such as "HTTP/1.1 200 applied"; a reply with no
            // CRLF makes substring throw.
            return reply.substring(0, reply.indexOf("\r\n"));
        }
    }

    /** Posts from another thread while the main looper runs, so the TV can apply the command. */
    private static String postWhileIdling(int port, String token, JSONObject command) throws Exception {
        // The blocking post runs on a pool thread while this thread idles the looper, since the TV
        // applies the command only when its main looper runs.
        CompletableFuture<String> reply = CompletableFuture.supplyAsync(() -> {
            try {
                return postToTv(port, token, command);
            } catch (Exception e) {
                // Checked exceptions cannot leave the supplier, so they are wrapped; reply.get()
                // then rethrows them inside an ExecutionException.
                throw new IllegalStateException(e);
            }
        });
        // Two passes of ExoPlayer's 4 s poll can sit behind this, which is why the 15 s waitFor is
        // used.
        waitFor("the TV answers", reply::isDone);
        return reply.get();
    }

    /**
     * Null until the TV has posted state for this device token, which is why the waits check for
     * null first.
     */
    private JSONObject remoteState() {
        return server.remoteState(deviceToken);
    }

    @Test
    public void queuedCommandsRunOnceAndABoundOneMustMatchTheSession() throws Exception {
        TvPlayerActivity activity = startPlaying();
        waitFor("remote state posted", () -> remoteState() != null);
        // Binds the first and third commands to the TV's real session; the second names a session
        // the TV does not have.
        String session = remoteState().getString("sessionId");
        server.queueCommand(deviceToken, "seek_absolute", new JSONObject().put("sessionId", session).put("positionMs", 30000));
        server.queueCommand(deviceToken, "seek_absolute", new JSONObject().put("sessionId", "other-tv").put("positionMs", 50000));
        server.queueCommand(deviceToken, "pause", new JSONObject().put("sessionId", session));
        // The pause is queued last, so waiting for it means the two seeks queued before it have
        // had their turn.
        waitFor("paused", () -> !activity.player.getPlayWhenReady());
        long position = activity.player.getCurrentPosition();
        // A position of at least 30 000 ms shows the matching seek ran; below 50 000 ms shows the
        // mismatched one did not.
        assertTrue("seeked by its own session only: " + position, position >= 30000 && position < 50000);
    }

    @Test
    public void aRequestThePhoneLeavesUnansweredSaysSoOnTheLanding() throws Exception {
        // An ACTION_VIEW intent with no data leaves the TV on the landing screen instead of
        // starting playback.
        TvPlayerActivity activity = startLinked(new Intent(Intent.ACTION_VIEW));
        View mobile = activity.findViewById(R.id.landing_content_mobile_button);
        waitFor("the landing shows", mobile::isShown);
        mobile.performClick();
        TextView status = activity.findViewById(R.id.landing_local_status);
        // Right after the click the status shows the browse-pending text.
        assertEquals(activity.getString(R.string.local_mobile_browse_pending), status.getText().toString());
        // Two minutes of looper time pass with no phone answering, without the test sleeping for
        // them.
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        // After that the status has changed to the phone-request-pending text and is still shown.
        assertEquals(activity.getString(R.string.local_phone_request_pending), status.getText().toString());
        assertTrue(status.isShown());
    }

    @Test
    public void lanCommandsFromThePhoneAreAppliedAndAMalformedOneIsRefused() throws Exception {
        // Needs the ip tool and the rights to add namespaces; the test fails at this call if
        // either is missing.
        joinPhoneLan();
        TvPlayerActivity activity = startPlaying();
        // The TV advertises the LAN port and token in its remote state only once its endpoint is
        // up.
        waitFor("the LAN endpoint is advertised", () -> remoteState() != null && remoteState().has("lanControlPort"));
        JSONObject state = remoteState();
        int port = state.getInt("lanControlPort");
        String token = state.getString("lanControlToken");
        // The id makes the command idempotent and the sessionId binds it to this playback session.
        JSONObject pause = new JSONObject().put("id", "phone-command-0001").put("command", "pause")
                .put("payload", new JSONObject().put("sessionId", state.getString("sessionId")));
        // The first post is applied, so playback is paused by the time the reply arrives.
        assertEquals("HTTP/1.1 200 applied", postWhileIdling(port, token, pause));
        assertFalse(activity.player.getPlayWhenReady());
        // The same id again is acknowledged as a duplicate rather than applied a second time.
        assertEquals("a repeat is not applied twice", "HTTP/1.1 200 duplicate_acknowledged", postWhileIdling(port, token, pause));
        pause.remove("id");
        // The same command without an id is refused with 409.
        assertEquals("HTTP/1.1 409 session_or_command_rejected", postWhileIdling(port, token, pause));
    }

    @Test
    public void mediaFromThePhonePlaysFromItsPinnedLanServerAndAnotherCertificateIsRefused() throws Exception {
        joinPhoneLan();
        String id = "phone-media-0123456789abcdef";
        // Lays out the phone's tree as media/<id> and subtitles/<id>/source.vtt, the paths the
        // media URLs below point at.
        File dir = tmp.newFolder("phone");
        Files.createDirectories(dir.toPath().resolve("media"));
        Files.write(dir.toPath().resolve("media/" + id), TvPlayerPlaybackTest.mp4(60000));
        Files.createDirectories(dir.toPath().resolve("subtitles/" + id));
        Files.write(dir.toPath().resolve("subtitles/" + id + "/source.vtt"),
                "WEBVTT\n\n00:00.000 --> 00:20.000\nHola\n".getBytes(StandardCharsets.UTF_8));
        // The phone's key and certificate come from a PKCS12 file on the test classpath, opened
        // with its password.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("/phone.p12")) {
            keys.load(in, "phonepin".toCharArray());
        }
        StringBuilder pin = new StringBuilder();
        // The pin is the SHA-256 of the certificate's DER encoding, as 64 lower-case hex digits.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(keys.getCertificate("phone").getEncoded())) {
            pin.append(String.format("%02x", b));
        }
        // Starts PhoneLanServer in its own JVM inside the phone's namespace, serving dir over
        // HTTPS on the phone's address, port 8443.
        Process phone = new ProcessBuilder("ip", "netns", "exec", phoneNamespace,
                System.getProperty("java.home") + "/bin/java", "-cp", "target/test-classes", PhoneLanServer.class.getName(),
                "target/test-classes/phone.p12", "phonepin", dir.getPath(), phoneAddress, "8443").start();
        try {
            // The server prints "ready" when it is listening; blocking on that line keeps the TV
            // from reaching it too early.
            assertEquals("ready", new BufferedReader(new InputStreamReader(phone.getInputStream())).readLine());
            TvPlayerActivity activity = startPlaying();
            // Back on the player, then the dialog's negative button, brings up the landing.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            // The idle lets the key handling show its dialog before the latest dialog is read.
            ShadowLooper.idleMainLooper();
            ((AlertDialog) ShadowDialog.getLatestDialog())
                    .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            View mobile = activity.findViewById(R.id.landing_content_mobile_button);
            waitFor("the landing shows", mobile::isShown);
            mobile.performClick();
            // The TV posts a request id in its remote state once it has asked the phone for media.
            waitFor("the TV asks the phone for media", () -> remoteState() != null
                    && !remoteState().optString("localMediaRequestId").isEmpty());
            // The URL uses the phone's namespace address, so the TV reaches the phone across the
            // veth pair.
            String base = "https://" + phoneAddress + ":8443";
            JSONObject media = new JSONObject().put("title", "Phone clip").put("mimeType", "video/mp4").put("mediaKey", "phone-clip")
                    .put("sourceSubtitleUrl", base + "/subtitles/" + id + "/source.vtt");
            // First with the pin reversed, as another certificate's would be; then with the certificate's own.
            server.queueCommand(deviceToken, "open_lan_media", new JSONObject(media.toString())
                    .put("mediaUrl", base + "/media/" + id + "#sha256=" + pin.reverse()));
            // A wrong pin leaves the player idle with the slow-source flag set instead of playing.
            waitFor("another certificate is refused", () -> activity.sourceSlow && activity.player.getPlaybackState() == Player.STATE_IDLE);
            // reverse() works in place, so this second call restores the true pin; media itself is
            // used here, since the first command copied it through toString.
            server.queueCommand(deviceToken, "open_lan_media", media.put("mediaUrl", base + "/media/" + id + "#sha256=" + pin.reverse()));
            waitFor("the phone's media plays", () -> activity.player.getPlaybackState() == Player.STATE_READY);
            // The subtitle URL points at the phone's VTT, whose only cue is "Hola" from 0 to 20 s.
            waitFor("with the phone's subtitles", () -> "Hola".contentEquals(activity.sourceSubtitle.getText()));
        } finally {
            // destroy() stops the phone JVM even when an assertion fails, so port 8443 in the
            // namespace is free for a later run.
            phone.destroy();
        }
    }


    @Test
    public void stremioContentOpensInStremioAndItsLocalStreamResumesOnlyWhileItsServiceRuns() throws Exception {
        // Serves the same one-minute MP4 on port 11470 on loopback, the port the handed-back
        // stream URL uses below.
        HttpServer stremio = TvPlayerPlaybackTest.serve(11470, TvPlayerPlaybackTest.mp4(60000), path -> false);
        try {
            TvPlayerActivity activity = startLinked(new Intent(Intent.ACTION_VIEW));
            server.queueCommand(deviceToken, "open_stremio_content", new JSONObject().put("contentType", "movie")
                    .put("metaId", "tt0111161").put("title", "Film").put("positionMs", 30000));
            // The command makes the TV start an activity instead of playing;
            // peekNextStartedActivity sees it without consuming it.
            waitFor("Stremio is asked for the film", () -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent details = shadowOf(activity).getNextStartedActivity();
            // The content type and meta id from the command both appear in the deep link.
            assertEquals("stremio:///detail/movie/tt0111161/tt0111161", details.getDataString());
            assertTrue(details.hasCategory(Intent.CATEGORY_BROWSABLE));

            // Stremio hands its local stream back; the film's pending position applies.
            activity.onNewIntent(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://127.0.0.1:11470/" + "ab".repeat(20) + "/0")).putExtra("title", "Film"));
            waitFor("the stream plays", () -> activity.player != null && activity.player.getPlaybackState() == Player.STATE_READY);
            // The positionMs of 30 000 from the earlier command is applied to this stream.
            assertTrue(activity.player.getCurrentPosition() >= 30000);

            TvPlayerPlaybackTest.press(activity, KeyEvent.KEYCODE_MEDIA_PAUSE);
            assertFalse(activity.player.getPlayWhenReady());
            // A null payload is passed; the command needs no session or position.
            server.queueCommand(deviceToken, "resume_last_external", null);
            // Succeeds only while the HTTP server on port 11470 is still up.
            waitFor("resumed once Stremio's service answers", () -> activity.player.getPlayWhenReady());

            // A second of looper time passes before the next pause; the throttled state report may
            // depend on it.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            TvPlayerPlaybackTest.press(activity, KeyEvent.KEYCODE_MEDIA_PAUSE);
            assertFalse(activity.player.getPlayWhenReady());
            // With the server stopped, the resume has nothing to reach.
            stremio.stop(0);
            server.queueCommand(deviceToken, "resume_last_external", null);
            // The failure must be both visible and the resume-failed text.
            waitFor("the failure is shown", () -> activity.statusText.isShown() && activity.getString(
                    R.string.stremio_resume_failed).contentEquals(activity.statusText.getText()));
            assertFalse("still paused", activity.player.getPlayWhenReady());
        } finally {
            // Stops the server again in finally, so port 11470 is freed even if an assertion
            // failed first.
            stremio.stop(0);
        }
    }

    @Test
    public void remoteStateReachesTheServerThrottled() throws Exception {
        TvPlayerActivity activity = startPlaying();
        waitFor("state with the clip's title and length", () -> remoteState() != null
                && "Clip".equals(remoteState().optString("mediaTitle")) && remoteState().optLong("durationMs") == 60000);
        JSONObject state = remoteState();
        // Without a language override the target language reported is "en".
        assertEquals("en", state.getString("targetLanguage"));
        assertTrue(state.has("audioTracks") && state.has("subtitleTracks"));
        // A forced report always goes out and bumps stateRevision.
        activity.reportRemoteState(true);
        long revision = activity.stateRevision;
        // An unforced report right after the forced one falls inside the 2 s throttle window.
        activity.reportRemoteState(false);
        assertEquals("an unforced report within 2 s is dropped", revision, activity.stateRevision);
        // The server may receive the forced report late, so the test waits until its revision is
        // at least the one recorded.
        waitFor("the latest revision is kept", () -> remoteState().optLong("revision") >= revision);
    }
}
