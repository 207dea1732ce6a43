// Stands in for Guava ListenableFuture under its scrambled name: Guava's own.
package com.google.common.util.concurrent;

public interface f0_2 extends ListenableFuture<Object> {
}
