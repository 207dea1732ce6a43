/*
 * Single-method interface: e receives a long time value and an h task.
 */
package app.eventloop;

public interface d0_2 {
    void e(long timeMillis, h task);
}
