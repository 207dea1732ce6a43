/*
 * A TV screen where a user signs in with Google, activates this device against a remote API using
 * the returned ID token, and checks or restores purchases through RevenueCat. onCreate builds the
 * whole layout in code, and each button hands a PurchaseActionTask with its own index (0 to 5) to
 * a shared click listener. The flags busy, pendingActivation, activationFailed and
 * hasLinkedAccount, together with linkedUserId, decide what updateViews shows and enables, so it
 * is called after each state change. requestId is increased for each sign-in and on destroy, and
 * every remote callback is built with the id current when its request started.
 */
package com.zenritor.tv;

import app.translate.holder.SwitchableHolder;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.f0_2;
import androidx.media3.common.i_2;
import androidx.media3.common.p_2;
import androidx.media3.exoplayer.trackselection.c;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.zenritor.R;
import com.revenuecat.purchases.CacheFetchPolicy;
import com.revenuecat.purchases.Purchases;

import d.f_2;

import app.tv.TvPurchaseCallbacks;
import credentials.CredentialRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import kotlin.collections.CollectionsKt;

import app.tv2.Analytics;
import app.tv2.TvYouTubeSupport;
import app.tv2.RunOrDismissClickListener;
import app.tv2.PurchaseActionTask;
import app.tv2.PurchaseCallback2;
import app.tv2.RemoteDataLoader;


import checks.Checks;

import option.CredentialOption;

import util.StringUtils;

import signin.SignInClient;

import auth.AuthApis;

import mapper.ExceptionMapper;

public final class TvPurchaseActivity extends ComponentActivity {
    public static final int INITIAL_STATE;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final CancellationSignal cancellationSignal = new CancellationSignal();
    /**
     * Created during field initialization, before onCreate runs; requestGoogleSignIn launches the
     * Google sign-in intent through it.
     */
    public final f_2 signInLauncher = j(new f0_2(2), new p_2(20, this));

    /**
     * Built in onCreate; invoke receives a callback and a task, and onDestroy shuts down the
     * ExecutorService held in its third field.
     */
    public SwitchableHolder apiClient;
    public androidx.emoji2.text.q_2 deviceInfo;
    public Analytics analytics;

    public LinearLayout contentLayout;

    public TextView statusText;

    public TextView errorText;
    public Button signInButton;
    public Button restoreButton;
    public Button checkButton;
    public Button changeAccountButton;

    public LinearLayout actionContainer;
    /**
     * Set when sign-in, activation or a purchase check starts and cleared by showError; while
     * true, updateViews disables every button.
     */
    public boolean busy;
    /**
     * When this or activationFailed is true, updateViews empties actionContainer and disables the
     * change-account button.
     */
    public boolean pendingActivation;
    public boolean activationFailed;
    /**
     * Shows the restore button and, together with a matching linkedUserId, lets checkPurchases
     * run.
     */
    public boolean hasLinkedAccount;
    public boolean storeAvailable;
    /**
     * Increased by signInWithIdToken and onDestroy, but not by activateDevice or checkPurchases,
     * so those share the id of the latest sign-in.
     */
    public int requestId;
    /**
     * Stored by signInWithIdToken, sent with each activation attempt and cleared in onDestroy.
     */
    public String pendingIdToken = "";
    /**
     * Empty means no account is linked: sign-in is shown and check and change-account are hidden.
     */
    public String linkedUserId = "";

    static {
        INITIAL_STATE = 0;
    }

