package com.zalredex.core.cmd.loader;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.loader.DataLoaderBiz;
import com.zalredex.util.Util;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DelDataLoaderCmd extends Params<Void> {
	
	public DelDataLoaderCmd(Map<String,Object> request2Map, User user) {
		super(request2Map, user);
	}
	
	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public Void execute(CommandContext commandContext) {
		// "uuid" holds one or more comma-separated loader ids, as for the export. The loaders are
		// only marked deleted.
		List<String> uuids = Util.splitString2List(getString("uuid"), ",").stream()
				.filter(Util::isNotEmpty).collect(Collectors.toList());
		if(!uuids.isEmpty()) {
			new DataLoaderBiz(user).del(uuids);
		}
		return null;
	}
}
