/*
 * Lists every data set belonging to any connection linked to a report. Each row joins its
 * connection with the data set, so it carries the connection's template, template id and name next
 * to the set's own uuid, name, creator and creation time. Each set then gets its creator's last
 * name and the display name of its connection's template.
 */
package com.zalredex.core.cmd.report;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.ComInfoUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.connect.template.Template;
import com.zalredex.core.entity.ReportDataSet;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class GetDataSetByReportIdCmd extends Params<List<ReportDataSet>>{

	public GetDataSetByReportIdCmd(Map<String, Object> paramsMap, User user) {
		super(paramsMap, user);
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public List<ReportDataSet> execute(CommandContext commandContext) {
		// The parameter is read as "reportId" with a capital I, while GetDataConnectCmd reads
		// "reportid".
		String reportId = getString("reportId");
		// The query has no order by, so row order is whatever the database returns.
		return DBUtil.queryForList("select t2.uuid, t1.template as connectTemplate, t1.templateid as connectTemplateId, "
				+ "t1.name as connectName, t2.name, t2.creator, t2.createTime  from edc_reportDataConnect t1, edc_reportDataSet t2 "
				+ "where t1.uuid = t2.connectId and t1.uuid in (select connectId from edc_reportConnectId where reportId = ?)",
				ReportDataSet.class, reportId).stream().map( dataSet-> {
					dataSet.setCreatorName(ComInfoUtil.getResourceLastName("" + dataSet.getCreator()));
					// The data set row itself is passed to Template.getInstance, since it already
					// holds the connection's template fields selected above.
					dataSet.setConnectTemplateName(Template.getInstance(dataSet, user).getName(dataSet.getConnectTemplateId()));
					return dataSet;
				}).collect(Collectors.toList());
	}

}
