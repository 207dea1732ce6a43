// Stand-in for appcompat's ResourceManagerInternal holder: get() is the shared manager, resourceManager loads drawables.
package compat;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class DrawableManager {
    private static final DrawableManager INSTANCE = new DrawableManager();
    public final ResourceManager resourceManager = new ResourceManager();

    public static DrawableManager get() {
        return INSTANCE;
    }

    public static final class ResourceManager {
        public Drawable getDrawable(Context context, int resourceId, boolean failIfNotKnown) {
            return context.getDrawable(resourceId);
        }
    }
}
