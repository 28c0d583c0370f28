/*
 * Wraps one promise; pop passes data of any type to that promise's setData.
 */
package com.zalredex.core.common;

/**
 * Sets the data of its promise.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class PromiseResolve {

    private Promise promise;

    public PromiseResolve(Promise promise) {
        this.promise = promise;
    }

    public void pop(Object data) {
        promise.setData(data);
    }
}
