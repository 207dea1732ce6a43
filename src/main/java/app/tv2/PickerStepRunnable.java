/*
 * Replaces the SyncOffsets held in a SwitchableHolder's second field with a new one that differs
 * in a single field. Steps 0 and 1 change the subtitle offset, 2 and 3 the translation offset, 4
 * and 5 the auto-pause offset, with even steps passing -1 and odd steps 1 to SyncOffsets.step.
 */
package app.tv2;

import app.translate.holder.SwitchableHolder;
import sync.SyncOffsets;

/**
 * Steps one of the three values held by a {@link SwitchableHolder} down or up;
 * any other step resets all three to zero.
 */
public final class PickerStepRunnable implements Runnable {

    /**
     * Picks the field and direction once, at construction.
     */
    public final int step;
    public final SwitchableHolder target;

    public PickerStepRunnable(SwitchableHolder target, int step) {
        this.step = step;
        this.target = target;
    }

    @Override
    public void run() {
        switch (step) {
            case 0 -> {
                SwitchableHolder item = target;
                // Precondition for steps 0 to 5: second must hold a SyncOffsets, or the cast
                // throws ClassCastException; a null value fails on the field read.
                SyncOffsets state =(SyncOffsets) item.second;
                int year = SyncOffsets.step(state.subtitleOffsetMs, -1);
                // A new object is stored rather than the old one changed; the other two offsets
                // are copied unchanged.
                item.second = new SyncOffsets(year, state.translationOffsetMs, state.autoPauseOffsetMs);
            }
            case 1 -> {
                SwitchableHolder item = target;
                SyncOffsets state =(SyncOffsets) item.second;
                int year = SyncOffsets.step(state.subtitleOffsetMs, 1);
                item.second = new SyncOffsets(year, state.translationOffsetMs, state.autoPauseOffsetMs);
            }
            case 2 -> {
                SwitchableHolder item = target;
                SyncOffsets state =(SyncOffsets) item.second;
                int month = SyncOffsets.step(state.translationOffsetMs, -1);
                item.second = new SyncOffsets(state.subtitleOffsetMs, month, state.autoPauseOffsetMs);
            }
            case 3 -> {
                SwitchableHolder item = target;
                SyncOffsets state =(SyncOffsets) item.second;
                int month = SyncOffsets.step(state.translationOffsetMs, 1);
                item.second = new SyncOffsets(state.subtitleOffsetMs, month, state.autoPauseOffsetMs);
            }
            case 4 -> {
                SwitchableHolder item = target;
                SyncOffsets state =(SyncOffsets) item.second;
                int day = SyncOffsets.step(state.autoPauseOffsetMs, -1);
                item.second = new SyncOffsets(state.subtitleOffsetMs, state.translationOffsetMs, day);
            }
            case 5 -> {
                SwitchableHolder item = target;
                SyncOffsets state =(SyncOffsets) item.second;
                int day = SyncOffsets.step(state.autoPauseOffsetMs, 1);
                item.second = new SyncOffsets(state.subtitleOffsetMs, state.translationOffsetMs, day);
            }
            // Also taken by negative steps and steps above 5, e.g. 6 or -1; there is no cast here,
            // so it works whatever second held before.
            default -> target.second = new SyncOffsets(0, 0, 0);
        }
    }
}
