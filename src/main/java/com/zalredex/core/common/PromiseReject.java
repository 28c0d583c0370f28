package com.zalredex.core.common;

/**
 * The reject side of a promise.
 */
@SuppressWarnings("rawtypes")
public class PromiseReject {

    private Promise promise;

    public PromiseReject(Promise promise) {
        this.promise = promise;
    }
}
