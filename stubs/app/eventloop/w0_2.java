// Stands in for kotlinx.coroutines JobImpl (scrambled name): a plain active job.
package app.eventloop;

public class w0_2 extends c1_2 {
    public w0_2() {
        super(true);
    }
}
