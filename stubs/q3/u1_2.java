// Stands in for GMS measurement's component host interface (scrambled name): its clock, runtime, context, component and monitor.
package q3;

import android.content.Context;

public interface u1_2 {
    x2.a_2 e();

    t0 a();

    Context d();

    l1_2 b();

    y5.b_2 c();
}
