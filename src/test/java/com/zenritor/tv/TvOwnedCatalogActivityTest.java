package com.zenritor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;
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
        catalog.executor.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
        return catalog;
    }

    @Test
    public void browseSearchAndFilterByTopic() throws Exception {
        TvOwnedCatalogActivity catalog = open(new Intent());
        assertEquals("3 videos", catalog.countView.getText().toString());
        assertEquals(3, catalog.catalogGrid.getNumColumns());
        // The first card's thumbnail comes from the image host through ArtworkLoader.
        ImageView thumb = (ImageView) ((ViewGroup) catalog.catalogGrid.getChildAt(0)).getChildAt(0);
        for (int i = 0; i < 100 && !(thumb.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(16, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());

        catalog.searchField.setText("búnny");
        assertEquals("1 video", catalog.countView.getText().toString());
        assertEquals("Big Buck Bunny", catalog.filteredItems.get(0).title);
        catalog.searchField.setText("no such film");
        assertEquals("0 videos", catalog.countView.getText().toString());
        catalog.searchField.setText("");

        catalog.topicsButton.performClick();
        ShadowAlertDialog topics = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("All topics", topics.getItems()[0].toString());
        topics.clickOnItem(2);
        assertEquals("Animation", catalog.topicsButton.getText().toString());
        assertEquals("2 videos", catalog.countView.getText().toString());
    }

    @Test
    public void itemShowsAttributionAndWatchHandsItToThePlayer() throws Exception {
        TvPlayerActivity player = Robolectric.buildActivity(TvPlayerActivity.class).setup().get();
        player.findViewById(R.id.landing_catalog_tab).performClick();
        Intent request = shadowOf(player).getNextStartedActivityForResult().intent;
        TvOwnedCatalogActivity catalog = open(request);
        shadowOf(catalog).setCallingActivity(player.getComponentName());

        catalog.catalogGrid.performItemClick(null, 2, 2);
        String credit = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        assertFalse("no captions, no caption credit", credit.contains("\n\nen: "));
        catalog.catalogGrid.performItemClick(null, 1, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        credit = shadowOf(dialog).getMessage().toString();
        assertTrue(credit, credit.startsWith("Blender Foundation · CC BY 3.0\nhttps://peach.blender.org/\n"));
        assertTrue(credit, credit.contains("en: Scene captions written for this catalog"));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        catalog.executor.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
        assertTrue(catalog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(catalog).getResultCode());
        Intent watch = shadowOf(catalog).getResultIntent();
        assertEquals("big-buck-bunny", watch.getStringExtra("dualsub_owned_catalog_id"));

        // The player takes the result as its intent; unpaid, it stops at the premium gate.
        assertFalse(FirebaseAnalytics.getInstance(player).events.contains("tv_premium_gate_prompted"));
        shadowOf(player).receiveResult(request, Activity.RESULT_OK, watch);
        ShadowLooper.idleMainLooper();
        assertEquals(watch, player.getIntent());
        assertTrue(FirebaseAnalytics.getInstance(player).events.contains("tv_premium_gate_prompted"));
    }
}
