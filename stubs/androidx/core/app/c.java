// Stand-in for androidx.core's ActivityRecreator handles (c): b/c are Activity's mMainThread/mToken fields, d/e
// ActivityThread's performStopActivity methods, f its requestRelaunchActivity, g the main-thread handler; null where the platform lacks one.
package androidx.core.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class c {
    public static final Handler g = new Handler(Looper.getMainLooper());
    public static final Field b = field("mMainThread");
    public static final Field c = field("mToken");
    public static final Method d = method("performStopActivity", 3);
    public static final Method e = method("performStopActivity", 2);
    public static final Method f = method("requestRelaunchActivity", 9);

    private c() {
    }

    private static Field field(String name) {
        try {
            Field found = Activity.class.getDeclaredField(name);
            found.setAccessible(true);
            return found;
        } catch (Throwable t) {
            return null;
        }
    }

    private static Method method(String name, int parameterCount) {
        try {
            for (Method candidate : Class.forName("android.app.ActivityThread").getDeclaredMethods()) {
                if (candidate.getName().equals(name) && candidate.getParameterCount() == parameterCount) {
                    candidate.setAccessible(true);
                    return candidate;
                }
            }
        } catch (Throwable t) {
            // No ActivityThread: the callers then recreate() the activity.
        }
        return null;
    }
}
