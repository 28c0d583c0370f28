/*
 * Removes the edc_reportDsTempTable row matching the request's uuid and returns nothing;
 * DeleteCheckCmd's flag reports whether edc_reportDsTable still references that same uuid.
 */
package com.zalredex.core.cmd.dataset;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;

import java.util.Map;

public class DoDeleteCmd extends Params<Void> {
	public DoDeleteCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public Void execute(CommandContext commandContext) {
		String uuid = this.getString("uuid");
		DBUtil.update("delete from edc_reportDsTempTable where uuid = ? ",uuid);
		return null;
	}
}
