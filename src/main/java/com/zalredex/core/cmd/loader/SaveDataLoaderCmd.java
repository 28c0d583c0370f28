/*
 * Saves a data loader's uuid and name into the group given in the request params.
 */
package com.zalredex.core.cmd.loader;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.loader.DataLoaderBiz;

import java.util.Map;

public class SaveDataLoaderCmd extends Params<Void> {
	
	public SaveDataLoaderCmd(Map<String,Object> request2Map, User user) {
		super(request2Map, user);
	}
	
	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public Void execute(CommandContext commandContext) {
		String uuid = getString("uuid");
		String name = getString("name");
		
		String groupId = getString("groupId");
		
		// An empty groupId or the "all" pseudo-group is stored as "default", so a loader is never
		// saved under either of those values.
		if(groupId.isEmpty() || groupId.equals("all")) {
			groupId = "default";
		}
		new DataLoaderBiz(user).save(uuid, name, groupId);
		return null;
	}
}
