/*
 * Runs a command by calling its execute method with a fresh CommandContext.
 */
package com.zalredex.action;

/**
 * 命令执行器
 */
@SuppressWarnings("unchecked")
public class CommandExecutor {

    public <T> T execute(Params<T> params) {
        return params.execute(new CommandContext());
    }
}
