// Stands in for a GMS measurement monitor type (scrambled name): only a type here.
package y5;

public abstract class b_2 {
}
