package com.zenritor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zenritor.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/** Dual subtitles, translation, word mode and subtitle settings in the player. */
@RunWith(RobolectricTestRunner.class)
public class TvPlayerSubtitlesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Opens a one-minute clip with an English WebVTT holding the cues, on a TV that the phone links
     * to a premium account, with Spanish as the translation language.
     */
    private TvPlayerActivity play(String cues) throws Exception {
        ByteBuffer mp4 = ByteBuffer.allocate(52);
        mp4.putInt(16).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0);
        mp4.putInt(36).put("moov".getBytes(StandardCharsets.US_ASCII));
        mp4.putInt(28).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putLong(0).putInt(1000).putInt(60000);
        File video = tmp.newFile("clip.mp4");
        Files.write(video.toPath(), mp4.array());
        File vtt = tmp.newFile("clip.en.vtt");
        Files.write(vtt.toPath(), ("WEBVTT\n\n" + cues).getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(video)).putExtra("title", "Clip")
                .putExtra("subs", new String[] {Uri.fromFile(vtt).toString()});
        RuntimeEnvironment.getApplication().getSharedPreferences("dualsub_tv_playback", 0)
                .edit().putString("target_language_override", "es").commit();
        StandInServer server = StandInServer.start();
        TvPlayerActivity activity = Robolectric.buildActivity(TvPlayerActivity.class, intent).setup().get();
        TextView code = activity.findViewById(R.id.pairing_code);
        waitFor("pairing code", () -> code.getVisibility() == View.VISIBLE && code.length() > 0);
        server.setPremium("id-token:viewer", true);
        server.authorize(code.getText().toString(), "id-token:viewer");
        waitFor("player", () -> activity.player != null);
        return activity;
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private static void waitForText(TextView view, String text) throws InterruptedException {
        waitFor(text + ", not " + view.getText(), () -> view.getVisibility() == View.VISIBLE && text.contentEquals(view.getText()));
    }

    private static void press(TvPlayerActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void cueShowsWithItsTranslation() throws Exception {
        TvPlayerActivity activity = play("00:00.000 --> 00:20.000\nHello, friend!\n");
        waitForText(activity.sourceSubtitle, "Hello, friend!");
        waitForText(activity.translatedSubtitle, "Hola, amigo!");
    }

    @Test
    public void untranslatableCueSaysTranslationUnavailable() throws Exception {
        TvPlayerActivity activity = play("00:00.000 --> 00:20.000\nmumble jumble\n");
        waitForText(activity.sourceSubtitle, "mumble jumble");
        waitForText(activity.translatedSubtitle, activity.getString(R.string.translation_unavailable));
    }
}
