// Stand-in for androidx.activity's task f_2: hands the activity to its observer when run.
package androidx.activity;

public final class f_2 implements Runnable {
    private final c0_2 owner;
    private final ComponentActivity host;

    public f_2(c0_2 owner, ComponentActivity host) {
        this.owner = owner;
        this.host = host;
    }

    @Override
    public void run() {
        owner.a(host);
    }
}
