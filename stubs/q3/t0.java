// Stands in for a GMS measurement component type (scrambled name): only a type here.
package q3;

public abstract class t0 {
}
