/*
 * Fetches the permission SQL for a mode form: formId and modeId default to -1 when absent, are
 * passed with the current user's id to ModeUtil.getModeRightSql, and the text comes back under the
 * single key rightSql.
 */
package com.zalredex.core.cmd.dataset;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.ModeUtil;

import java.util.HashMap;
import java.util.Map;

public class GetModeRightSqlCmd extends Params<Map<String,Object>> {
	public GetModeRightSqlCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}
	@Override
	public BizLogContext getLogContext() {
		return null;
	}
	@Override
	public Map<String,Object> execute(CommandContext commandContext) {
		int formId = this.getInt("formId", -1);
		int modeId = this.getInt("modeId", -1);
		Map<String, Object> result = new HashMap<>();
		String rightSql = ModeUtil.getModeRightSql(formId, modeId, user.getUID());
		result.put("rightSql", rightSql);
		return result;
	}
}
