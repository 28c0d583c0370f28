/*
 * Answers the columns of one table in an external source. execute reads dataSource and dataTable
 * from the request, asks a new BaseSqlConnect for that source to list the table's fields, and
 * passes the result on unchanged.
 */
package com.zalredex.core.cmd.loader;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.connect.engine.impl.BaseSqlConnect;
import com.zalredex.core.entity.ReportDataTableField;

import java.util.List;
import java.util.Map;

public class GetAllFieldsCmd extends Params<List<ReportDataTableField>> {
	
	public GetAllFieldsCmd(Map<String,Object> request2Map, User user) {
		super(request2Map, user);
	}
	
	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public List<ReportDataTableField> execute(CommandContext commandContext) {
		// The columns of one table of the data source, as GetAllTablesCmd lists the tables.
		return new BaseSqlConnect(getString("dataSource")).getFields(getString("dataTable"));
	}
}
