/*
 * A w0_2 whose w returns false for any cause.
 */
package app.eventloop;

public final class j1_2 extends w0_2 {
    @Override
    public final boolean w(Throwable cause) {
        return false;
    }
}
