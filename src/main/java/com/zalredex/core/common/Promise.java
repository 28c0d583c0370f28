/*
 * Wraps a value produced by an action that runs synchronously in the constructor; then builds a
 * new promise whose value comes from a handle applied to this one's current data.
 */
package com.zalredex.core.common;

public class Promise<T> {

    private T data;

    private PromiseError error;

    /**
     * Field initializers run before the constructor body, so the action never receives a null
     * resolve or reject.
     */
    private PromiseResolve resolve  = new PromiseResolve(this);

    private PromiseReject reject   = new PromiseReject(this);

    public Promise(PromiseAction action) {
        action.run(resolve, reject);
    }

    public <S> Promise<S> then(PromiseHandle<S, T> handle) {
        Promise<S> promise = new Promise<>((resolve, reject) -> {
            S d =  handle.run(data);
            resolve.pop(d);
        });

        return promise;
    }

    public void setData(T data){
        this.data = data;
    }

    public void setError(PromiseError error){
        this.error = error;
    }

}
