// Stands in for GMS measurement's runtime (scrambled name): s is its component; l checks one was created.
package q3;

public class o1_2 {
    public l1_2 s;

    public static void l(l1_2 component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }
}
