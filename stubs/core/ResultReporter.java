// Stand-in for a library result callback that j_2 hands an error or a value: report(error, value), one of them null.
package core;

public interface ResultReporter {
    void report(String error, Object value);
}
