/*
 * Callback that maps an input, such as the current user, to a result.
 */
package com.zalredex.action;

@FunctionalInterface
public interface ActionSupplier<F, T> {

    T get(F f);

}
