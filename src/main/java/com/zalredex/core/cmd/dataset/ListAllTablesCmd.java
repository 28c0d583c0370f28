/*
 * Returns the report data tables that DataSetBiz.listAllTables produces, with the biz built from
 * this command. The command itself adds no filtering, rights check or logging, and passes the list
 * through as is.
 */
package com.zalredex.core.cmd.dataset;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.dataset.DataSetBiz;
import com.zalredex.core.entity.ReportDataTable;

import java.util.List;
import java.util.Map;

public class ListAllTablesCmd extends Params<List<ReportDataTable>>{

	public ListAllTablesCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public List<ReportDataTable> execute(CommandContext commandContext) {
		DataSetBiz biz = new DataSetBiz(this);
		return biz.listAllTables();
	}

}
