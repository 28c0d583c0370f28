/*
 * Lists the data connections linked to a report through edc_reportConnectId, oldest first by
 * createTime. Each connection is filled in with its creator's last name and the display name its
 * template gives for templateid.
 */
package com.zalredex.core.cmd.report;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.ComInfoUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.connect.template.Template;
import com.zalredex.core.entity.ReportDataConnect;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class GetDataConnectCmd extends Params<List<ReportDataConnect>>{

	public GetDataConnectCmd(Map<String, Object> paramsMap, User user) {
		super(paramsMap, user);
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public List<ReportDataConnect> execute(CommandContext commandContext) {
		String reportid = getString("reportid");
		// The template column is read as templateStr, the property name ReportDataConnect is
		// mapped by; the report id is taken from the parameter "reportid".
		return DBUtil.queryForList(" select uuid, name, creator, createTime, template as templateStr, templateid from edc_reportDataConnect "
				+ "where uuid in (select connectid from edc_reportConnectId where reportid = ? ) order by createTime ", ReportDataConnect.class, reportid)
				.stream().map( dataSet-> {
					// Concatenating with "" turns the creator value into a String, and a null
					// creator becomes the text "null".
					dataSet.setCreatorName(ComInfoUtil.getResourceLastName("" + dataSet.getCreator()));
					// A Template is built per row from the connection converted with toDataSet and
					// the current user, then asked for the name of that row's templateid.
					dataSet.setTemplateName(Template.getInstance(dataSet.toDataSet(), user).getName(dataSet.getTemplateid()));
					return dataSet;
				}).collect(Collectors.toList());
	}

}
