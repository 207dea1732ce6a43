// Stands in for kotlinx.serialization.json's JSON lexer (scrambled name): q peeks the next token, m fails at the position.
package a8;

public abstract class g0_2 {
    public abstract int q();

    public abstract void m(String message);
}
