package tvsupport;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zenritor.tv.TvOwnedCatalogActivity;
import com.zenritor.tv.TvWebVideoActivity;

/**
 * The keyboard's action key in a text box. Kind 0: the owned catalog's search filters and moves to
 * the grid. Kind 2: the web video address box opens the typed address.
 */
public final class UrlEditorActionListener implements TextView.OnEditorActionListener {
    public final Activity activity;
    public final int kind;

    public UrlEditorActionListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (kind == 0) {
            TvOwnedCatalogActivity catalog = (TvOwnedCatalogActivity) activity;
            catalog.applyFilter();
            catalog.catalogGrid.requestFocus();
        } else {
            ((TvWebVideoActivity) activity).loadUrlFromInput();
        }
        return true;
    }
}
