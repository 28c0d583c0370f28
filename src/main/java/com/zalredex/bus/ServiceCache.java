/*
 * Process-wide registry that maps full class names to service instances. reg fills it and get
 * reads it, trying to load an implementation first.
 */
package com.zalredex.bus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceCache {

    private static Map<String, Object> cache = Collections.synchronizedMap(new HashMap<>());

    private static Logger logger = LoggerFactory.getLogger(ServiceCache.class);

    public static Object get(Class instance) {
        load(instance);
        return cache.get(instance.getName());
    }

    public static void reg(String aClass, Object o) {
        cache.put(aClass, o);
    }

    public static void load(Class clazz) {
        // On a miss, it initializes the class with the same simple name in com.api.wbi.bus.impl,
        // which runs any static initializer. A missing class is only logged, and get then returns
        // null unless the name was registered.
        if (!cache.containsKey(clazz.getName())) {
            try {
                Class.forName("com.api.wbi.bus.impl." + clazz.getSimpleName());
            } catch (ClassNotFoundException e) {
                logger.error(e.getMessage());
            }
        }
    }
}
