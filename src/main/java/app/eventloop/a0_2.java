/*
 * Chooses once, during class initialization, the d0_2 kept in a: z_2.v unless the system property
 * parses as true, in which case p7.n_2.a is used when it is non-null.
 */
package app.eventloop;

public abstract class a0_2 {
    public static final d0_2 a;

    static {
        int ignored = p7.u_2.a;
        String property = null;
        try {
            // A SecurityException leaves property null, which selects z_2.v.
            property = System.getProperty("kotlinx.coroutines.main.delay");
        } catch (SecurityException e) {
        }
        d0_2 delay;
        // Unless the system property enables it, the default delay implementation is used
        if (property != null ? !Boolean.parseBoolean(property) : true) {
            delay = z_2.v;
        } else {
            r7.e_2 scheduler = g0_2.a;
            l7.d_2 candidate = p7.n_2.a;
            delay = candidate;
            l7.d_2 inner = candidate.q;
            if (delay == null) {
                delay = z_2.v;
            }
        }
        a = delay;
    }
}
