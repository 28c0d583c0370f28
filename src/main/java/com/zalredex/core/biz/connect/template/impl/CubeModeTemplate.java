/*
 * Exposes a modeinfo record as a data set source by turning it into its form and delegating to a
 * CubeFormTemplate over a private data set. The constructor does the lookup first, setting the
 * inner data set's connect template id to the mode's form id and keeping the mode name. init
 * copies the tables built on the inner data set into the real one and, for a non-virtual form,
 * saves a filter that limits rows to this mode's id.
 */
package com.zalredex.core.biz.connect.template.impl;

import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.bus.util.ModeUtil;
import com.zalredex.core.biz.connect.template.Template;
import com.zalredex.core.biz.dataset.DataSetFilterBiz;
import com.zalredex.core.entity.ReportDataSet;
import com.zalredex.core.entity.ReportDataSetFilter;
import com.zalredex.core.entity.ReportDataTable;
import com.zalredex.core.entity.ReportDataTableField;
import com.zalredex.core.entity.WorkflowBillfield;
import com.zalredex.report.entity.EdcDataSourceField;
import com.zalredex.report.entity.EdcTask;
import com.zalredex.util.Util;

import java.util.Arrays;
import java.util.List;

public class CubeModeTemplate implements Template {
	
	/**
	 * Inner data set carrying the form id in place of the mode id.
	 */
	private ReportDataSet tempDataSet;
	private CubeFormTemplate tempTemplate;
	private String name;
	private User user;
	private ReportDataSet dataSet;
	private int index;

	public CubeModeTemplate(ReportDataSet dataSet, User user) {
		this.dataSet = dataSet;
		this.user = user;
		this.tempDataSet = new ReportDataSet();
		
		EdcTask form = DBUtil.queryForObject("select formid as id, modename as name from modeinfo where id = ?", EdcTask.class, dataSet.getConnectTemplateId());
		// With no modeinfo row the inner data set has no connect template id and name stays null.
		if (form != null) {
			tempDataSet.setConnectTemplateId(form.getId());
			name = form.getName();
		}
		// Copies the outer uuid so the inner data set carries the same identifier.
		tempDataSet.setUuid(this.dataSet.getUuid());

		tempTemplate = new CubeFormTemplate(tempDataSet, user);
	}

	@Override
	public String init() {
		
		tempTemplate.init();
		// Must follow the inner init, which fills the inner tables only when the form exists.
		dataSet.setTables(tempDataSet.getTables());
		// The mode id filter is added only when a form id is known and the form is not virtual.
		if (Util.isNotEmpty(tempDataSet.getConnectTemplateId()) && !ModeUtil.isVirtualForm(tempDataSet.getConnectTemplateId())) {
			addFormModeIdFilter();
		}
		
		return null;
	}

	@Override
	public String checkNoright() {
		return tempTemplate.checkNoright();
	}
	
	/**
	 * Saves, under the outer data set's uuid, an "and" group holding one condition: t1.formmodeid
	 * equals the outer connect template id, which is the mode id.
	 */
	private void addFormModeIdFilter() {
		ReportDataSetFilter filter = new ReportDataSetFilter();
		filter.setOptionType(ReportDataSetFilter.Equals);
		filter.setFieldName("t1.formmodeid");
		filter.setValue(dataSet.getConnectTemplateId());
		
		ReportDataSetFilter pFilter = new ReportDataSetFilter();
		pFilter.setChildren(Arrays.asList(filter));
		pFilter.setType("and");
		new DataSetFilterBiz().save(dataSet.getUuid(), pFilter);
	}

	@Override
	public List<ReportDataTable> getTables() {
		return tempTemplate.getTables();
	}

	@Override
	public List<ReportDataTableField> getTableFields(String source) {
		return tempTemplate.getTableFields(source);
	}

	@Override
	public List<WorkflowBillfield> getBillField(String tableName) {
		return tempTemplate.getBillField(tableName);
	}

	@Override
	public List<EdcDataSourceField> listFieldandName(String tableName) {
		return tempTemplate.listFieldandName(tableName);
	}

	@Override
	public String getName(String templateid) {
		// Falls back to an empty suffix when the mode was not found.
		return CommonUtil.getHtmlLabelName(10004967, Util.getIntValue(CommonUtil.getLanguage())) + ""+(name == null ? "" : name);
	}

	@Override
	public String getHostName() {
		return tempTemplate.getHostName();
	}

	@Override
	public String getImage() {
		return tempTemplate.getImage();
	}
}
