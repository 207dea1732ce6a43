// Stand-in for an androidx.activity internal task (s_2): a(task) runs it.
package androidx.activity;

public abstract class s_2 implements Runnable {
    public static void a(s_2 task) {
        task.run();
    }
}
