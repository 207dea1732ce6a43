/*
 * Runs the owned catalog's filter each time a watched text box has been edited, casting its target
 * to the catalog activity.
 */
package text;

import android.text.Editable;
import android.text.TextWatcher;

import com.zenritor.tv.TvOwnedCatalogActivity;

/**
 * Kind 1: the owned catalog's search box; every edit filters the catalog again.
 */
public final class TextChangeWatcher implements TextWatcher {
    public final Object target;
    public final int kind;

    public TextChangeWatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /**
     * Nothing happens before or during a change; filtering waits for afterTextChanged so it reads
     * the box's finished text.
     */
    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        ((TvOwnedCatalogActivity) target).applyFilter();
    }
}
