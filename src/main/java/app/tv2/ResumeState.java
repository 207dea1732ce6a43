package app.tv2;

/**
 * A resume point waiting for its media: the title it was saved under and the position (ms) to
 * start from when media with that title opens.
 */
public final class ResumeState {
    public final String key;
    public final long startMs;

    public ResumeState(String key, long startMs) {
        this.key = key;
        this.startMs = startMs;
    }
}
