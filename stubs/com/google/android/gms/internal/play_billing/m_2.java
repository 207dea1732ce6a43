// Stand-in for the billing library's bundled ToStringHelper value holder: value a and the next holder b.
package com.google.android.gms.internal.play_billing;

public final class m_2 {
    public Object a;
    public m_2 b;
}
