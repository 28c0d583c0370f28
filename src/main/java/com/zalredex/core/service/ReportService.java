/*
 * Declares report-side operations, and every method takes a loosely typed String-to-Object
 * parameter map. Most return maps. listReportSheet, getReportSheetById and reportMapperTable
 * return entity types, and quickSaveReportSheet returns a string. quickAnalysis is the one method
 * that also receives the servlet request and response, and it returns a fastjson JSONObject.
 * initInterface, resetDelete and deleteForever return nothing, so their outcome shows only through
 * side effects or exceptions.
 */
package com.zalredex.core.service;

import com.alibaba.fastjson.JSONObject;
import com.zalredex.core.entity.ReportMapperTable;
import com.zalredex.core.entity.ReportSheet;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ReportService {

	Map<String, Object> getEdcApps(Map<String, Object> params);

	Map<String, Object> edcTask(Map<String, Object> params);

	Map<String, Object> cubeMode(Map<String, Object> params);

	Map<String, Object> cubeForm(Map<String, Object> params);

	Map<String, Object> dataBase(Map<String, Object> params);

	JSONObject quickAnalysis(Map<String, Object> params, HttpServletRequest request, HttpServletResponse response);

	String quickSaveReportSheet(Map<String, Object> params);

	List<ReportSheet> listReportSheet(Map<String, Object> params);

	ReportSheet getReportSheetById(Map<String, Object> params);

	Map<String, Object> interfaces(Map<String, Object> params);

	Map<String, Object> esb(Map<String, Object> params);

	void initInterface(Map<String, Object> params);

	Map<String, Object> recycleList(Map<String, Object> params);

	void resetDelete(Map<String, Object> params);

	Map<String, Object> deleteCheck(Map<String, Object> params);

	void deleteForever(Map<String, Object> params);

	Map<String, Object> resetCheck(Map<String, Object> params);

	Map<String, Object> files(Map<String, Object> params);

	List<ReportMapperTable> reportMapperTable(Map<String, Object> params);

}
