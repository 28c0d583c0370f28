package com.zalredex.core.common;

/**
 * The work of a Promise, run at once with its resolve and reject.
 */
@FunctionalInterface
public interface PromiseAction {
    void run(PromiseResolve resolve, PromiseReject reject);
}
