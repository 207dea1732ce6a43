// Stand-in for androidx.core's ActivityRecreator lifecycle callbacks (b_2): follows the activity being relaunched, a is its token.
package androidx.core.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class b_2 implements Application.ActivityLifecycleCallbacks {
    public Activity activity;
    public Object a;

    public b_2(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity destroyed) {
        if (destroyed == activity) {
            activity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity created, Bundle state) {
    }

    /**
     * Empty here, whereas androidx's own recreator callbacks note when the followed activity has
     * started.
     */
    @Override
    public void onActivityStarted(Activity started) {
    }

    @Override
    public void onActivityResumed(Activity resumed) {
    }

    @Override
    public void onActivityPaused(Activity paused) {
    }

    @Override
    public void onActivityStopped(Activity stopped) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle state) {
    }
}
