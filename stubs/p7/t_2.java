// Stands in for kotlinx.coroutines Symbol (scrambled name): a named marker value.
package p7;

public final class t_2 {
    public final String a;

    public t_2(String a) {
        this.a = a;
    }

    @Override
    public String toString() {
        return "<" + this.a + ">";
    }
}
