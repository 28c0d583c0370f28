/*
 * Loads one data loader by the uuid passed to the constructor and, when the request asks for it,
 * attaches the list of data set groups to the result.
 */
package com.zalredex.core.cmd.loader;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.dataset.DataSetGroupBiz;
import com.zalredex.core.biz.loader.DataLoaderBiz;
import com.zalredex.core.entity.ReportDataLoaderWithGroupList;

import java.util.Map;

public class GetDataLoaderCmd extends Params<ReportDataLoaderWithGroupList> {
	private boolean hasGroupList;
	private String uuid;
	
	public GetDataLoaderCmd(Map<String,Object> request2Map, User user, String uuid) {
		super(request2Map, user);
		
		this.uuid = uuid;
		
		// Only the exact string "true" enables the group list; any other value, or no value,
		// leaves it off.
		hasGroupList = "true".equals(getString("groupList"));
	}
	
	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public ReportDataLoaderWithGroupList execute(CommandContext commandContext) {
		ReportDataLoaderWithGroupList loader = new DataLoaderBiz(user).get(uuid);
		
		// When no loader is found, null is returned and the group lookup is skipped.
		if(loader!=null && hasGroupList) {
			loader.setGroupList(new DataSetGroupBiz(user).listGroup());
		}
		
		return loader;
	}
}
