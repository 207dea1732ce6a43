/*
 * Robolectric tests drive TvPurchaseActivity through sign-in, plan listing, restore, purchase,
 * pairing and account change. Each case first sets Purchases and SignInClient through their test
 * setters. setUp starts the local server, installs the store package and resets entitlements,
 * offering, purchase grant and sign-in answer, so every case begins signed out with no plans. Most
 * tests pass the activity through signedIn; click and settle drain the main looper and the
 * activity's request executor, so asynchronous replies land before any assertion reads the views.
 */
package com.zenritor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.media3.exoplayer.analytics.x_2;

import app.tv2.PairingResponse;

import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.ProductType;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.models.Period;
import com.revenuecat.purchases.models.Price;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.SubscriptionOption;
import com.zenritor.R;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import signin.SignInClient;

@RunWith(RobolectricTestRunner.class)
public class TvPurchaseActivityTest {
    @Before
    public void setUp() {
        server.StandInServer.start();
        // The store package needs an enabled ApplicationInfo; noStoreRefusesSignIn deletes this
        // same package to reach the unavailable state.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        store.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        // A null offering makes the check after sign-in end in the no-plans status, and a null
        // grant makes a purchase fail with the store error.
        Purchases.setEntitlementsForTest();
        Purchases.setOfferingForTest(null);
        Purchases.setPurchaseGrantForTest(null);
        // By default the sign-in screen answers as this account and is not cancelled;
        // cancelledSignInShowsTheIntro flips the cancel flag.
        SignInClient.setAccountForTest("ana@example.org");
        SignInClient.setCancelForTest(false);
    }

    /** Jobs 1 and 2: Google sign-in links the server's purchase account and logs the store in with it. */
    @Test
    public void signInLinksTheAccount() throws Exception {
        TvPurchaseActivity activity = signedIn(open());
        // A non-empty linked id equal to the store's app user id shows the store was logged in
        // with the linked account.
        assertFalse(activity.linkedUserId.isEmpty());
        assertEquals(activity.linkedUserId, Purchases.getSharedInstance().getAppUserID());
        // After sign-in errorText carries the signed-in account rather than an error.
        assertEquals("ana@example.org", activity.errorText.getText().toString());
        assertEquals(View.GONE, activity.signInButton.getVisibility());
        assertEquals(View.VISIBLE, activity.restoreButton.getVisibility());
        assertStatus(activity, R.string.tv_purchase_no_plans);
    }

    /** A cancelled sign-in screen goes back to the intro with sign-in on offer again. */
    @Test
    public void cancelledSignInShowsTheIntro() throws Exception {
        SignInClient.setCancelForTest(true);
        TvPurchaseActivity activity = signedIn(open());
        assertStatus(activity, R.string.tv_purchase_intro);
        assertTrue(activity.linkedUserId.isEmpty());
        assertTrue(activity.signInButton.isEnabled());
    }

    /** Job 3: the offering's plans become buttons; restore finds nothing; the unpaid store refuses a purchase. */
    @Test
    public void checkOffersPlansAndRestoreFindsNone() throws Exception {
        TvPurchaseActivity activity = signedIn(open());
        // The offering is set after sign-in, so only the check button's request sees it.
        Purchases.setOfferingForTest(plan("monthly", "P1M", "$4.99"));
        click(activity, activity.checkButton);
        assertStatus(activity, R.string.tv_purchase_choose);
        assertEquals(1, activity.actionContainer.getChildCount());
        TextView plan = (TextView) activity.actionContainer.getChildAt(0);
        // The label joins the capitalised package id and the price with a middle dot: "monthly"
        // and "$4.99" give "Monthly · $4.99".
        assertEquals("Monthly · $4.99", plan.getText().toString());

        click(activity, activity.restoreButton);
        // No entitlement was granted, so restore reports nothing found.
        assertStatus(activity, R.string.tv_purchase_not_found);

        // With the grant still null the purchase fails; the activity shows the store error and
        // stays open.
        click(activity, activity.actionContainer.getChildAt(0));
        assertStatus(activity, R.string.tv_purchase_store_error);
        assertFalse(activity.isFinishing());
    }

