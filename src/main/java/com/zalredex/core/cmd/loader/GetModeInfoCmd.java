/*
 * Lists the modes, as id and name, whose form is bound to a given table. This is done only for the
 * local pool; any other data source yields an empty list.
 */
package com.zalredex.core.cmd.loader;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.consts.GCONST;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetModeInfoCmd extends Params<List<Map>> {
	
	public GetModeInfoCmd(Map<String,Object> request2Map, User user) {
		super(request2Map, user);
	}
	
	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public List<Map> execute(CommandContext commandContext) {
		if(!GCONST.SYS_LOCAL_POOLNAME.equals(getString("dataSource"))) {
			return new ArrayList<>();
		}else {
			// Both sides of the comparison are lowercased, so ORDERS and orders match the same
			// workflow_bill row.
			return DBUtil.queryForList("select t1.id, t1.modeName name from modeInfo t1, workflow_bill t2  where t1.formid = t2.id and lower(t2.tableName) = ? ", Map.class, getString("dataTable").toLowerCase()); 
		}
	}
}
