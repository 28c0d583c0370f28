/*
 * Looks up a data connection by the connectId parameter and returns the table list its Template
 * reports, or a new empty list when no connection is found.
 */
package com.zalredex.core.cmd.report;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.connect.template.Template;
import com.zalredex.core.entity.ReportDataConnect;
import com.zalredex.core.entity.ReportDataTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetDataTablesCmd extends Params<List<ReportDataTable> >{

	public GetDataTablesCmd(Map<String, Object> paramsMap, User user) {
		super(paramsMap, user);
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public List<ReportDataTable> execute(CommandContext commandContext) {
		String connectId = getString("connectId");
		// Only name, template (as templateStr) and templateid are selected; these feed toDataSet,
		// whose result goes with the current user to Template.getInstance.
		ReportDataConnect connect = DBUtil.queryForObject("select name, template as templateStr, templateid from edc_reportDataConnect where uuid = ? ",
				ReportDataConnect.class, connectId);
		// A null lookup result gives an empty list, so callers receive a list rather than null.
		if(connect != null)
			return Template.getInstance(connect.toDataSet(), user).getTables();
		return new ArrayList<>();
	}

}
