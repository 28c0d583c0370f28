// Stands in for the host platform (not part of the product): how it creates its services.
package com.engine.common.util;

import weaver.hrm.User;

/**
 * The stand-in services keep no user, so a service is a new instance of its class.
 */
public class ServiceUtil {

    public static <T> T getService(Class<T> serviceClass, User user) {
        try {
            return serviceClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + serviceClass.getName(), e);
        }
    }
}
