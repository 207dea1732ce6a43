/*
 * Drives the app without a device. start() prepares the host, builds the launch intent from system
 * properties, takes the activity through start-up and replays the listed keys, settling the main
 * looper after each stage. It then prints the shown activity's name and visible texts and draws
 * its window to a PNG, all from the activity the controller built.
 */
package com.zenritor.tv;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start: runs the app in Robolectric, its host here. Not a test (surefire doesn't pick it up by
 * name); the README's start command runs it. System properties:
 * start.activity (class name; default the manifest's launcher), start.action, start.data,
 * start.extras (k=v,k=v; "true"/"false" and whole numbers are typed), start.keys (names of KeyEvent
 * codes without KEYCODE_, comma-separated: DPAD_DOWN, DPAD_CENTER, BACK, MEDIA_PLAY_PAUSE, ...),
 * start.png (where the window's picture goes). It starts the server stand-in first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Started before setup() below, which runs the activity's whole creation in one call.
        server.StandInServer.start();
        // The host is a TV with its app store installed, as the purchase screen expects.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        store.applicationInfo.enabled = true;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        keystore.DeviceKeyStoreProvider.install();
        Intent intent = launchIntent();
        Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).setup();
        settle();
        // An unset property yields one empty string, which isBlank skips. "DPAD_DOWN, BACK" sends
        // KEYCODE_DPAD_DOWN and then KEYCODE_BACK, and a name KeyEvent doesn't know becomes
        // KEYCODE_UNKNOWN.
        for (String key : System.getProperty("start.keys", "").split(",")) {
            if (key.isBlank()) continue;
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + key.trim());
            // The controller returns the activity it built, so keys go to that one even after it
            // has started another.
            Activity activity = controller.get();
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            // Settling after every key lets the work a key posts finish before the next key
            // arrives.
            settle();
            System.out.println("key " + key.trim());
        }
        Activity shown = controller.get();
        View root = shown.getWindow().getDecorView();
        System.out.println("activity " + shown.getClass().getName() + (shown.isFinishing() ? " (finishing)" : ""));
        printTexts(root);
        writePng(root, System.getProperty("start.png", "target/start.png"));
    }

    /**
     * A name without a dot gets the app's tv package, so TvPlayerActivity becomes
     * com.zenritor.tv.TvPlayerActivity; a dotted name is used as given.
     */
    private static Intent launchIntent() {
        String activity = System.getProperty("start.activity", "");
        Intent intent;
        if (activity.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
                    activity.contains(".") ? activity : "com.zenritor.tv." + activity));
        }
        String action = System.getProperty("start.action", "");
        if (!action.isEmpty()) intent.setAction(action);
        String data = System.getProperty("start.data", "");
        if (!data.isEmpty()) intent.setData(Uri.parse(data));
        // Pairs split at the first '=', so "title=a=b" gives the value "a=b". Entries with no '='
        // or an empty key are skipped, and so is the empty string of an unset property.
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String key = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1).trim();
            if (value.equals("true") || value.equals("false")) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else if (value.matches("-?\\d{1,18}")) {
                intent.putExtra(key, Long.parseLong(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        return intent;
    }

    /**
     * Twenty rounds of 100 ms of virtual looper time and 25 ms of real sleep come to about 2 s and
     * 0.5 s in all. The sleeps let background threads post back, and the next round runs what they
     * posted.
     */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println("text: " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    private static void writePng(View root, String path) throws Exception {
        int width = 1920;
        int height = 1080;
        // The root is measured and laid out at exactly 1920 by 1080 whatever the window's own
        // size. The class's native graphics mode makes draw produce real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png " + path);
    }
}
