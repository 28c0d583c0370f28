/*
 * Removes the edc_reportdsrighttable row whose uuid matches the request's uuid; an unknown uuid
 * deletes nothing, and the command returns null with no business log context.
 */
package com.zalredex.core.cmd.dataset;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;

import java.util.Map;

public class DoDeleteRightSqlCmd extends Params<Void> {
	public DoDeleteRightSqlCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public Void execute(CommandContext commandContext) {
		String uuid = this.getString("uuid");
		DBUtil.update("delete from edc_reportdsrighttable where uuid = ? ",uuid);
		return null;
	}
}
