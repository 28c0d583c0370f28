/*
 * Static helpers for services: getService reads an instance from ServiceCache by class, and concat
 * joins two object arrays.
 */
package com.zalredex.bus;

public interface Service {

    /**
     * Unchecked cast: a cached object of another type fails with ClassCastException where the
     * caller uses it.
     */
    static <T> T getService(Class<T> tClass) {
        return (T) ServiceCache.get(tClass);
    }

    /**
     * With before true, params go first: array [a,b] and params [x] give [x,a,b], while false
     * gives [a,b,x]. A null array throws NullPointerException.
     */
    static Object[] concat(Object[] array, boolean before, Object... params) {
        int length = array.length + params.length;
        Object[] result = new Object[length];
        int i = 0;
        if (before) {
            for (int j = 0; j < params.length; j++) {
                result[i] = params[j];
                i++;
            }
            for (int j = 0; j < array.length; j++) {
                result[i] = array[j];
                i++;
            }
        } else {
            for (int j = 0; j < array.length; j++) {
                result[i] = array[j];
                i++;
            }
            for (int j = 0; j < params.length; j++) {
                result[i] = params[j];
                i++;
            }
        }
        return result;
    }

    static Object[] insertBefore(Object[] array, Object... params) {
        return concat(array, true, params);
    }
}