    // Applies the user's chosen native language, falling back to the system locale.
    @Override
    public final void attachBaseContext(android.content.Context newBase) {
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        java.util.Locale locale;
        // The language choice is read from this preferences file before any view exists, so the
        // whole activity starts in that locale.
        android.content.SharedPreferences prefs = newBase.getSharedPreferences("dualsub_tv_entitlement", MODE_PRIVATE);
        // The first configured locale is used, or the JVM default when the list is empty; a null
        // result falls back to "en".
        java.util.Locale systemLocale = newBase.getResources().getConfiguration().getLocales().isEmpty()
                ? java.util.Locale.getDefault()
                : newBase.getResources().getConfiguration().getLocales().get(0);
        String systemLanguage = systemLocale == null ? "en" : TvYouTubeSupport.normalizeLanguageOrDefault(systemLocale.toLanguageTag());
        String selectedLanguage = prefs.getString("native_language_override", null);
        // A blank override counts as absent. For example, an override of "  " with native_language
        // unset ends at the system language.
        if (selectedLanguage == null || selectedLanguage.trim().isEmpty()) {
            selectedLanguage = null;
        } else {
            selectedLanguage = TvYouTubeSupport.normalizeLanguageOrDefault(selectedLanguage);
        }
        if (selectedLanguage == null) {
            selectedLanguage = prefs.getString("native_language", null);
            if (selectedLanguage == null || selectedLanguage.trim().isEmpty()) {
                selectedLanguage = systemLanguage;
            } else {
                selectedLanguage = TvYouTubeSupport.normalizeLanguageOrDefault(selectedLanguage);
            }
        }
        locale = java.util.Locale.forLanguageTag(selectedLanguage);
        configuration.setLocale(locale);
        // Layout direction follows the same locale, so right-to-left languages mirror the layout.
        configuration.setLayoutDirection(locale);
        super.attachBaseContext(newBase.createConfigurationContext(configuration));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Immersive sticky mode hides the status and navigation bars until the user swipes them
        // back.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
        apiClient = new SwitchableHolder(16);
        deviceInfo = new androidx.emoji2.text.q_2(this, 23);
        analytics = new Analytics(this);
        // Checked once here. updateViews uses this cached value for the action buttons but checks
        // the store again for the sign-in button.
        storeAvailable = isPlayStoreAvailable();

        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(getColor(R.color.tv_background));
        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(dpToPx(72), dpToPx(24), dpToPx(72), dpToPx(24));
        scrollView.addView(contentLayout);

        contentLayout.addView(createTextView(28, getString(R.string.tv_purchase_title)));
        errorText = createTextView(16, "");
        errorText.setVisibility(View.GONE);
        contentLayout.addView(errorText);
        statusText = createTextView(18, getString(R.string.tv_purchase_intro));
        contentLayout.addView(statusText);
        signInButton = addButton(contentLayout, R.id.tv_purchase_sign_in, R.string.tv_purchase_sign_in,
                new PurchaseActionTask(this, 0));
        
        // Placed between sign-in and restore; it starts empty here, and updateViews enables or
        // clears whatever it later holds.
        actionContainer = new LinearLayout(this);
        actionContainer.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(actionContainer);
        
        restoreButton = addButton(contentLayout, R.id.tv_purchase_restore, R.string.tv_purchase_restore,
                new PurchaseActionTask(this, 1));
        checkButton = addButton(contentLayout, R.id.tv_purchase_check, R.string.tv_purchase_check,
                new PurchaseActionTask(this, 2));
        changeAccountButton = addButton(contentLayout, R.id.tv_purchase_change, R.string.tv_purchase_change_account,
                new PurchaseActionTask(this, 3));
        contentLayout.addView(createTextView(14, getString(R.string.tv_purchase_terms)));
        addButton(contentLayout, R.id.tv_purchase_back, R.string.tv_purchase_back, new PurchaseActionTask(this, 4));
        setContentView(scrollView);
        // The open-store button is added only when a second check succeeds after the first one
        // failed.
        if (!storeAvailable) {
            statusText.setText(R.string.tv_purchase_store_unavailable);
            if (isPlayStoreAvailable()) {
                addButton(contentLayout, R.id.tv_purchase_store, R.string.tv_purchase_open_store,
                        new PurchaseActionTask(this, 5));
            }
        }
        updateViews();
        // updateViews runs first so the sign-in button's visibility is settled before it takes
        // D-pad focus.
        signInButton.requestFocus();
        
    }

    @Override
    public final void onDestroy() {
        // Raising the id means callbacks still in flight carry an id that no longer matches the
        // current one.
        requestId += 1;
        cancellationSignal.cancel();
        mainHandler.removeCallbacksAndMessages(null);
        pendingIdToken = "";
        if (apiClient != null) {
            ((ExecutorService) apiClient.third).shutdownNow();
        }
        super.onDestroy();
    }

