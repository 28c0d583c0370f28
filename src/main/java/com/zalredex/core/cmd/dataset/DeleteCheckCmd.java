/*
 * Answers whether a temporary table can be deleted by checking whether any edc_reportDsTable row
 * still references the given uuid as its tempTableId; the reply is a one-entry map whose flag is
 * true only when no such row is found.
 */
package com.zalredex.core.cmd.dataset;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;

import java.util.HashMap;
import java.util.Map;

public class DeleteCheckCmd extends Params<Map<String,Object>> {
	public DeleteCheckCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}
	@Override
	public BizLogContext getLogContext() {
		return null;
	}
	@Override
	public Map<String,Object> execute(CommandContext commandContext) {
		
		Map<String, Object> result = new HashMap<>(1);
		// Start with false, so the flag flips only when the lookup below comes back null.
		result.put("flag", false);
		
		String uuid = this.getString("uuid");
		Map map = DBUtil.queryForObject(" select tempTableId from edc_reportDsTable where tempTableId  = ?  ",Map.class,uuid);
		if(map == null) {
			result.put("flag", true);
		}
		
		return result;
	}
}
