package com.zalredex.core.cmd.loader;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.loader.DataLoaderRunnerThread;

import java.util.Map;

public class RunDataLoaderCmd extends Params<Map<String,String>> {
	private String uuid;
	
	/**
	 * The uuid comes in as its own argument, not from the request map.
	 */
	public RunDataLoaderCmd(Map<String,Object> request2Map, User user, String uuid) {
		super(request2Map, user);
		this.uuid = uuid;
	}
	
	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public Map<String, String> execute(CommandContext commandContext) {
		// Runs the whole loader before answering. The answer maps each node id to the row count it
		// received, e.g. "size:10;". getRunStatus reads "finish" once this returns.
		DataLoaderRunnerThread runner = new DataLoaderRunnerThread();
		runner.run(uuid, user);
		return runner.getMessage();
	}
}
