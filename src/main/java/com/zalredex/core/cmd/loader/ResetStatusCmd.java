/*
 * Resets the run status of one data loader: execute hands the uuid fixed at construction to
 * DataLoaderBiz.resetStatus for the current user and answers nothing.
 */
package com.zalredex.core.cmd.loader;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.loader.DataLoaderBiz;

import java.util.Map;

public class ResetStatusCmd extends Params<Void> {
	/**
	 * Set only by the constructor, so a null uuid passed there reaches resetStatus as null.
	 */
	private String uuid;
	
	/**
	 * The uuid comes in as its own argument, not from the request map.
	 */
	public ResetStatusCmd(Map<String,Object> request2Map, User user, String uuid) {
		super(request2Map, user);
		this.uuid = uuid;
	}
	
	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public Void execute(CommandContext commandContext) {
		new DataLoaderBiz(user).resetStatus(uuid);
		return null;
	}
}
