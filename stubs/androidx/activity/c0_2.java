// Stand-in for an androidx.activity observer of the activity (c0_2): a(host) is its call on the main thread.
package androidx.activity;

public interface c0_2 {
    void a(ComponentActivity host);
}
