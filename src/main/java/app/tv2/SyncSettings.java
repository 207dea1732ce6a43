/*
 * Mutable subtitle and translation offsets plus a source key; toSnapshot returns a new instance
 * with the same three values.
 */
package app.tv2;

public final class SyncSettings {
    public int subtitleOffsetMs;
    public int translationOffsetMs;
    public String sourceKey;

    public SyncSettings toSnapshot() {
        SyncSettings snapshot = new SyncSettings();
        snapshot.subtitleOffsetMs = this.subtitleOffsetMs;
        snapshot.translationOffsetMs = this.translationOffsetMs;
        snapshot.sourceKey = this.sourceKey;
        return snapshot;
    }
}