    /**
     * Job 4, from the player's access panel: a purchase grants premium, this TV is paired with the
     * account, the device token is stored, and the player gets RESULT_OK and checks its access again.
     */
    @Test
    public void purchaseActivatesThisTv() throws Exception {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/video.mp4"));
        // setup runs create, start and resume; the idle below lets the access panel appear before
        // its purchase button is clicked.
        TvPlayerActivity player = Robolectric.buildActivity(TvPlayerActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        player.findViewById(R.id.access_purchase_button).performClick();
        // The recorded intent is reused below to build the purchase activity, so its result can be
        // handed back to this player.
        ShadowActivity.IntentForResult opened = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(TvPurchaseActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertFalse(player.hasDeviceToken());

        Purchases.setOfferingForTest(plan("annual", "P1Y", "$39.99"));
        Purchases.setPurchaseGrantForTest("premium");
        // Because the offering is set before sign-in, the plans appear straight after signing in
        // without pressing check.
        TvPurchaseActivity activity = signedIn(Robolectric.buildActivity(TvPurchaseActivity.class, opened.intent).setup().get());
        assertStatus(activity, R.string.tv_purchase_choose);
        click(activity, activity.actionContainer.getChildAt(0));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // The player receives the RESULT_OK that the purchase activity set, as the framework would
        // deliver it.
        shadowOf(player).receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertTrue(player.hasDeviceToken());
        assertEquals(player.getString(R.string.checking_tv_access),
                ((TextView) player.findViewById(R.id.tv_access_title)).getText().toString());
    }

    /** A store logged in as another account buys nothing; a purchase that grants no premium stays pending. */
    @Test
    public void purchaseGates() throws Exception {
        Purchases.setOfferingForTest(plan("monthly", "P1M", "$4.99"));
        TvPurchaseActivity activity = signedIn(open());
        // Kept so the store user can be switched back to the linked account below.
        String linked = activity.linkedUserId;
        // The store's user no longer matches the linked id, so even a premium grant must not be
        // bought; status stays on the plans and busy is cleared.
        Purchases.setUserForTest("someone-else");
        Purchases.setPurchaseGrantForTest("premium");
        click(activity, activity.actionContainer.getChildAt(0));
        assertStatus(activity, R.string.tv_purchase_choose);
        assertFalse(activity.busy);

        Purchases.setUserForTest(linked);
        // Same account, but a "basic" grant is not premium, so the purchase stays pending with the
        // plans removed and account change disabled.
        Purchases.setPurchaseGrantForTest("basic");
        click(activity, activity.actionContainer.getChildAt(0));
        assertStatus(activity, R.string.tv_purchase_pending);
        assertEquals(0, activity.actionContainer.getChildCount());
        assertFalse(activity.changeAccountButton.isEnabled());
    }

    /** A pairing still pending is asked for again with the next attempt; the last attempt asks to retry. */
    @Test
    public void pendingActivationIsAskedAgain() throws Exception {
        TvPurchaseActivity activity = signedIn(open());
        PairingResponse pending = new PairingResponse(1, null, "en", "en");
        // The handler is built with the activity's requestId and attempt index MAX_ATTEMPTS - 1
        // and fed the pending response.
        new x_2(activity.requestId, x_2.MAX_ATTEMPTS - 1, 2, activity).handleResult(null, pending);
        assertStatus(activity, R.string.tv_purchase_link_retry);

        new x_2(activity.requestId, 0, 2, activity).handleResult(null, pending);
        // The looper clock moves on two seconds so work posted with a delay up to that long runs
        // before settle drains its requests.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        settle(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** With no Play Store on the TV sign-in is refused, so nothing can be bought. */
    @Test
    public void noStoreRefusesSignIn() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.android.vending");
        TvPurchaseActivity activity = open();
        assertStatus(activity, R.string.tv_purchase_store_unavailable);
        assertFalse(activity.signInButton.isEnabled());
        // Calling startSignIn directly bypasses the disabled button; busy staying false shows the
        // call was refused.
        activity.startSignIn();
        assertFalse(activity.busy);
    }

    /** Job 5: change account signs in afresh with the old account cleared; Back closes the screen. */
    @Test
    public void changeAccountAndBack() throws Exception {
        TvPurchaseActivity activity = signedIn(open());
        click(activity, activity.changeAccountButton);
        assertTrue(activity.linkedUserId.isEmpty());
        assertEquals(View.GONE, activity.errorText.getVisibility());
        // Change account clears the link, hides errorText and launches the sign-in screen again.
        assertEquals(SignInClient.ACTION_SIGN_IN, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        click(activity, activity.findViewById(R.id.tv_purchase_back));
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds an offering named "default" with one package "$rc_" plus id; the id serves as product
     * id and title, and period is an ISO-8601 span such as P1M or P1Y.
     */
    private static Offering plan(String id, String period, String price) {
        return new Offering("default", Collections.singletonList(new Package("$rc_" + id,
                new StoreProduct(id, ProductType.SUBS, id, new Price(price), new Period(period), new SubscriptionOption("base")))));
    }

    /**
     * An empty Intent carries no caller, unlike the intent the player starts in
     * purchaseActivatesThisTv.
     */
    private static TvPurchaseActivity open() {
        return Robolectric.buildActivity(TvPurchaseActivity.class, new Intent()).setup().get();
    }

    /** Presses sign-in and answers the sign-in screen as its stand-in does. */
    private static TvPurchaseActivity signedIn(TvPurchaseActivity activity) throws Exception {
        click(activity, activity.signInButton);
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(signIn);
        assertEquals(SignInClient.ACTION_SIGN_IN, signIn.intent.getAction());
        // answerCode and answerData reflect the account and cancel flag set through SignInClient's
        // test setters.
        shadowOf(activity).receiveResult(signIn.intent, SignInClient.answerCode(), SignInClient.answerData());
        settle(activity);
        return activity;
    }

    private static void click(TvPurchaseActivity activity, View view) throws Exception {
        // performClick runs the listener even on a disabled view, so this assertion stops a test
        // pressing a button the activity has disabled.
        assertTrue(view.isEnabled());
        view.performClick();
        settle(activity);
    }

    /** Runs the main looper and the activity's request thread until both are idle. */
    private static void settle(TvPurchaseActivity activity) throws Exception {
        // The third element of apiClient is the executor that runs the activity's network
        // requests.
        ExecutorService requests = (ExecutorService) activity.apiClient.third;
        // Main-thread replies can queue further requests and vice versa, so eight alternating
        // rounds let chains of that length finish.
        for (int round = 0; round < 8; round++) {
            ShadowLooper.idleMainLooper();
            // The empty task completes only after earlier tasks when the executor runs them in
            // order; a shut-down executor would reject the submit, so it is skipped.
            if (!requests.isShutdown()) requests.submit(() -> { }).get(10, TimeUnit.SECONDS);
        }
        // A last idle delivers anything the final round posted back to the main thread.
        ShadowLooper.idleMainLooper();
    }

    private static void assertStatus(TvPurchaseActivity activity, int text) {
        assertEquals(activity.getString(text), activity.statusText.getText().toString());
    }
}
