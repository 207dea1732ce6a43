/*
 * Restyles a row as focus enters or leaves it. The focused view goes fully opaque, its indicator
 * becomes visible and its label takes the bright primary colour, and all of these revert when
 * focus is lost. When highlightAlternate is set, altLabel gets the opposite colour pair, so the
 * two labels swap colours on each focus change.
 */
package app.tv2;

import android.view.View;
import android.widget.TextView;

import com.zenritor.R;
import com.zenritor.tv.TvPlayerActivity;

/** Highlights a row and its indicator while it has focus. */
public final class FocusColorListener implements View.OnFocusChangeListener {
    public final TvPlayerActivity activity;
    public final View indicator;
    public final TextView label;
    public final boolean highlightAlternate;
    public final TextView altLabel;
    public FocusColorListener(TvPlayerActivity activity,
                                  View indicator, TextView label,
                                  boolean highlightAlternate, TextView altLabel) {
        this.activity = activity;
        this.indicator = indicator;
        this.label = label;
        this.highlightAlternate = highlightAlternate;
        this.altLabel = altLabel;
    }

    @Override public final void onFocusChange(
            View view, boolean hasFocus) {
        // Unfocused rows stay visible at 0.76 alpha. INVISIBLE on the indicator keeps its layout
        // space, so the row does not shift when focus moves.
        view.setAlpha(hasFocus ? 1f
                : 0.76f);
        indicator.setVisibility(hasFocus
                ? View.VISIBLE
                : View.INVISIBLE);
        label.setTextColor(activity.getColor(hasFocus
                ? R.color.tv_primary_bright
                : R.color.tv_text));
        if (highlightAlternate) {
            altLabel.setTextColor(activity.getColor(hasFocus
                    ? R.color.tv_text
                    : R.color.tv_primary_bright));
        }
    }
}
