/*
 * Decides whether a source change or seek should commit two boolean flags, and reports whether
 * they differ from their last committed values. detectSourceChange ignores an empty last key, the
 * same key moving 1500 ms or less, and a repeat of the pending key near its pending position;
 * other cases call commitStateChange, which copies the current flags into the last-state fields
 * and clears the pending key and position.
 */
package app.tv2;

public final class SourceChangeDetector {
    public boolean primaryState;
    public boolean secondaryState;
    public boolean lastPrimaryState;
    public boolean lastSecondaryState;
    public String pendingKey = "";
    public long pendingPositionMs = -1L;

    public SourceChangeDetector(boolean primary, boolean secondary) {
        this.primaryState = primary;
        this.secondaryState = secondary;
        this.lastPrimaryState = primary;
        this.lastSecondaryState = secondary;
    }

    /**
     * 判断源是否变化，并返回状态标志是否有变化。
     *
     * @return 状态标志自上次提交后是否发生变化
     */
    public final boolean detectSourceChange(String currentKey, String lastKey, long currentPosition, long lastPosition) {
        if (lastKey == null || lastKey.isEmpty()) {
            return false;
        }
        boolean sameSource = lastKey.equals(currentKey);
        if (sameSource) {
            // source 不变：仅在位置明显跳变（>1500ms）时才视为新操作
            boolean positionChanged = currentPosition >= 0L && lastPosition >= 0L
                    && Math.abs(currentPosition - lastPosition) > 1500L;
            // A negative position on either side counts as no move: 5000 to 6400 ms returns false,
            // 5000 to 6600 ms goes on.
            if (!positionChanged) {
                return false;
            }
        }
        // source 变化（或位置跳变）：检查是否同一 pending key 在同一位置重复触发
        boolean samePendingDuplicate = !pendingKey.isEmpty() && pendingKey.equals(lastKey);
        if (samePendingDuplicate) {
            // A negative pendingPositionMs or lastPosition counts as a match, so an unpositioned
            // pending key is always treated as a repeat.
            boolean samePendingPosition = pendingPositionMs < 0L || lastPosition < 0L
                    || Math.abs(pendingPositionMs - lastPosition) <= 1500L;
            if (samePendingPosition) {
                // 同一 key 同一位置的重复检测，忽略
                pendingKey = "";
                pendingPositionMs = -1L;
                return false;
            }
        }
        return commitStateChange();
    }

    public final boolean commitStateChange() {
        // Example: committed (true, false) and current (true, true) returns true; an immediate
        // second call returns false.
        boolean boolChanged = lastPrimaryState != primaryState || lastSecondaryState != secondaryState;
        lastPrimaryState = primaryState;
        lastSecondaryState = secondaryState;
        pendingKey = "";
        pendingPositionMs = -1L;
        return boolChanged;
    }
}
