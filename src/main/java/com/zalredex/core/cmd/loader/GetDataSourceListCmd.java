/*
 * Returns the configured data sources as uuid/name pairs ordered by sortId, with an entry for the
 * local pool placed first.
 */
package com.zalredex.core.cmd.loader;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.consts.GCONST;
import com.zalredex.core.entity.LeftGroup;

import java.util.List;
import java.util.Map;

public class GetDataSourceListCmd extends Params<List<LeftGroup>> {
	
	public GetDataSourceListCmd(Map<String,Object> request2Map, User user) {
		super(request2Map, user);
	}
	
	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public List<LeftGroup> execute(CommandContext commandContext) {
		List<LeftGroup> list = DBUtil.queryForList("select pointId as uuid, dataSourceName as name from dataSourceSetting order by sortId asc ", LeftGroup.class); 
		
		LeftGroup local = new LeftGroup();
		local.setName("local");
		local.setUuid(GCONST.SYS_LOCAL_POOLNAME);
		// Inserting at index 0 keeps local at the top whatever the sortId order of the queried
		// rows. Its uuid is the pool name that GetModeInfoCmd compares against.
		list.add(0,local);
		
		return list;
	}
}
