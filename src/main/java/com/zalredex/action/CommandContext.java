/*
 * Empty context object that CommandExecutor creates for each Params.execute call.
 */
package com.zalredex.action;

public class CommandContext {
}
