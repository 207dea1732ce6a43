// Stand-in for androidx.fragment's special-effects operation type (u0_2).
package androidx.fragment.app;

public class u0_2 {
}
