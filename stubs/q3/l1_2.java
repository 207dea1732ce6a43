// Stands in for a GMS measurement component (scrambled name): i releases it.
package q3;

public class l1_2 {
    public boolean released;

    public void i() {
        this.released = true;
    }
}
