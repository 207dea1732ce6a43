// Stands in for kotlin Unit (scrambled name): a holds the stdlib's Unit.
package n6;

public final class u_2 {
    public static final kotlin.Unit a = kotlin.Unit.INSTANCE;
}
