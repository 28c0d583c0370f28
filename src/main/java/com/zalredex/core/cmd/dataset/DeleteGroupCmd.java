/*
 * Deletes a data set group: execute takes groupid from the request, hands it with the current user
 * to DataSetGroupBiz, and returns that biz's result map unchanged.
 */
package com.zalredex.core.cmd.dataset;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.dataset.DataSetGroupBiz;

import java.util.Map;

public class DeleteGroupCmd extends Params<Map> {
	public DeleteGroupCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public Map execute(CommandContext commandContext) {
		String groupid = this.getString("groupid");
		return new DataSetGroupBiz(user).deleteGroup(groupid);
	}

}
