/*
 * Serves two roles through untyped fields. As a track-info factory it forwards a
 * DefaultTrackSelector, its Parameters, the boolean and an int array to DefaultTrackSelector.a. As
 * a completion listener it reports either the error or a ReportFile to a ResultSink, optionally
 * after starting a UiTask on a new thread and waiting up to two seconds on a latch given to that
 * task.
 */
package androidx.media3.exoplayer.trackselection;

import androidx.media3.common.TrackGroup;

import callback.Listener;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import report.ReportExecutors;
import report.ReportFile;

import result.ResultSink;

import task.LatchTask;

import app.tv2.UiTask;

public final class d_2 implements DefaultTrackSelector.TrackInfo.Factory, Listener {
    public final Object target;

    public final Object listener;

    public final boolean waitForLatch;

    public final Object result;

    public d_2(
            Object target, Object listener, boolean waitForLatch, Object result) {
        this.target = target;
        this.listener = listener;
        this.waitForLatch = waitForLatch;
        this.result = result;
    }

    @Override
    public void onComplete(Exception error) {
        LatchTask target = (LatchTask) this.target;
        ResultSink listener = (ResultSink) this.listener;
        ReportFile result = (ReportFile) this.result;

        // An error returns at once, so setResult is never called and no UiTask thread is started.
        if (error != null) {
            listener.setError(error);
            return;
        }

        // The latch starts at count 1 and is handed to the UiTask. If it is not counted down in
        // time, await returns after the timeout and the loop still breaks, so setResult runs
        // whether or not the task finished.
        if (waitForLatch) {
            CountDownLatch countDownLatch = new CountDownLatch(1);
            new Thread(new UiTask(target, countDownLatch, 19)).start();

            TimeUnit unit = TimeUnit.SECONDS;
            ExecutorService executor = ReportExecutors.executor;
            // Waits up to two seconds, restoring the interrupt flag afterwards if interrupted.
            boolean interrupted = false;
            try {
                long durationNanos = unit.toNanos(2);
                long endNanos = System.nanoTime() + durationNanos;

                while (true) {
                    try {
                        countDownLatch.await(durationNanos, TimeUnit.NANOSECONDS);
                        break;
                    } catch (InterruptedException e) {
                        interrupted = true;
                        // After an interrupt, the remaining time is recomputed from the fixed
                        // deadline, so repeated interrupts do not stretch the wait past about two
                        // seconds. For example, an interrupt at 0.5 s leaves about 1.5 s for the
                        // next await.
                        durationNanos = endNanos - System.nanoTime();
                    }
                }
            } finally {
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        listener.setResult(result);
    }

    @Override
    public List create(int groupIndex, TrackGroup trackGroup, int[] trackSupport) {
        return DefaultTrackSelector.a(
                (DefaultTrackSelector) target,
                (DefaultTrackSelector.Parameters) listener,
                waitForLatch,
                (int[]) result,
                groupIndex,
                trackGroup,
                trackSupport);
    }
}
