package com.zalredex.action;

import com.zalredex.bus.impl.User;

/**
 * 创建业务服务
 */
public class ServiceUtil {

    /**
     * A new instance from the class's no-argument constructor, acting for user, with its own
     * CommandExecutor.
     */
    public static <T extends Service> T getService(Class<T> clazz, User user) {
        T service;
        try {
            service = clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("cannot create " + clazz.getName(), e);
        }
        service.user = user;
        service.commandExecutor = new CommandExecutor();
        return service;
    }
}
