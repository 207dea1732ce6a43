// Stand-in for androidx.lifecycle's ViewModelProvider.Factory (q0_2): f creates with extras, b with the class only.
package androidx.lifecycle;

import shared.ExtrasMap;

public interface q0_2 {
    n0_2 f(Class<?> modelClass, ExtrasMap extras);

    n0_2 b(Class<?> modelClass);
}
