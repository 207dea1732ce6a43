package app.tv2;

/**
 * Holds playback at the end of a cue: locks once a cue text that differs from the non-empty
 * closing one arrives while all three flags allow it. Once locked, later calls only update the
 * held cue text and position.
 */
public final class CaptionController {
    public String heldCueText;
    public long heldCuePositionMs;
    public boolean locked;

    /**
     * @return 3 when already locked, 2 when this call locked, 1 otherwise
     */
    public final int select(String closingText, String cueText, long positionMs, boolean autoPause,
            boolean playing, boolean seekPending) {
        // Once locked, an empty cue text replaces the held one only while none is held, and the
        // position changes only together with the text.
        if (locked) {
            if (!cueText.isEmpty() || this.heldCueText == null) {
                this.heldCueText = cueText;
                this.heldCuePositionMs = Math.max(0, positionMs);
            }
            return 3;
        }
        // Locking needs autoPause and playing set, seekPending clear, a non-empty closingText and
        // a different cueText. Neither string may be null.
        if (autoPause && playing && !seekPending && !closingText.isEmpty()
                && !cueText.equals(closingText)) {
            this.locked = true;
            this.heldCueText = cueText;
            this.heldCuePositionMs = Math.max(0, positionMs);
            return 2;
        }
        return 1;
    }
}
