// Stands in for ML Kit's log sender (logging is not rebuilt): the event is written to logcat, none is sent.
package runnables;

import android.util.Log;
import mlproto.EventName;

public final class SwitchableRunnable implements Runnable {
    public final int kind;
    public final Object logger;
    public final Object payload;
    public final EventName eventName;
    public final String version;
    public final boolean flag;

    public SwitchableRunnable(int kind, Object logger, Object payload, EventName eventName, String version, boolean flag) {
        this.kind = kind;
        this.logger = logger;
        this.payload = payload;
        this.eventName = eventName;
        this.version = version;
        this.flag = flag;
    }

    @Override
    public void run() {
        Log.d("MLKit", "Event " + this.eventName + " (version " + this.version + "): " + this.payload);
    }
}
