/*
 * Robolectric tests for the owned-video catalog. One test browses the catalog's grid, searches it
 * and filters it by topic. The other opens the catalog from the player's catalog tab, reads each
 * item's attribution and checks that Watch hands the item back to the player. The player plays
 * that item only once the TV is linked. Views are read only after the catalog's executor and the
 * main looper have been drained, because the items load in the background.
 */
package com.zenritor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenritor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TvOwnedCatalogActivityTest {
    /** Starts the catalog with intent and waits until its items are on screen. */
    private static TvOwnedCatalogActivity open(Intent intent) throws Exception {
        server.StandInServer.start();
        TvOwnedCatalogActivity catalog = Robolectric.buildActivity(TvOwnedCatalogActivity.class, intent).setup().get();
        // An empty task is submitted to the catalog's executor and awaited, as a barrier for the
        // background load. The looper idle after it delivers whatever that load posted to the main
        // thread.
        catalog.executor.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
        return catalog;
    }

    @Test
    public void browseSearchAndFilterByTopic() throws Exception {
        TvOwnedCatalogActivity catalog = open(new Intent());
        // The count line and the three-column grid are already filled when open returns.
        assertEquals("3 videos", catalog.countView.getText().toString());
        assertEquals(3, catalog.catalogGrid.getNumColumns());
        // The first card's thumbnail comes from the image host through ArtworkLoader.
        ImageView thumb = (ImageView) ((ViewGroup) catalog.catalogGrid.getChildAt(0)).getChildAt(0);
        // Polls up to 100 times with 20 ms sleeps, about 2 s in all. The thumbnail arrives from a
        // background download and is set through the main looper.
        for (int i = 0; i < 100 && !(thumb.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The cast throws if the drawable is still not a bitmap after the poll, so the test fails
        // there rather than passing on a placeholder.
        assertEquals(16, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());

        // The accented query still finds exactly one item. The count is read without idling the
        // looper, so filtering runs on the text change itself.
        catalog.searchField.setText("búnny");
        assertEquals("1 video", catalog.countView.getText().toString());
        assertEquals("Big Buck Bunny", catalog.filteredItems.get(0).title);
        catalog.searchField.setText("no such film");
        assertEquals("0 videos", catalog.countView.getText().toString());
        // Clearing the query restores all three items before the topic filter is tried on its own.
        catalog.searchField.setText("");

        catalog.topicsButton.performClick();
        ShadowAlertDialog topics = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("All topics", topics.getItems()[0].toString());
        // Item 0 is the unfiltered choice. Picking item 2 renames the button after that topic and
        // leaves 2 of the 3 videos.
        topics.clickOnItem(2);
        assertEquals("Animation", catalog.topicsButton.getText().toString());
        assertEquals("2 videos", catalog.countView.getText().toString());
    }

    /** From the player's catalog tab: opens the catalog, shows the item's attribution and presses Watch. */
    private static String watch(TvPlayerActivity player, int position) throws Exception {
        player.findViewById(R.id.landing_catalog_tab).performClick();
        // The tab starts the catalog for a result. Its intent is reused both to open the catalog
        // and to route the result back to the player.
        Intent request = shadowOf(player).getNextStartedActivityForResult().intent;
        TvOwnedCatalogActivity catalog = open(request);
        // The catalog is given the player as its caller, as a real start for result would set it.
        shadowOf(catalog).setCallingActivity(player.getComponentName());
        // Clicking a grid position opens that item's dialog. Its message is the attribution that
        // watch returns.
        catalog.catalogGrid.performItemClick(null, position, position);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String credit = shadowOf(dialog).getMessage().toString();
        // After Watch, the looper is idled, the executor drained and the looper idled again. This
        // lets any work the press started finish before isFinishing is checked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        catalog.executor.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
        assertTrue(catalog.isFinishing());
        // The catalog's recorded result code and intent are delivered to the player, as
        // onActivityResult would receive them.
        shadowOf(player).receiveResult(request, shadowOf(catalog).getResultCode(), shadowOf(catalog).getResultIntent());
        ShadowLooper.idleMainLooper();
        return credit;
    }

    @Test
    public void itemShowsAttributionAndWatchPlaysItOnceTheTvIsLinked() throws Exception {
        server.StandInServer standIn = server.StandInServer.start();
        TvPlayerActivity player = Robolectric.buildActivity(TvPlayerActivity.class).setup().get();
        // Position 2 is an item without captions, so its credit has no caption line.
        String credit = watch(player, 2);
        assertFalse("no captions, no caption credit", credit.contains("\n\nen: "));
        // Unlinked, the player asks to link the TV instead of playing.
        assertTrue(player.catalogId.isEmpty());
        TextView code = player.findViewById(R.id.pairing_code);
        TvPlayerPlaybackTest.waitFor("pairing code shown", () -> code.getVisibility() == View.VISIBLE && code.length() > 0);
        // The account is made premium before the pairing code is authorized, so the link grants
        // access.
        standIn.setPremium("id-token:catalog", true);
        standIn.authorize(code.getText().toString(), "id-token:catalog");
        TvPlayerPlaybackTest.waitFor("access granted", () -> player.hasStoredToken);

        // Once the TV is linked, the same path with position 1 starts playback instead of asking
        // to link.
        credit = watch(player, 1);
        assertTrue(credit, credit.startsWith("Blender Foundation · CC BY 3.0\nhttps://peach.blender.org/\n"));
        assertTrue(credit, credit.contains("en: Scene captions written for this catalog"));
        assertEquals("English, the native language here, is credited once", credit.indexOf("\n\nen: "), credit.lastIndexOf("\n\nen: "));
        assertEquals("big-buck-bunny", player.catalogId);
        assertEquals("Big Buck Bunny · Blender Foundation · 9:56",
                ((TextView) player.findViewById(R.id.demo_attribution)).getText().toString());

        // Back -> Stop returns to the landing with the catalog open again.
        TvPlayerJobsTest.press(player, KeyEvent.KEYCODE_BACK);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(player.isFinishing());
        assertTrue(player.findViewById(R.id.landing_panel).isShown());
        assertEquals(TvOwnedCatalogActivity.class.getName(),
                shadowOf(player).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