    public final void signInWithIdToken(String idToken) {
        // A missing or empty token stops here with an error, and no request is sent.
        if (idToken == null || idToken.isEmpty()) {
            showError(R.string.tv_purchase_sign_in_error);
            return;
        }
        pendingIdToken = idToken;
        // Pre-increment, so this request gets a fresh id: with requestId at 3, the callback
        // receives 4.
        final int currentRequestId = ++requestId;
        apiClient.invoke(
                new i_2(this, currentRequestId, 2),
                new RemoteDataLoader(apiClient, idToken, 1));
    }

    public final void activateDevice(int attempt) {
        busy = true;
        statusText.setText(R.string.tv_purchase_activating);
        updateViews();
        // The current requestId goes to the callback with the attempt number (0 first, counted up by
        // PurchaseRetryTask), so an answer to an older request is dropped.
        int activationRequestId = requestId;
        // The device name is the manufacturer and model joined by one space, sent with the device
        // info and the stored ID token.
        apiClient.invoke(
                new androidx.media3.exoplayer.analytics.x_2(activationRequestId, attempt, 2, this),
                new c(apiClient, deviceInfo.G(),
                        Build.MANUFACTURER + " " + Build.MODEL, pendingIdToken));
    }

    public final void startSignIn() {
        // Ignored while another action runs or the store is missing, and busy is left unchanged in
        // that case.
        if (busy || !isPlayStoreAvailable()) {
            return;
        }
        busy = true;
        statusText.setText(R.string.tv_purchase_loading);
        updateViews();
        analytics.logEvent("tv_purchase_sign_in_started", Analytics.params("method", "google"));
        // Below API 34 the legacy Google sign-in is used directly; on 34 and above the credential
        // request is tried first, and any exception falls back to it.
        if (Build.VERSION.SDK_INT < 34) {
            requestGoogleSignIn();
            return;
        }
        try {
            ArrayList<CredentialOption> credentialOptions = new ArrayList<>();
            credentialOptions.add(new CredentialOption());
            CredentialRequest credentialRequest = new CredentialRequest(CollectionsKt.toList(credentialOptions));
            // Callbacks run on the main executor, so they can touch views directly, and
            // cancellationSignal lets onDestroy cancel the request.
            new StringUtils(10).getCredential(this, credentialRequest, cancellationSignal, getMainExecutor(),
                    new TvPurchaseCallbacks(this));
        } catch (Exception exception) {
            requestGoogleSignIn();
        }
    }

    public final void requestGoogleSignIn() {
        try {
            // Builds sign-in options from the defaults, requesting an ID token for the server client.
            GoogleSignInOptions defaultOptions = GoogleSignInOptions.w;
            new HashSet<>();
            new HashMap<>();
            Checks.checkNotNull(defaultOptions);
            // The default scopes are copied, so the additions below leave the shared default
            // options unchanged.
            HashSet scopes = new HashSet<>(defaultOptions.n);
            boolean serverAuthCodeRequested = defaultOptions.q;
            boolean forceCodeForRefreshToken = defaultOptions.r;
            String serverClientId = defaultOptions.s;
            Account account = defaultOptions.o;
            String hostedDomain = defaultOptions.t;
            HashMap extensions = GoogleSignInOptions.d(defaultOptions.u);
            String logSessionId = defaultOptions.v;
            Checks.checkNotEmpty("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com");
            // Fails when the defaults already carry a different server client id; the exception is
            // caught below and shown as a sign-in error.
            Checks.checkArgument("two different server client ids provided",
                    serverClientId == null || serverClientId.equals("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com"));
            scopes.add(GoogleSignInOptions.x);
            if (scopes.contains(GoogleSignInOptions.A)) {
                Scope liteScope = GoogleSignInOptions.z;
                if (scopes.contains(liteScope)) {
                    scopes.remove(liteScope);
                }
            }
            // Scope y is added unless an account is set and the scope set is empty.
            if (account == null || !scopes.isEmpty()) {
                scopes.add(GoogleSignInOptions.y);
            }
            GoogleSignInOptions options = new GoogleSignInOptions(3, new ArrayList<>(scopes), account, true,
                    serverAuthCodeRequested, forceCodeForRefreshToken,
                    "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", hostedDomain, extensions, logSessionId);
            signInLauncher.a(new SignInClient(this, AuthApis.GOOGLE_SIGN_IN_API, options,
                    new ExceptionMapper(28)).getSignInIntent());
        } catch (Exception exception) {
            showError(R.string.tv_purchase_sign_in_error);
        }
    }

