/*
 * Base for services, giving subclasses a user and a CommandExecutor field.
 */
package com.zalredex.action;

import com.zalredex.bus.impl.User;

public abstract class Service {
    protected User user;
    protected CommandExecutor commandExecutor;
}
