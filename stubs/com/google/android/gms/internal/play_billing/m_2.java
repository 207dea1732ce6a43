// Stands in for a Guava ToStringHelper value holder copied into Play billing (scrambled name): value a, next b.
package com.google.android.gms.internal.play_billing;

public final class m_2 {
    public Object a;
    public m_2 b;
}
