// Stand-in for androidx.recyclerview's RecyclerView: the members its child helper calls (G = holder of a child view,
// a = attach, b = detach, y = adapter, w() = the label for error messages) and the ViewHolder flags.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {
    public Adapter y;

    public RecyclerView(Context context) {
        super(context);
    }

    /**
     * Lays out nothing; RecyclerView delegates layout to its layout manager.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public static ViewHolder G(View child) {
        ViewGroup.LayoutParams params = child == null ? null : child.getLayoutParams();
        return params instanceof LayoutParams ? ((LayoutParams) params).holder : null;
    }

    public static void a(RecyclerView parent, View child, int index, ViewGroup.LayoutParams params) {
        parent.attachViewToParent(child, index, params);
    }

    public static void b(RecyclerView parent, int index) {
        parent.detachViewFromParent(index);
    }

    public String w() {
        // Leaves out the layout manager that RecyclerView's label also names.
        return " " + super.toString() + ", adapter:" + y + ", context:" + getContext();
    }

    public abstract static class Adapter {
        public void onViewAttachedToWindow(ViewHolder holder) {
        }
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public ViewHolder holder;

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    public abstract static class ViewHolder {
        static final int FLAG_IGNORE = 128;
        static final int FLAG_TMP_DETACHED = 256;
        public final View itemView;
        int flags;
        private int hiddenAccessibility = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public void onEnteredHiddenState(RecyclerView parent) {
            // Ignores parent; RecyclerView defers this accessibility change while the parent is
            // computing layout.
            hiddenAccessibility = itemView.getImportantForAccessibility();
            itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }

        public void onLeftHiddenState(RecyclerView parent) {
            if (hiddenAccessibility != -1) {
                itemView.setImportantForAccessibility(hiddenAccessibility);
                hiddenAccessibility = -1;
            }
        }

        public boolean isTmpDetached() {
            return (flags & FLAG_TMP_DETACHED) != 0;
        }

        public boolean shouldIgnore() {
            return (flags & FLAG_IGNORE) != 0;
        }

        public void clearTmpDetachFlag() {
            flags &= ~FLAG_TMP_DETACHED;
        }

        public void addFlags(int added) {
            flags |= added;
        }
    }
}
