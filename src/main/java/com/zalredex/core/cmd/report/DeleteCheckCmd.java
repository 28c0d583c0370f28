/*
 * Reports whether the items named by the type and keys parameters are still in use, checking the
 * usage kinds fieldParam, board and report through DataSetTableBiz.checkDataSetUse, and returns
 * that result map unchanged. It is the same check DeleteForeverCmd runs, except that this one also
 * includes report.
 */
package com.zalredex.core.cmd.report;

import com.google.common.collect.Sets;
import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.dataset.DataSetTableBiz;

import java.util.Map;

public class DeleteCheckCmd extends Params<Map<String, Object>>{

	public DeleteCheckCmd(Map<String, Object> paramsMap, User user) {
		super(paramsMap, user);
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public Map<String, Object> execute(CommandContext commandContext) {
		return new DataSetTableBiz().checkDataSetUse(getString("type"), getString("keys"), Sets.newHashSet("fieldParam", "board","report"));
	}

}
