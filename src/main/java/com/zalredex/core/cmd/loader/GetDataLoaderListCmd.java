/*
 * Answers the data loader list. execute passes the request's searchValue and groupId unchanged to
 * a DataLoaderBiz made for the current user, which does all the filtering, and returns its list as
 * is.
 */
package com.zalredex.core.cmd.loader;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.loader.DataLoaderBiz;
import com.zalredex.core.entity.ReportDataLoader;

import java.util.List;
import java.util.Map;

public class GetDataLoaderListCmd extends Params<List<ReportDataLoader>> {
	
	public GetDataLoaderListCmd(Map<String,Object> request2Map, User user) {
		super(request2Map, user);
	}
	
	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public List<ReportDataLoader> execute(CommandContext commandContext) {
		// An empty groupId or "all" lists every group.
		return new DataLoaderBiz(user).list(getString("searchValue"), getString("groupId"));
	}
}
