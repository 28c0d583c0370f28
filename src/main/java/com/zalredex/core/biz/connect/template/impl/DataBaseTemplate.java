/*
 * Treats the data set's connect template id as a data source name and reads tables and fields
 * straight from it. init leaves the data set with an empty table list, and checkNoright applies no
 * check. Each listing method opens a new BaseSqlConnect on that name, while getName, getHostName
 * and getImage derive a label, host and icon from it.
 */
package com.zalredex.core.biz.connect.template.impl;

import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.bus.util.GCONSTUtil;
import com.zalredex.consts.GCONST;
import com.zalredex.core.biz.connect.engine.Connect;
import com.zalredex.core.biz.connect.engine.impl.BaseSqlConnect;
import com.zalredex.core.biz.connect.template.Template;
import com.zalredex.core.entity.ReportDataSet;
import com.zalredex.core.entity.ReportDataTable;
import com.zalredex.core.entity.ReportDataTableField;
import com.zalredex.core.entity.WorkflowBillfield;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.report.entity.EdcDataSourceField;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DataBaseTemplate implements Template {
	private User user;
	private ReportDataSet dataSet;

	public DataBaseTemplate(ReportDataSet dataSet, User user) {
		this.dataSet = dataSet;
		this.user = user;
	}

	@Override
	public String init() {
		dataSet.setTables(new ArrayList<>());
		return null;
	}

	@Override
	public String checkNoright() {
		return null;
	}

	@Override
	public List<ReportDataTable> getTables() {
		List<ReportDataTable> tables = new BaseSqlConnect(dataSet.getConnectTemplateId()).listTable(user);
		List<ReportDataTable> ntables = new ArrayList<ReportDataTable>();
		tables.forEach(table -> {
			String tableName = table.getTableName();
			// A name longer than 33 characters with '_' at index 32 loses its first 33 characters;
			// for example a 32-character prefix plus "_orders" (39 characters) becomes "orders",
			// and its display name is left as it was. Other names keep their table name and get a
			// display name from ReportUtil.getTableName.
			if (tableName.length() > 33 && tableName.charAt(32) == '_') {
				tableName = tableName.substring(33);
				table.setTableName(tableName);
			} else {
				table.setName(ReportUtil.getTableName(table.getTableName()));
			}
		});
		// Returns the listed tables, changed in place.
		return tables;
	}

	@Override
	public List<ReportDataTableField> getTableFields(String source) {
		return new BaseSqlConnect(dataSet.getConnectTemplateId()).getFields(source);
	}

	@Override
	public List<WorkflowBillfield> getBillField(String tableName) {
		return new BaseSqlConnect(dataSet.getConnectTemplateId()).getBillField(tableName);
	}

	@Override
	public List<EdcDataSourceField> listFieldandName(String tableName) {
		return new BaseSqlConnect(dataSet.getConnectTemplateId()).listFieldandName(tableName);
	}

	@Override
	public String getName(String templateid) {
		// The local pool is shown as "local"; any other source shows its own name after the fixed
		// label.
		return CommonUtil.getHtmlLabelName(127575, Util.getIntValue(CommonUtil.getLanguage())) + "" + (GCONST.SYS_LOCAL_POOLNAME.equals(dataSet.getConnectTemplateId()) ? "local" : dataSet.getConnectTemplateId());
	}

	@Override
	public String getHostName() {
		return Connect.getHostName(dataSet.getConnectTemplateId());
	}

	@Override
	public String getImage() {
		String type = Connect.getDBType(dataSet.getConnectTemplateId());
		// Tests the database type for "sqlserver", then "oracle", then "mysql" as case-sensitive
		// substrings; the first match picks the icon path under the context path, and no match
		// gives an empty string.
		return type.indexOf("sqlserver") > -1 ? GCONSTUtil.getContextPath() + "/edc/imgs/sqlserver.png"
				: type.indexOf("oracle") > -1 ? GCONSTUtil.getContextPath() + "/edc/imgs/oracle.png"
						: type.indexOf("mysql") > -1 ? GCONSTUtil.getContextPath() + "/edc/imgs/mysql.png" : "";
	}
}
