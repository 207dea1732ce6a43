// Stands in for a Guava AbstractFuture under its scrambled name: i completes it from a result.
package com.google.common.util.concurrent;

import result.FutureResult;

public class v_2 extends AbstractFuture<Object> implements f0_2 {
    public final boolean i(FutureResult result) {
        return result.failure != null ? setException(result.failure) : set(result.value);
    }
}
