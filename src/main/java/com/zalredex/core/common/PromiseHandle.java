package com.zalredex.core.common;

/**
 * Maps a promise's data of type T to the data S of the next promise.
 */
@FunctionalInterface
public interface PromiseHandle<S, T> {
    S run(T data);
}
