/*
 * Declares the operations behind report boards and their sheets: board and sheet groups, boards,
 * layouts, sheet analysis, custom sheets, copying, export and import, preview images, page
 * settings, paged and print data, custom code, query items and snapshots. All methods but
 * uploadReport take the loosely typed request map, so which keys each reads is fixed by its
 * implementation, not by these signatures. Results range from plain strings and entity lists to
 * fastjson JSONObject and generic maps.
 */
package com.zalredex.core.service;

import com.alibaba.fastjson.JSONObject;
import com.zalredex.bus.impl.User;
import com.zalredex.core.entity.LeftGroup;
import com.zalredex.core.entity.PageSetting;
import com.zalredex.core.entity.QueryField;
import com.zalredex.core.entity.ReportBoard;
import com.zalredex.core.entity.ReportBoardLayout;
import com.zalredex.core.entity.ReportSheet;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Boards, their sheets and everything read or saved on a sheet. Parameters come as the request
 * map; some operations also take the user, or the servlet request and response.
 */
public interface ReportBoardService {

	String newBoardGroup(Map<String, Object> requestMap);

	List<LeftGroup> boardGroupList(Map<String, Object> requestMap);

	String newBoard(Map<String, Object> requestMap);

	List<ReportBoard> boardList(Map<String, Object> requestMap);

	/**
	 * The board id is passed apart from the map; sheetInfo follows the same pattern with a sheet
	 * id.
	 */
	ReportBoard boardInfo(String boardId, Map<String, Object> requestMap);

	Map<String, List<ReportBoardLayout>> layouts(Map<String, Object> requestMap);

	/**
	 * One of only two methods here that also take the servlet request and response, the other
	 * being createSnapshot.
	 */
	JSONObject analysis(Map<String, Object> requestMap, HttpServletRequest request, HttpServletResponse response);

	ReportSheet sheetInfo(String sheetId, Map<String, Object> requestMap);

	List<ReportSheet> sheetList(Map<String, Object> requestMap);

	void saveLayouts(Map<String, Object> requestMap);

	void saveAsCustom(Map<String, Object> requestMap);

	/**
	 * Unlike saveAsCustom, which returns nothing, this save hands back a string-to-string map.
	 */
	Map<String, String> saveCustomSheet(Map<String, Object> requestMap);

	void deleteSheet(Map<String, Object> requestMap);

	List<LeftGroup> sheetGroupList(Map<String, Object> requestMap);

	void sheet(Map<String, Object> requestMap);

	Map<String, Object> advanced(Map<String, Object> requestMap);

	List<Map<String, Object>> synchFromWorkflowField(Map<String, Object> requestMap);

	void copySheet(Map<String, Object> requestMap);

	String exportSheet(Map<String, Object> requestMap);

	String getJsonStr(Map<String, Object> requestMap);

	Map<String, Object> getAllSheet(Map<String, Object> requestMap);

	void savePreviewImage(Map<String, Object> requestMap);

	Map<String, Object> getImpExpLog(Map<String, Object> requestMap, User user);

	/**
	 * The only method without the request map: it takes the app groups, a zip location, a raw
	 * untyped field map and the user.
	 */
	Map<String, String> uploadReport(String appGroups, String zipurl, Map fieldMap, User user);

	Map<String, Object> getImpExpDetailLog(Map<String, Object> requestMap, User user);

	void savePageSetting(Map<String, Object> requestMap, User user);

	PageSetting getPageSetting(Map<String, Object> requestMap, User user);

	JSONObject getSplitData(Map<String, Object> requestMap);

	JSONObject getAllData4Print(Map<String, Object> requestMap);

	/**
	 * Returns a plain boolean, while setSplitPageEnable below returns a map instead of a flag.
	 */
	boolean getSplitPageEnable(Map<String, Object> requestMap, User user);

	Map<String, Object> setSplitPageEnable(Map<String, Object> requestMap, User user);

	String queryCustomCodeById(Map<String, Object> requestMap, User user);

	void saveCustomCode(Map<String, Object> requestMap, User user);

	QueryField getQueryItem(Map<String, Object> requestMap, User user);

	/**
	 * Saving returns a list of QueryField rather than nothing or a single item.
	 */
	List<QueryField> saveQueryItem(Map<String, Object> requestMap, User user);

	void delQueryItem(Map<String, Object> requestMap, User user);

	List<QueryField> getQueryFieldList(Map<String, Object> requestMap, User user);

	void saveSnapshotValue(Map<String, Object> requestMap, User user);

	/**
	 * Takes the request map, the user and the servlet request and response together, the widest
	 * parameter list in this interface.
	 */
	void createSnapshot(Map<String, Object> requestMap, User user, HttpServletRequest request, HttpServletResponse response);

	Map<String, Object> getSnapshotValue(Map<String, Object> requestMap);

	/**
	 * Returns raw Map rows with no type parameters, so callers must cast the values they read.
	 */
	List<Map> getSnapshotDatas(Map<String, Object> requestMap);

}
