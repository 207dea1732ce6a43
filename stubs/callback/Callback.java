// Stand-in for a library result-callback type that j_2 hands values to.
package callback;

public interface Callback {
}
