// Stands in for kotlin DeepRecursiveScope (scrambled name): only a type here.
package n6;

public abstract class b_2 {
}
