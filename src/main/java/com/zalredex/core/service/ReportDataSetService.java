/*
 * Declares the operations behind report data sets: groups, data sets and their split and data
 * keys, logs, filters, SQL checks, temporary and right tables, shown and aggregated fields,
 * columns, placement on sheets, interface and ESB parameters, table listing and deletion. Every
 * method takes the request map; dataSetInfo and saveDataSet also take a data-set id, and dataKey
 * the servlet request and response. Results are entities, lists, fastjson JSON, strings or generic
 * maps.
 */
package com.zalredex.core.service;

import com.alibaba.fastjson.JSONObject;
import com.zalredex.core.entity.DataSetShowField;
import com.zalredex.core.entity.LeftGroup;
import com.zalredex.core.entity.ReportDataSet;
import com.zalredex.core.entity.ReportDataSetFilter;
import com.zalredex.core.entity.ReportDataTable;
import com.zalredex.core.entity.ReportDataTableField;
import com.zalredex.core.entity.ReportDsRightTable;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Data sets, their groups, tables, fields, filters and parameters. Every operation takes the
 * request parameters as a map.
 */
public interface ReportDataSetService {

	String newDataSetGroup(Map<String, Object> params);

	List<LeftGroup> dataSetGroupList(Map<String, Object> params);

	/**
	 * Returns a raw Map with no type parameters, so callers must cast what they read from it.
	 */
	Map deleteGroup(Map<String, Object> params);

	Map<String, Object> newDataSet(Map<String, Object> params);

	Map<String, Object> dataSetSplitKey(Map<String, Object> params);

	List<ReportDataSet> dataSetList(Map<String, Object> params);

	ReportDataSet dataSetInfo(String dataSetId, Map<String, Object> params);

	List<LeftGroup> dataSetGroupWithDsList(Map<String, Object> params);

	List<ReportDataSet> dataSetInfoBySheetId(Map<String, Object> params);

	/**
	 * The only method here that needs the servlet request and response next to the map.
	 */
	Map<String, Object> dataKey(Map<String, Object> params, HttpServletRequest request, HttpServletResponse response);

	Map<String, Object> getLogList(Map<String, Object> params);

	void saveFilter(Map<String, Object> params);

	ReportDataSetFilter filterInfo(Map<String, Object> params);

	Map<String, Object> getCheckSql(Map<String, Object> params);

	/**
	 * Saving returns the resulting ReportDataTable rather than nothing.
	 */
	ReportDataTable saveTempTable(Map<String, Object> params);

	ReportDataTable tempTableInfo(Map<String, Object> params);

	JSONObject columnsSetting(Map<String, Object> params);

	List<DataSetShowField> dataSetFields(Map<String, Object> params);

	Map<String, Object> dataSetaggFields(Map<String, Object> params);

	Map<String, Object> saveAggFields(Map<String, Object> params);

	Map<String, Object> dataSetTableFields(Map<String, Object> params);

	void saveShowFields(Map<String, Object> params);

	Map<String, Object> addDataSetColumns(Map<String, Object> params);

	Map<String, Object> getDataSetColumn(Map<String, Object> params);

	void deleteDataSetColumn(Map<String, Object> params);

	void removeDataSetFromSheet(Map<String, Object> params);

	void saveDataSetToSheet(Map<String, Object> params);

	Map<String, Object> interfaceParams(Map<String, Object> params);

	/**
	 * Returns a map, while saveInterfaceParams below returns nothing.
	 */
	Map<String, Object> replaceInterfaceParams(Map<String, Object> params);

	void saveInterfaceParams(Map<String, Object> params);

	Map<String, Object> getEsbParams(Map<String, Object> params);

	void saveEsbParams(Map<String, Object> params);

	/**
	 * Returns the result as a single String; no structured type is declared.
	 */
	String callEsb(Map<String, Object> params);

	List<ReportDataTable> listAllTables(Map<String, Object> params);

	/**
	 * The data-set id travels apart from the map, as in dataSetInfo.
	 */
	Map<String, Object> saveDataSet(String dataSetId, Map<String, Object> params);

	List<ReportDataTableField> getTableFields(Map<String, Object> params);

	/**
	 * delete, deleteCheck and doDelete share one parameter type; of the three only deleteCheck
	 * returns a value, a map.
	 */
	void delete(Map<String, Object> params);

	Map<String, Object> deleteCheck(Map<String, Object> params);

	void doDelete(Map<String, Object> params);

	String newDefaultDataSet(Map<String, Object> params);

	/**
	 * Returns a ReportDataTable, whereas rightTableInfo returns a different type,
	 * ReportDsRightTable.
	 */
	ReportDataTable saveRightTable(Map<String, Object> params);

	ReportDsRightTable rightTableInfo(Map<String, Object> params);

	void doDeleteRightSql(Map<String, Object> params);

	Map<String, Object> getModeRightSql(Map<String, Object> params);

	void delAggFields(Map<String, Object> params);

}
