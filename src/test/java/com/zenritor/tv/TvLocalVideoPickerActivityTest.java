/*
 * Exercises the local video picker in Robolectric. VideoProvider answers for content URIs under
 * its own authority. pick opens the picker, presses the other-locations entry and answers as the
 * system document picker would; pickAndCheck also waits for the background file check and drains
 * the main looper. The tests cover a checked file returned to a linked player and played, files
 * that fail or open too slowly, cancelling, and the network entry's route to a file manager.
 */
package com.zenritor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenritor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TvLocalVideoPickerActivityTest {
    /** The picked file's provider: "clip.mp4" is a video on disk, "slow.mp4" takes 5 s to be missing. */
    public static class VideoProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "video/mp4"; }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // slow.mp4 blocks the calling thread for 5 s and then, not being clip.mp4, fails like
            // any other name. An interrupt during the wait ends in the same FileNotFoundException,
            // so a cancelled open still fails.
            if ("slow.mp4".equals(uri.getLastPathSegment())) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    throw new FileNotFoundException("interrupted");
                }
            }
            if (!"clip.mp4".equals(uri.getLastPathSegment())) throw new FileNotFoundException(uri.toString());
            try {
                // Each open writes a fresh small temporary file, removed when the JVM exits, and
                // hands it back read-only, so the picker's check gets a readable descriptor.
                File file = File.createTempFile("clip", ".mp4");
                file.deleteOnExit();
                Files.write(file.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (java.io.IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
        }
        /**
         * The projection is ignored and one row with only the display name is returned. The picker
         * passes this name on as EXTRA_TITLE, which the first test checks as "Holiday clip".
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {"Holiday clip"});
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Opens the picker with the player's intent and plays the system picker's part, answering uri. */
    private static TvLocalVideoPickerActivity pick(Intent launch, Uri uri) throws Exception {
        // Registered under the authority the tests' URIs use, and set up again on every call.
        Robolectric.setupContentProvider(VideoProvider.class, "com.zenritor.test.videos");
        TvLocalVideoPickerActivity picker = Robolectric.buildActivity(TvLocalVideoPickerActivity.class, launch).setup().get();
        picker.findViewById(R.id.tv_local_picker_other_locations).performClick();
        // The shadow records the ACTION_OPEN_DOCUMENT request instead of launching anything, so
        // the test plays the system picker by answering it through receiveResult.
        Intent request = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        assertEquals("video/*", request.getType());
        // While the document request is out, the network entry is disabled; the failure test shows
        // it enabled again once the check fails.
        assertFalse(picker.findViewById(R.id.tv_local_picker_network).isEnabled());
        shadowOf(picker).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        return picker;
    }

    /** pick, then waits for the file check and its result on the main thread. */
    private static TvLocalVideoPickerActivity pickAndCheck(Intent launch, Uri uri) throws Exception {
        TvLocalVideoPickerActivity picker = pick(launch, uri);
        // pendingFuture is the picker's background check. get waits up to 5 s and throws
        // TimeoutException if the check hasn't finished; idling then runs the result it posted to
        // the main thread.
        picker.pendingFuture.get(5, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        return picker;
    }

    private static String status(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_local_picker_status)).getText().toString();
    }

    @Test
    public void pickedVideoIsCheckedAndPlaysInTheLinkedPlayer() throws Exception {
        StandInServer standIn = StandInServer.start();
        TvPlayerActivity player = Robolectric.buildActivity(TvPlayerActivity.class).setup().get();
        View openLocal = player.findViewById(R.id.landing_open_local_button);
        // Unlinked, the player asks to link the TV first.
        openLocal.performClick();
        TextView code = player.findViewById(R.id.pairing_code);
        TvPlayerPlaybackTest.waitFor("pairing code shown", () -> code.getVisibility() == View.VISIBLE && code.length() > 0);
        // The server marks the token as premium and authorizes the shown code with it, and waitFor
        // then watches hasStoredToken until the player has its token.
        standIn.setPremium("id-token:picker", true);
        standIn.authorize(code.getText().toString(), "id-token:picker");
        TvPlayerPlaybackTest.waitFor("access granted", () -> player.hasStoredToken);

        // Now linked, the same button starts the picker for a result. That request intent then
        // launches the picker, so the picker sees exactly what the player sends.
        openLocal.performClick();
        Intent request = shadowOf(player).getNextStartedActivityForResult().intent;
        TvLocalVideoPickerActivity picker = pickAndCheck(request, Uri.parse("content://com.zenritor.test.videos/clip.mp4"));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("content://com.zenritor.test.videos/clip.mp4", String.valueOf(result.getData()));
        assertEquals("video/mp4", result.getType());
        assertEquals("Holiday clip", result.getStringExtra(Intent.EXTRA_TITLE));
        // The flags must equal the read grant alone, so no write or persistable grant is passed
        // on.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, result.getFlags());

        shadowOf(player).receiveResult(request, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
        // The player opens the returned video as a local one and starts it.
        List<String> events = FirebaseAnalytics.getInstance(player).events;
        TvPlayerPlaybackTest.waitFor("playback started", () -> events.contains("tv_playback_started"));
        // Comparing indexes in the logged events checks the order: pairing first, then the local
        // video opening, then playback starting.
        assertTrue(events.toString(), events.indexOf("tv_local_video_opened") < events.indexOf("tv_playback_started"));
        assertTrue(events.toString(), events.indexOf("tv_local_video_opened") > events.indexOf("tv_pairing_succeeded"));
    }

    @Test
    public void unreadableOrSlowVideoStaysWithItsMessageAndCancelFinishes() throws Exception {
        // gone.mp4 makes openFile fail at once. The picker stays open with the open-failed message
        // and the network entry enabled again.
        TvLocalVideoPickerActivity picker = pickAndCheck(new Intent(), Uri.parse("content://com.zenritor.test.videos/gone.mp4"));
        assertFalse(picker.isFinishing());
        assertEquals(picker.getString(R.string.tv_local_picker_open_failed), status(picker));
        assertTrue(picker.findViewById(R.id.tv_local_picker_network).isEnabled());

        // This uses pick, not pickAndCheck, because the check would block for the provider's 5 s.
        // Idling over 10 s of virtual time fires the picker's timeout while the provider still
        // sleeps in real time.
        TvLocalVideoPickerActivity slow = pick(new Intent(), Uri.parse("content://com.zenritor.test.videos/slow.mp4"));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(slow.getString(R.string.tv_local_picker_open_timeout), status(slow));
        assertTrue(slow.findViewById(R.id.tv_local_picker_other_locations).isEnabled());
        slow.findViewById(R.id.tv_local_picker_cancel).performClick();
        assertTrue(slow.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(slow).getResultCode());
    }

    @Test
    public void networkEntryOpensTheFileManager() throws Exception {
        // The package manager gets one exported activity, labelled Files, that handles GET_CONTENT
        // for openable videos and also has a leanback launcher entry. The picker is expected to
        // start that component after the help dialog.
        ActivityInfo files = new ActivityInfo();
        files.packageName = "org.example.files";
        files.name = "org.example.files.Browse";
        files.exported = true;
        files.nonLocalizedLabel = "Files";
        files.applicationInfo = new ApplicationInfo();
        files.applicationInfo.packageName = files.packageName;
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addOrUpdateActivity(files);
        ComponentName component = new ComponentName(files.packageName, files.name);
        IntentFilter browse = new IntentFilter(Intent.ACTION_GET_CONTENT);
        browse.addCategory(Intent.CATEGORY_DEFAULT);
        browse.addCategory(Intent.CATEGORY_OPENABLE);
        browse.addDataType("video/*");
        packages.addIntentFilterForActivity(component, browse);
        IntentFilter launch = new IntentFilter(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        packages.addIntentFilterForActivity(component, launch);

        TvLocalVideoPickerActivity picker = Robolectric.buildActivity(TvLocalVideoPickerActivity.class).setup().get();
        picker.findViewById(R.id.tv_local_picker_network).performClick();
        // The network entry first shows a help dialog whose message must be tv_network_video_help.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(picker.getString(R.string.tv_network_video_help), shadowOf(dialog).getMessage().toString());
        // The positive button leads on, and idling runs whatever the click posts before the
        // started activity is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The started intent must name the registered component itself.
        assertEquals(component, shadowOf(picker).getNextStartedActivity().getComponent());
    }
}
