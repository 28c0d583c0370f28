/*
 * Permanently deletes either data sets or report sheets whose uuids arrive as the comma-separated
 * keys parameter, then writes one DELETE log entry. For "dataSet" the sets are removed directly.
 * For "sheetList" it narrows the data sets tied to those sheets down to ones that can go, deletes
 * them, then removes the sheets' child rows and finally the sheets. Uuid-and-name labels are
 * collected into typeUuidName before rows are deleted, and saveLog reads them, so logging must
 * come last. Any other type deletes nothing but is still logged.
 */
package com.zalredex.core.cmd.report;

import com.google.common.collect.Sets;
import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.dataset.DataSetBiz;
import com.zalredex.core.biz.dataset.DataSetTableBiz;
import com.zalredex.core.util.LogUtil;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DeleteForeverCmd extends Params<Void>{

	public DeleteForeverCmd(Map<String, Object> paramsMap, User user) {
		super(paramsMap, user);
	}

	/**
	 * Holds "uuid(name)" labels per kind ("dataSet", "sheetList") for the log description; it is
	 * filled during one execute call.
	 */
	private Map<String, List<String>> typeUuidName = new HashMap<>();
	
	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public Void execute(CommandContext commandContext) {
		String type = getString("type");
		List<String> keys = Util.splitString2List(getString("keys"), ",");
		// With no keys, nothing is deleted and no log is written.
		if(keys.isEmpty())
			return null;
		Object[] paramsValues = keys.toArray();
		// One placeholder per key, bound in the same order from paramsValues; keys [a, b, c] give
		// "?,?,?", so uuids never enter the SQL text.
		String params = keys.stream().map( d-> "?").collect(Collectors.joining(","));
		if("dataSet".equals(type)) {
			deleteDataSetList(keys);
		}else if("sheetList".equals(type)) {
			
			// Sheet names are read before any delete, since removed rows could not be labelled in
			// the log afterwards.
			List<Map> list = DBUtil.queryForList(" select uuid, name from edc_reportSheet where uuid in ("+params+")", Map.class, paramsValues);
			List<String> uuidName = new ArrayList<>();
			list.forEach(map->uuidName.add(map.get("uuid") + "(" + map.get("name") + ")"));
			typeUuidName.put("sheetList", uuidName);
			
			DataSetBiz dataSetBiz = new DataSetBiz(null);
			// Each step narrows the list: the data sets onlyUseDataSetBySheetList returns for
			// these sheets, then the subset getIsDeletedDataSet keeps, then those checkDataSetUse
			// below reports as free.
			List<String> dataSetIds = dataSetBiz.onlyUseDataSetBySheetList(keys);
			dataSetIds = dataSetBiz.getIsDeletedDataSet(dataSetIds);
			dataSetIds = checkDataSetUse(dataSetIds);
			deleteDataSetList(dataSetIds);
			// The sheet's child tables are cleared first, and the edc_reportSheet rows themselves
			// are removed last.
			DBUtil.update(" delete from edc_reportsheetds where sheetId in ("+params+")", paramsValues);
			DBUtil.update(" delete from edc_reportsheetfield where reportSheetId in ("+params+")", paramsValues);
			DBUtil.update(" delete from edc_reportsheetlayout where sheetId in ("+params+")", paramsValues);
			DBUtil.update(" delete from edc_reportsheetprops where sheetId in ("+params+")", paramsValues);
			DBUtil.update(" delete from edc_reportsheetsplit where sheetId in ("+params+")", paramsValues);
			DBUtil.update(" delete from edc_reportworkbookprops where sheetId in ("+params+")", paramsValues);
			DBUtil.update(" delete from edc_reportSheet where uuid in ("+params+")", paramsValues);
		}
		saveLog();
		return null;
	}
	
	/**
	 * Keeps an id only when the result map's "flag" equals Boolean.TRUE, so a missing or
	 * non-Boolean flag drops the id; usage is checked against fieldParam and board only.
	 */
	private List<String> checkDataSetUse(List<String> dataSetIds){
		List<String> list = new ArrayList<>();
		DataSetTableBiz dataSetTableBiz = new DataSetTableBiz();
		dataSetIds.forEach( dataSetId->{
			 Map<String, Object> map = dataSetTableBiz.checkDataSetUse("dataSet", dataSetId, Sets.newHashSet("fieldParam", "board"));
			 if(Boolean.TRUE.equals(map.get("flag")))
				 list.add(dataSetId);
		});
		return list;
	}
	
	/**
	 * A null or empty list returns early, leaving typeUuidName without a "dataSet" entry.
	 * Placeholders are rebuilt here because the list may differ from the command's keys.
	 */
	private void deleteDataSetList(List<String> dataSetIds) {
		if(null == dataSetIds || dataSetIds.isEmpty())
			return;
		Object[] paramsValues = dataSetIds.toArray();
		String params = dataSetIds.stream().map( d-> "?").collect(Collectors.joining(","));
		
		List<Map> list = DBUtil.queryForList(" select uuid, name from edc_reportDataSet where uuid in ("+params+")", Map.class, paramsValues);
		List<String> uuidName = new ArrayList<>();
		list.forEach(map->uuidName.add(map.get("uuid") + "(" + map.get("name") + ")"));
		typeUuidName.put("dataSet", uuidName);
		
		// Field rows are found through edc_reportdstable, so this must run before those table rows
		// are deleted below; otherwise the subquery would match nothing and the field rows would
		// stay.
		DBUtil.update(" delete from edc_reportdsfield where tableId in (select uuid from edc_reportdstable where dataSetId in ("+params+"))", paramsValues);
		DBUtil.update(" delete from edc_reportdsfilter where dataSetId in ("+params+")", paramsValues);
		DBUtil.update(" delete from edc_reportdsinffield where dataSetId in ("+params+")", paramsValues);
		DBUtil.update(" delete from edc_reportdsinfparams where dataSetId in ("+params+")", paramsValues);
		DBUtil.update(" delete from edc_reportdsinftable where dataSetId in ("+params+")", paramsValues);
		DBUtil.update(" delete from edc_reportdsorderby where dataSetId in ("+params+")", paramsValues);
		DBUtil.update(" delete from edc_reportdsshowfield where dataSetId in ("+params+")", paramsValues);
		DBUtil.update(" delete from edc_reportdstable where dataSetId in ("+params+")", paramsValues);
		DBUtil.update(" delete from edc_reportdstemptable where dataSetId in ("+params+")", paramsValues);
		DBUtil.update(" delete from edc_reportqueryfield where dataSetId in ("+params+")", paramsValues);
		DBUtil.update(" delete from edc_reportDataSet where uuid in ("+params+")", paramsValues);
		// Links from sheets to the deleted data sets in edc_reportsheetds are removed as well.
		DBUtil.update(" delete from edc_reportsheetds where dataSetId in ("+params+")", paramsValues);
	}
	
	/**
	 * The raw keys string serves as both primary key and target id. Any type other than "dataSet"
	 * is logged with page type "sheet" and the 删除表格报表 label.
	 */
	private void saveLog() {
		LogUtil logUtil = new LogUtil();
		logUtil.setUser(this.getUser());
		logUtil.setMainPrimarykey(getString("keys"));
		logUtil.setTargetId(getString("keys"));
		logUtil.setModetype("edcreport");
		logUtil.setPagetype("dataSet".equals(getString("type")) ? "dataset" : "sheet");
		logUtil.setOperateType("DELETE");
		String str = "dataSet".equals(getString("type")) ? "删除数据集合" : "删除表格报表";
		// The map's toString is embedded, e.g. [{dataSet=[d1(Orders)]}], with entry order as
		// HashMap gives it.
		logUtil.setDescription(str + "[" + typeUuidName + "]");
		logUtil.setOperate("deleteForever");
		logUtil.setParams(getParams());
		logUtil.generateMainLog();
	}
}
