// Stands in for kotlinx.coroutines JobSupport.Finishing (scrambled name): m is the finishing job's list.
package app.eventloop;

public final class b1_2 {
    public final d1_2 m;

    public b1_2(d1_2 m) {
        this.m = m;
    }
}
