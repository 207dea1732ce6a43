// Stand-in for ML Kit's log-sending task (no logs are sent here): run hands the event to the logger's list.
package runnables;

import java.util.ArrayList;
import java.util.List;

import mlproto.EventName;

public final class SwitchableRunnable implements Runnable {
    public static final List<Object> sent = new ArrayList<>();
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
        synchronized (sent) {
            sent.add(payload);
        }
    }
}
