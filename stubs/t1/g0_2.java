// Stands in for kotlinx.serialization.json JsonTreeReader (scrambled name): lexer c; f reads a value, a an object, e an array.
package t1;

public abstract class g0_2 {
    public final Object c;

    protected g0_2(Object c) {
        this.c = c;
    }

    public abstract Object f(boolean isString);

    public abstract Object a(n6.b_2 scope);

    public abstract Object e();
}
