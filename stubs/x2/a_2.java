// Stands in for Play services Clock (scrambled name): only a type here.
package x2;

public interface a_2 {
}
