/*
 * Lists the tables of the data source named by the dataSource param and adjusts each table's
 * naming before returning the same list. Long names that carry a 33-character prefix are
 * shortened; every other table gets a display name from ReportUtil.
 */
package com.zalredex.core.cmd.loader;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.connect.engine.impl.BaseSqlConnect;
import com.zalredex.core.entity.ReportDataTable;
import com.zalredex.core.util.ReportUtil;

import java.util.List;
import java.util.Map;

public class GetAllTablesCmd extends Params<List<ReportDataTable>> {
	
	public GetAllTablesCmd(Map<String,Object> request2Map, User user) {
		super(request2Map, user);
	}
	
	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public List<ReportDataTable> execute(CommandContext commandContext) {
		List<ReportDataTable> tables = new BaseSqlConnect(getString("dataSource")).listTable(user);
		tables.forEach(table -> {
			String tableName = table.getTableName();
			
			// A name is trimmed only if it is longer than 33 characters and has '_' at index 32.
			// The first 33 characters are dropped, so a 32-character prefix plus '_' plus orders
			// becomes orders, and setName is not called on this branch.
			if(tableName.length() > 33 && tableName.charAt(32) == '_') {
				tableName = tableName.substring(33);
				table.setTableName(tableName);
			}else{
				table.setName(ReportUtil.getTableName(table.getTableName()));
			}
		});
		return tables;
	}
}