    public final void checkPurchases(boolean restore) {
        // Returns silently, leaving busy untouched, unless an account is linked and its id matches
        // RevenueCat's current app user id.
        if (!hasLinkedAccount || !TvYouTubeSupport.isSameNonBlank(linkedUserId, Purchases.getSharedInstance().getAppUserID())) {
            return;
        }
        busy = true;
        statusText.setText(R.string.tv_purchase_loading);
        updateViews();
        // The current id is reused rather than increased, so a sign-in started meanwhile makes
        // this reply's id out of date.
        final int currentRequestId = requestId;
        PurchaseCallback2 callback = new PurchaseCallback2(this, currentRequestId, restore, 0);
        // Restore asks RevenueCat to restore the store's purchases; otherwise customer info is
        // fetched with the FETCH_CURRENT policy. Both replies go to the same callback.
        if (restore) {
            Purchases.getSharedInstance().restorePurchases(callback);
        } else {
            Purchases.getSharedInstance().getCustomerInfo(CacheFetchPolicy.FETCH_CURRENT, callback);
        }
    }

    public final void updateViews() {
        signInButton.setVisibility(linkedUserId.isEmpty() ? View.VISIBLE : View.GONE);
        signInButton.setEnabled(!busy && isPlayStoreAvailable());
        restoreButton.setVisibility(hasLinkedAccount ? View.VISIBLE : View.GONE);
        restoreButton.setEnabled(!busy);
        checkButton.setVisibility(linkedUserId.isEmpty() ? View.GONE : View.VISIBLE);
        checkButton.setEnabled(!busy);
        changeAccountButton.setVisibility(linkedUserId.isEmpty() ? View.GONE : View.VISIBLE);
        changeAccountButton.setEnabled(!busy && !activationFailed && !pendingActivation);
        // For example, with a linked account and the store present, the actions stay disabled
        // while busy or while an activation is pending or has failed.
        boolean actionEnabled = hasLinkedAccount && storeAvailable && !busy && !pendingActivation && !activationFailed;
        for (int index = 0; index < actionContainer.getChildCount(); index++) {
            actionContainer.getChildAt(index).setEnabled(actionEnabled);
        }
        // In those states the children are removed, so the disabling loop above has no lasting
        // effect.
        if (pendingActivation || activationFailed) {
            actionContainer.removeAllViews();
        }
    }

    public final TextView createTextView(int textSizeSp, String text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        // The size is given in sp, so it follows the user's font scale.
        textView.setTextSize(textSizeSp);
        textView.setTextColor(getColor(R.color.tv_text));
        textView.setPadding(0, dpToPx(8), 0, dpToPx(8));
        return textView;
    }

    public final Button addButton(LinearLayout parent, int id, int textResId, Runnable action) {
        return createButton(parent, id, getString(textResId), action);
    }

    public final Button createButton(LinearLayout parent, int id, String text, Runnable action) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(text);
        button.setTextSize(18f);
        button.setTextColor(getColor(R.color.tv_text));
        button.setAllCaps(false);
        button.setFocusable(true);
        button.setBackgroundResource(R.drawable.tv_button_background);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(54)
        );
        params.topMargin = dpToPx(10);
        parent.addView(button, params);
        // The action runs through RunOrDismissClickListener rather than being called straight from
        // the click.
        button.setOnClickListener(new RunOrDismissClickListener(0, action));
        return button;
    }

    public final int dpToPx(int dp) {
        // Rounds dp times density: at density 1.5, 54 dp gives 81 px, and at 2.0, 72 dp gives 144
        // px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public final boolean isPlayStoreAvailable() {
        try {
            // A store that is installed but disabled counts as unavailable, and a missing package
            // returns false.
            android.content.pm.ApplicationInfo info = getPackageManager().getApplicationInfo("com.android.vending", 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException exception) {
            return false;
        }
    }

    public final boolean isActive() {
        return !isFinishing() && !isDestroyed();
    }

    /**
     * Only busy is cleared; the linking and activation flags stay as they were, and the message
     * goes into statusText while errorText stays hidden.
     */
    public final void showError(int textRes) {
        busy = false;
        statusText.setText(textRes);
        updateViews();
    }
}
