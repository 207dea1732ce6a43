/*
 * Holds two texts, each with a flag that is true only when that text was requested and has
 * non-whitespace content; EMPTY has both flags off.
 */
package app.tv2;

public final class FlaggedTextPair {
    public static final FlaggedTextPair EMPTY = new FlaggedTextPair(false, "", false, "");
    public final boolean primaryActive;
    public final String primaryText;
    public final boolean secondaryActive;
    public final String secondaryText;

    public FlaggedTextPair(boolean primaryRequested, String primaryText, boolean secondaryRequested, String secondaryText) {
        this.primaryText = primaryText;
        // For example, requested with "  " gives false; a null text throws NullPointerException.
        this.primaryActive = primaryRequested && !primaryText.trim().isEmpty();
        this.secondaryText = secondaryText;
        this.secondaryActive = secondaryRequested && !secondaryText.trim().isEmpty();
    }
}
