// Stand-in for an androidx.fragment holder of pending entries (k0_2): n is the list of entries.
package androidx.fragment.app;

import java.util.ArrayList;

public class k0_2 {
    public final ArrayList<Object> n = new ArrayList<>();
}
