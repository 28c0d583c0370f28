package com.zalredex.core.cmd.loader;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.loader.DataLoaderBiz;

import java.util.Map;

/**
 * Exports a loader through DataLoaderBiz using the request params. Failures are printed and
 * rethrown as unchecked exceptions; on success the command returns null.
 */
public class ExportLoaderCmd extends Params<String> {
	
	public ExportLoaderCmd(Map<String,Object> request2Map, User user) {
		super(request2Map, user);
	}
	
	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public String execute(CommandContext commandContext) {
		DataLoaderBiz biz = new DataLoaderBiz(user);
		try {
			biz.exportLoader(params, user);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return null;
	}
}
