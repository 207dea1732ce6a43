package app.tv2;

/**
 * Locks onto a caption language once a non-empty language that differs from the
 * current one arrives while all three flags allow it. Once locked, later calls only
 * update the stored language and delay.
 */
public final class CaptionController {
    public String language;
    public long delayMs;
    public boolean locked;

    /**
     * @return 3 when already locked, 2 when this call locked, 1 otherwise
     */
    public final int select(String currentLanguage, String language, long delayMs, boolean approving,
            boolean strict, boolean resolved) {
        // Once locked, an empty language replaces the stored one only while none is stored, and
        // the delay changes only together with the language.
        if (locked) {
            if (!language.isEmpty() || this.language == null) {
                this.language = language;
                this.delayMs = Math.max(0, delayMs);
            }
            return 3;
        }
        // Locking needs approving and strict set, resolved clear, a non-empty currentLanguage and
        // a different language. Neither string may be null.
        if (approving && strict && !resolved && !currentLanguage.isEmpty()
                && !language.equals(currentLanguage)) {
            this.locked = true;
            this.language = language;
            this.delayMs = Math.max(0, delayMs);
            return 2;
        }
        return 1;
    }
}
