/*
 * Builds a report data set source from a form row in workflow_bill, mapping virtual forms to their
 * real table and data source. init and checkNoright each look up the form by the data set's
 * connect template id. init replaces the data set's tables with one inner-joined entry for the
 * form's table, and checkNoright tests that same table name against the user's no-right list. The
 * listing methods read from the virtual form's data source when the form is virtual, otherwise
 * from the local pool or from an EdcAppsTemplate that has no data set.
 */
package com.zalredex.core.biz.connect.template.impl;

import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.ComInfoUtil;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.bus.util.ModeUtil;
import com.zalredex.consts.GCONST;
import com.zalredex.core.biz.connect.engine.impl.BaseSqlConnect;
import com.zalredex.core.biz.connect.template.Template;
import com.zalredex.core.consts.DataSetTableJoinType;
import com.zalredex.core.entity.ReportDataSet;
import com.zalredex.core.entity.ReportDataSetTable;
import com.zalredex.core.entity.ReportDataTable;
import com.zalredex.core.entity.ReportDataTableField;
import com.zalredex.core.entity.WorkflowBillfield;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.core.util.SourceRightsUtil;
import com.zalredex.report.entity.EdcDataSourceField;
import com.zalredex.report.entity.Form;
import com.zalredex.report.entity.FormField;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CubeFormTemplate implements Template {
	private User user;
	private ReportDataSet dataSet;
	/**
	 * Position counter whose value, as a string, goes into each ReportDataSetTable; init resets it
	 * to 1, so the first table gets "1" and the counter is left at 2.
	 */
	private int index;
	private EdcAppsTemplate tempTemplate;
	private String name;

	public CubeFormTemplate(ReportDataSet dataSet, User user) {
		this.dataSet = dataSet;
		this.user = user;
		// Built with a null data set and used only for the non-virtual branch of getTableFields.
		tempTemplate = new EdcAppsTemplate(null, user);
	}

	@Override
	public String init() {
		// When no form matches the connect template id, init returns early and the data set's
		// tables stay as they were.
		Form form = DBUtil.queryForObject(" select id, tableName, nameLabel from workflow_bill where id = ? ", Form.class, dataSet.getConnectTemplateId());
		if (form == null) {
			return null;
		}

		List<ReportDataSetTable> tables = new ArrayList<ReportDataSetTable>();
		index = 1;
		name = CommonUtil.getHtmlLabelName(form.getNameLabel(), user.getLanguage());

		boolean isVirtual = ModeUtil.isVirtualForm(form.getId().intValue());
		// Virtual forms are stored under the name ModeUtil.getRealFromName gives for their table
		// name; the entry uses the form's label in the user's language as its display name, with
		// the INNER join type and an empty list.
		ReportDataSetTable table = new ReportDataSetTable(isVirtual ? ModeUtil.getRealFromName(form.getTableName()) : form.getTableName(), name, DataSetTableJoinType.INNER, new ArrayList<>(),
				"0", (index++ + ""), 0);

		tables.add(table);
		// Replaces any tables the data set already held with this single-entry list.
		dataSet.setTables(tables);

		return null;
	}

	@Override
	public String checkNoright() {
		Form form = DBUtil.queryForObject(" select id, tableName, nameLabel from workflow_bill where id = ? ", Form.class, dataSet.getConnectTemplateId());
		if (form == null) {
			return null;
		}

		// Resolves the name the same way init does, so the check sees the table name that init
		// would store.
		String tablename = ModeUtil.isVirtualForm(form.getId().intValue()) ? ModeUtil.getRealFromName(form.getTableName()) : form.getTableName();
		List<String> norightTables = SourceRightsUtil.getNorightSources(user, "dataset");
		// The table name is lower-cased and a null name becomes an empty string, so only
		// lower-case no-right entries can match; on a match an error message naming the table is
		// returned instead of null.
		if (norightTables.contains(Util.null2String(tablename).toLowerCase())) {
			return "新建失败：对象名'" + tablename + "'无权限访问";
		}

		return null;
	}

	@Override
	public List<ReportDataTable> getTables() {
		// Starts from the local pool and switches to the virtual form's "vdatasource" entry, which
		// becomes an empty string if absent.
		String vdatasource = GCONST.SYS_LOCAL_POOLNAME;

		boolean isVirtual = ModeUtil.isVirtualForm(dataSet.getConnectTemplateId());
		if (isVirtual) {
			Map<String, Object> map = ModeUtil.getVFormInfo(dataSet.getConnectTemplateId());
			vdatasource = Util.null2String(map.get("vdatasource"));
		}

		// Lists every table the user can see in that source, not just the form's table, and
		// replaces each display name with ReportUtil.getTableName.
		List<ReportDataTable> tables = new BaseSqlConnect(vdatasource).listTable(user);
		tables.forEach(table -> {
			table.setName(ReportUtil.getTableName(table.getTableName()));
		});
		return tables;
	}

	@Override
	public List<ReportDataTableField> getTableFields(String source) {
		// An empty connect template id counts as non-virtual without calling isVirtualForm.
		boolean isVirtual = false;
		if (Util.isNotEmpty(dataSet.getConnectTemplateId()))
			isVirtual = ModeUtil.isVirtualForm(dataSet.getConnectTemplateId());

		if (isVirtual) {
			Map<String, Object> map = ModeUtil.getVFormInfo(dataSet.getConnectTemplateId());
			String vdatasource = Util.null2String(map.get("vdatasource"));
			String realTable = ModeUtil.VSqlUtilGetRealTable(dataSet.getConnectTemplateId());
			String realFromName = ModeUtil.getRealFromName(source);
			List<ReportDataTableField> fields = new ArrayList<ReportDataTableField>();
			// Fields come from the virtual form's real table when source maps to it or contains
			// "cube_vsql"; otherwise from the real name of source.
			if (realTable.equals(realFromName) || source.indexOf("cube_vsql") > -1) {
				fields = new BaseSqlConnect(vdatasource).getFields(realTable);
			} else {
				fields = new BaseSqlConnect(vdatasource).getFields(realFromName);
			}

			// Labels are applied only when source equals the form's own table name after real-name
			// mapping; other sources return raw fields.
			if (source.equals(ModeUtil.getRealFromName(ComInfoUtil.getWorkflowTableName(dataSet.getConnectTemplateId())))) {
				List<FormField> formFields = DBUtil.queryForList(" select fieldName, fieldLabel, fieldHtmlType, fieldDBType, type from workflow_billfield where billid = ? and viewType = 0", FormField.class,
						dataSet.getConnectTemplateId());
				Map<String, FormField> formFieldMap = new HashMap<String, FormField>();
				formFields.forEach(field -> {
					field.setName(CommonUtil.getHtmlLabelName(field.getFieldLabel(), user.getLanguage()));
					// Keys are lower-cased field names so the lookup below ignores case; a
					// duplicate name keeps the last row read.
					formFieldMap.put(field.getFieldName().toLowerCase(), field);
				});

				fields.forEach(field -> {
					FormField formField = formFieldMap.get(field.getName().toLowerCase());
					if (formField != null) {
						// A matched column gets the form field's localized name in lower case as
						// its text, and a type from ReportUtil.getFieldType.
						field.setText(formField.getName().toLowerCase());
						field.setType(ReportUtil.getFieldType(formField));
					} else {
						// Unmatched system columns get fixed labels in the current language rather
						// than the user's; id, taskid and requestid get "ID" appended, and any
						// other unmatched column keeps its text.
						if ("id".equalsIgnoreCase(field.getName())) {
							field.setText(CommonUtil.getHtmlLabelName(563, Util.getIntValue(CommonUtil.getLanguage())) + "ID");
						} else if ("taskid".equalsIgnoreCase(field.getName())) {
							field.setText(CommonUtil.getHtmlLabelName(1332, Util.getIntValue(CommonUtil.getLanguage())) + "ID");
						} else if ("requestid".equalsIgnoreCase(field.getName())) {
							field.setText(CommonUtil.getHtmlLabelName(648, Util.getIntValue(CommonUtil.getLanguage())) + "ID");
						} else if ("modedatacreater".equalsIgnoreCase(field.getName())) {
							field.setText(CommonUtil.getHtmlLabelName(125357, Util.getIntValue(CommonUtil.getLanguage())) + "");
						} else if ("modedatacreatertype".equalsIgnoreCase(field.getName())) {
							field.setText(CommonUtil.getHtmlLabelName(512512, Util.getIntValue(CommonUtil.getLanguage())) + "");
						} else if ("modedatacreatedate".equalsIgnoreCase(field.getName())) {
							field.setText(CommonUtil.getHtmlLabelName(126848, Util.getIntValue(CommonUtil.getLanguage())) + "");
						} else if ("modedatacreatetime".equalsIgnoreCase(field.getName())) {
							field.setText(CommonUtil.getHtmlLabelName(30436, Util.getIntValue(CommonUtil.getLanguage())) + "");
						} else if ("modedatamodifier".equalsIgnoreCase(field.getName())) {
							field.setText(CommonUtil.getHtmlLabelName(506984, Util.getIntValue(CommonUtil.getLanguage())) + "");
						} else if ("modedatamodifydatetime".equalsIgnoreCase(field.getName())) {
							field.setText(CommonUtil.getHtmlLabelName(506986, Util.getIntValue(CommonUtil.getLanguage())) + "");
						}
					}
				});
			}

			return fields;
		} else {
			return tempTemplate.getTableFields(source);
		}
	}

	@Override
	public List<WorkflowBillfield> getBillField(String source) {

		List<WorkflowBillfield> fields = new ArrayList<WorkflowBillfield>();
		boolean isVirtual = false;
		if (Util.isNotEmpty(dataSet.getConnectTemplateId()))
			isVirtual = ModeUtil.isVirtualForm(dataSet.getConnectTemplateId());

		// A virtual form reads bill fields of its real table and ignores source; both branches
		// query the local pool.
		if (isVirtual) {
			ModeUtil.getVFormInfo(dataSet.getConnectTemplateId());
			String realTable = ModeUtil.VSqlUtilGetRealTable(dataSet.getConnectTemplateId());

			fields = new BaseSqlConnect(GCONST.SYS_LOCAL_POOLNAME).getBillField(realTable);
		} else {
			fields = new BaseSqlConnect(GCONST.SYS_LOCAL_POOLNAME).getBillField(source);
		}

		return fields;
	}

	@Override
	public List<EdcDataSourceField> listFieldandName(String tableName) {

		List<EdcDataSourceField> fields = new ArrayList<EdcDataSourceField>();
		boolean isVirtual = false;
		if (Util.isNotEmpty(dataSet.getConnectTemplateId()))
			isVirtual = ModeUtil.isVirtualForm(dataSet.getConnectTemplateId());
		// A virtual form ignores tableName and reads its real table from its own data source.
		if (isVirtual) {
			Map<String, Object> map = ModeUtil.getVFormInfo(dataSet.getConnectTemplateId());
			String vdatasource = Util.null2String(map.get("vdatasource"));
			String realTable = ModeUtil.VSqlUtilGetRealTable(dataSet.getConnectTemplateId());
			fields = new BaseSqlConnect(vdatasource).listFieldandName(realTable);
		} else {
			fields = new BaseSqlConnect(GCONST.SYS_LOCAL_POOLNAME).listFieldandName(tableName);
		}

		return fields;
	}

	@Override
	public String getName(String templateid) {
		// Joins a fixed label in the current language with the label of the form given by
		// templateid in the user's language; the data set is not consulted.
		return CommonUtil.getHtmlLabelName(10004966, Util.getIntValue(CommonUtil.getLanguage())) + "" + CommonUtil.getHtmlLabelName(Util.getIntValue(ComInfoUtil.getWorkflowTableLabel(templateid)), user.getLanguage());
	}

	@Override
	public String getHostName() {
		// Form sources report no host and, below, no image.
		return null;
	}

	@Override
	public String getImage() {
		return null;
	}
}
