/*
 * Copies report canvases between databases as JSON inside a zip file. Export starts from each
 * requested sheet id and queries its child rows (query fields, layout, props, chart series,
 * splits). It then follows the linked data sets to their tables, filters, fields and groups,
 * collects each table's rows under its lowercase name, and writes one '<sheetId>.json' entry per
 * sheet. Import takes one parsed JSON object inside a transaction and resolves target groups
 * first. It then inserts sheets and data sets before their child rows, so the old-to-new id maps
 * (sheetidMap, datasetidMap, tableMap, templateIdMap) are filled before rows that refer to them
 * are written. These maps, the skip lists and logid are instance fields, so they carry over
 * between calls on the same object.
 */
package com.zalredex.core.biz.board;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.ECException;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.util.DateUtil;
import com.zalredex.util.StringUtil;
import com.zalredex.util.Util;
import com.zalredex.util.ZipUtils;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 画布的导入导出
 */
public class ReportSheetImpExpBiz {
	/**
	 * Used only by insertData, to warn when a row it just inserted cannot be read back.
	 */
	private Logger Log = LoggerFactory.getLogger(ReportSheetImpExpBiz.class);

	private static final String SPECIAL_TABLE = ",EDC_REPORTDSFIELD,";

	private User user;
	/**
	 * When true, every import step skips its rows; only handleGroup still runs, so groups can
	 * still be created.
	 */
	private boolean isUpdate = false; //更新的不用处理这些数据 <当前忽略数据集合和数据表纬度>

	/**导出参数<start>**/
	private String tmpZipUrl;
	/**
	 * Holds the export's 'filename' parameter, which is written as FILENAME in the export log row.
	 */
	private String fieldname;
	/**
	 * Id of the edc_impexp_report_log row: on export it is read back after insertImpExpLog, on
	 * import it is passed in, and every detail log entry is written under it.
	 */
	private String logid;
	/**导出参数<end>**/

	/**导入参数<start>**/
	private List<String> sheetids  = new ArrayList<String>();//未覆盖更新的Id
	/**
	 * New uuid of the most recently inserted sheet, used as appid in detail log entries, so in a
	 * file with several sheets, later rows are logged against the last sheet.
	 */
	private String shid;
	/**
	 * Old data set uuids already inserted by this instance; a repeat goes to skipdatasetids
	 * instead of being inserted again.
	 */
	private List<String> datasetids = new ArrayList<String>();
	/**
	 * Data sets that are not re-inserted; their temp, plain and interface tables, filters,
	 * order-by rows and show-field rows are skipped as well.
	 */
	private List<String> skipdatasetids = new ArrayList<String>();
	/**
	 * Ids of tables that belong to skipped data sets; interface fields, interface params and
	 * edc_reportdsfield rows that point at them are skipped.
	 */
	private List<String> skiptableids = new ArrayList<String>();//针对更新来处理
	/**
	 * Maps old sheet uuid to new; insertData uses it to rewrite the sheet link column of child
	 * rows, so sheets must be imported first.
	 */
	private Map<String, String> sheetidMap = new HashMap<String, String>();
	//for update<key 为老id value为新ID>
	private Map<String, String> datasetidMap = new HashMap<String, String>();
	//for update<key 为老id value为新ID>
	private Map<String, String> groupMap = new HashMap<String, String>();//分组
	/**
	 * Group chosen on the page, given as a uuid or a name; 'default' keeps the default group, and
	 * empty falls back to the groups in the file.
	 */
	private String appGroups;//页面选择的分组
	/**
	 * Result of handleGroup; when non-empty it replaces the groupid of every imported sheet and
	 * data set.
	 */
	private String selectGroup;
	/**
	 * Maps old id to new for temp, plain and interface tables; it is read when remapping
	 * temptableid and the tableid of field rows.
	 */
	private Map<String, String> tableMap = new HashMap<String, String>();//所有表
	/**导入参数<end>**/

	private List<String> exportIds = new ArrayList<String>();//导出的画布id
	//老模板id -> 新模板id
	private Map<String, String> templateIdMap = new HashMap<String, String>();

	public ReportSheetImpExpBiz() {

	}

	/**
	 * appGroups is read only by handleGroup during import.
	 */
	public ReportSheetImpExpBiz(String appGroups) {
		this.appGroups = appGroups;
	}


	/********导出start***********************************************************************************************/
	public String exportSheet(Map<String, Object> params, User user) {
		// Sheet ids arrive comma-separated under 'keys'; 'url' is the zip path that is written,
		// while 'tmpZipUrl' and 'filename' are only stored in the export log row.
		String sheeIds = Util.null2String(params.get("keys"));//逗号分隔的画布id
		String zipUrl = Util.null2String(params.get("url"));
		this.user = user;
		this.tmpZipUrl = Util.null2String(params.get("tmpZipUrl"));
		this.fieldname = Util.null2String(params.get("filename"));

		ZipOutputStream out = null;
		try {
			out = new ZipOutputStream(new FileOutputStream(zipUrl));
			// The lambda below needs an effectively final reference, so the stream is copied into
			// one.
			final ZipOutputStream finalOut = out;
			List<String> sheetids = Util.splitString2List(sheeIds, ",");
			// Each sheet gets its own dataMap, so the group rows that exportData accumulates stay
			// within one sheet, and each sheet becomes its own zip entry.
			sheetids.forEach(id -> {
				Map<String, Object> dataMap = new HashMap<String, Object>();
				// The sheet row is read first so its uuid reaches exportIds and its non-default
				// group is exported along with it.
				exportEdc_reportsheet(dataMap, id);
				exportEdc_reportQueryField(dataMap, id);
				exportEdc_reportSheetDs(dataMap, id);
				exportEdc_reportSheetLayout(dataMap, id);
				exportEdc_reportSheetField(dataMap, id);
				exportEdc_reportSheetProps(dataMap, id);
				exportEdc_reportStChartSeries(dataMap, id);
				exportEdc_reportWorkbookProps(dataMap, id);
				exportEdc_reportSheetSplit(dataMap, id);
				//区分上传的还是下载的,避免上传到服务器之后还需要单独处理上次的数据
				dataMap.put("operateType", "uploadReport");
				compressZip(id, dataMap, finalOut);
			});

			// Runs after all entries are written, and adds a log row only if at least one sheet
			// row was found.
			insertImpExpLog();
			out.flush();out.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including an ECException from compressZip inside the loop, is rethrown
			// as ECException.
			throw new ECException(e.getMessage(), e);
		} finally {
			try {
				if (out != null) {
					out.flush();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Always returns null; the zip file at 'url' is the output.
		return null;
	}

	/**
	 * 画布
	 * @param dataMap
	 * @param sheetId
	 */
	private void exportEdc_reportsheet(Map<String, Object> dataMap, String sheetId) {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("uuid", sheetId);
		// The rows are also stored in dataMap under 'edc_reportsheet'.
		List<Map> sheetList = exportData(dataMap, "edc_reportsheet", paraMap);
		for(Map<String, String> map : sheetList) {
			String groupid = map.get("groupid");
			// exportIds is instance-wide, so it collects every exported sheet across the loop for
			// insertImpExpLog.
			exportIds.add(map.get("uuid"));
			//非默认分组时一并导出画布所在分组
			if(Util.isNotEmpty(groupid) && !"default".equals(groupid)) {
				// Single-id lookup; exportData appends these group rows to any group rows already
				// in dataMap instead of replacing them.
				exportEdc_reportDsGroup(dataMap, groupid, false);
			}
		}
	}

	/**
	 * 画布中图表配置
	 * @param dataMap
	 * @param sheetId
	 */
	private void exportEdc_reportSheetChart(Map<String, Object> dataMap, String sheetId) {

	}

	/**
	 * 查询
	 * @param dataMap
	 * @param sheetId
	 */
	private void exportEdc_reportQueryField(Map<String, Object> dataMap, String sheetId) {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("sheetid", sheetId);
		exportData(dataMap, "edc_reportqueryfield", paraMap);
	}

	/**
	 * 画布和数据集合关联
	 * @param dataMap
	 * @param sheetId
	 */
	private void exportEdc_reportSheetDs(Map<String, Object> dataMap, String sheetId) {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("sheetid", sheetId);
		List<Map> list = exportData(dataMap, "edc_reportsheetds", paraMap);
		// Builds a quoted list with a trailing comma and doubles any single quote, e.g. ids a and
		// b'c give "'a','b''c',"; exportDateSet trims the comma, and splitInValues later undoes
		// the quoting.
		String ids = "";
		for(Map<String, String> map : list) {
			String dataSetId = map.get("datasetid");
			if(Util.isNotEmpty(dataSetId)) {
				ids += "'" + dataSetId.replace("'", "''") + "',";
			}
		}
		// An empty list, meaning a sheet linked to no data set, exports nothing more.
		exportDateSet(ids, dataMap);
	}

	/**
	 * Expects the trailing-comma list built by exportEdc_reportSheetDs and wraps it as
	 * "('a','b')". It passes the list with isMuti true, so every child query uses an IN clause.
	 */
	public void exportDateSet(String ids, Map<String, Object> dataMap) {
		if(Util.isNotEmpty(ids)) {
			ids = "(" + ids.substring(0, ids.length() - 1) + ")";
			exportEdc_reportDataSet(dataMap, ids, true);
			exportEdc_reportDsFilter(dataMap, ids, true);
			exportEdc_reportDsShowField(dataMap, ids, true);
			// Also exports the edc_reportdsfield rows of the tables it finds.
			exportEdc_reportDsTable(dataMap, ids, true);
			exportEdc_reportDsTempTable(dataMap, ids, true);
			exportEdc_reportDsInfField(dataMap, ids, true);
			exportEdc_reportDsInfParams(dataMap, ids, true);
			exportEdc_reportDsInfTable(dataMap, ids, true);
			exportEdc_reportDsOrderBy(dataMap, ids, true);
			exportEdc_reportDsGroup(dataMap, ids, true);
		}
	}

	/**
	 * 分组 - 使用新的 edc_reportdsgroup,故不在使用当前
	 * @param dataMap
	 * @param groupid
	 */
	private void exportEdc_reportSheetGroup(Map<String, Object> dataMap, String groupid) {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("uuid", groupid);
		exportData(dataMap, "edc_reportsheetgroup", paraMap);
	}

	private void exportEdc_reportSheetField(Map<String, Object> dataMap, String sheetId) {
		Map<String, String> paraMap = new HashMap<String, String>();
		// The filter column here is reportSheetId, not sheetId; import maps this link through the
		// 'reportsheetid' column name.
		paraMap.put("reportSheetId", sheetId);
		exportData(dataMap, "edc_reportsheetfield", paraMap);
	}

	/**
	 * 布局
	 * @param dataMap
	 * @param sheetId
	 */
	private void exportEdc_reportSheetLayout(Map<String, Object> dataMap, String sheetId) {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("sheetId", sheetId);
		exportData(dataMap, "edc_reportsheetlayout", paraMap);
	}

	private void exportEdc_reportSheetProps(Map<String, Object> dataMap, String sheetId) {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("sheetId", sheetId);
		exportData(dataMap, "edc_reportsheetprops", paraMap);
	}

	private void exportEdc_reportStChartSeries(Map<String, Object> dataMap, String sheetId) {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("sheetId", sheetId);
		exportData(dataMap, "edc_reportstchartseries", paraMap);
	}

	private void exportEdc_reportWorkbookProps(Map<String, Object> dataMap, String sheetId) {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("sheetId", sheetId);
		exportData(dataMap, "edc_reportworkbookprops", paraMap);
	}

	private void exportEdc_reportSheetSplit(Map<String, Object> dataMap, String sheetId) {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("sheetId", sheetId);
		// Stored in dataMap under the lowercase 'edc_reportsheetsplit', which is the key import
		// reads.
		exportData(dataMap, "edc_reportSheetSplit", paraMap);
	}

	/******************************************************************************************************/
	private void exportEdc_reportDataSet(Map<String, Object> dataMap, String datasetId, boolean isMuti) {
		Map<String, String> paraMap = new HashMap<String, String>();
		String key = "uuid";
		// With isMuti the key becomes 'uuid@in', which exportData turns into an IN clause over the
		// parsed list; otherwise it is a single equality.
		if(isMuti) {
			key += "@in";
		}
		paraMap.put(key, datasetId);
		// exportData also adds realteduuid to each data set row returned here.
		List<Map> list = exportData(dataMap, "edc_reportdataset", paraMap);
		String ids = "";
		// Groups of these data sets, other than the default group, are gathered in the same quoted
		// form and exported in one IN query, appended to the sheet's group rows.
		for(Map<String, String> map : list) {
			//取groupid
			String groupid = map.get("groupid");
			if(Util.isNotEmpty(groupid) && !"default".equalsIgnoreCase(groupid)) {
				ids += "'" + groupid.replace("'", "''") + "',";
			}
		}
		if(Util.isNotEmpty(ids)) {
			ids = "(" + ids.substring(0, ids.length() - 1) + ")";
			exportEdc_reportDsGroup(dataMap, ids, true);
		}

	}

	private void exportEdc_reportDsTable(Map<String, Object> dataMap, String datasetid, boolean isMuti) {
		Map<String, String> paraMap = new HashMap<String, String>();
		String key = "datasetid";
		if(isMuti) {
			key += "@in";
		}
		paraMap.put(key, datasetid);
		List<Map> list = exportData(dataMap, "edc_reportdstable", paraMap);
		String ids = "";
		for(Map<String, String> map : list) {
			// Table uuids are collected so the field rows of all these tables are exported in one
			// IN query on tableid.
			String tableid = map.get("uuid");
			if(Util.isNotEmpty(tableid)) {
				ids += "'" + tableid.replace("'", "''") + "',";
			}
		}
		if(Util.isNotEmpty(ids)) {
			ids = "(" + ids.substring(0, ids.length() - 1) + ")";
			exportEdc_reportDsField(dataMap, ids, true);
		}
	}


	private void exportEdc_reportDsInfField(Map<String, Object> dataMap, String datasetid, boolean isMuti) {
		Map<String, String> paraMap = new HashMap<String, String>();
		String key = "datasetid";
		if(isMuti) {
			key += "@in";
		}
		paraMap.put(key, datasetid);
		exportData(dataMap, "edc_reportdsinffield", paraMap);
	}

	private void exportEdc_reportDsInfParams(Map<String, Object> dataMap, String datasetid, boolean isMuti) {
		Map<String, String> paraMap = new HashMap<String, String>();
		String key = "datasetid";
		if(isMuti) {
			key += "@in";
		}
		paraMap.put(key, datasetid);
		exportData(dataMap, "edc_reportdsinfparams", paraMap);
	}

	private void exportEdc_reportDsInfTable(Map<String, Object> dataMap, String datasetid, boolean isMuti) {
		Map<String, String> paraMap = new HashMap<String, String>();
		String key = "datasetid";
		if(isMuti) {
			key += "@in";
		}
		paraMap.put(key, datasetid);
		exportData(dataMap, "edc_reportdsinftable", paraMap);
	}

	private void exportEdc_reportDsOrderBy(Map<String, Object> dataMap, String datasetid, boolean isMuti) {
		Map<String, String> paraMap = new HashMap<String, String>();
		String key = "datasetid";
		if(isMuti) {
			key += "@in";
		}
		paraMap.put(key, datasetid);
		exportData(dataMap, "edc_reportdsorderby", paraMap);
	}

	private void exportEdc_reportDsShowField(Map<String, Object> dataMap, String datasetid, boolean isMuti) {
		Map<String, String> paraMap = new HashMap<String, String>();
		String key = "datasetid";
		if(isMuti) {
			key += "@in";
		}
		paraMap.put(key, datasetid);
		exportData(dataMap, "edc_reportdsshowfield", paraMap);
	}

	private void exportEdc_reportDsTempTable(Map<String, Object> dataMap, String datasetid, boolean isMuti) {
		Map<String, String> paraMap = new HashMap<String, String>();
		String key = "datasetid";
		if(isMuti) {
			key += "@in";
		}
		paraMap.put(key, datasetid);
		exportData(dataMap, "edc_reportdstemptable", paraMap);
	}

	private void exportEdc_reportDsFilter(Map<String, Object> dataMap, String datasetid, boolean isMuti) {
		Map<String, String> paraMap = new HashMap<String, String>();
		String key = "datasetid";
		if(isMuti) {
			key += "@in";
		}
		paraMap.put(key, datasetid);
		exportData(dataMap, "edc_reportdsfilter", paraMap);
	}

	private void exportEdc_reportDsGroup(Map<String, Object> dataMap, String groupid, boolean isMuti) {
		Map<String, String> paraMap = new HashMap<String, String>();
		String key = "uuid";
		if(isMuti) {
			key += "@in";
		}
		paraMap.put(key, groupid);
		exportData(dataMap, "edc_reportdsgroup", paraMap);
	}

	private void exportEdc_reportDsField(Map<String, Object> dataMap, String tableid, boolean isMuti) {
		Map<String, String> paraMap = new HashMap<String, String>();
		String key = "tableid";
		if(isMuti) {
			key += "@in";
		}
		paraMap.put(key, tableid);
		exportData(dataMap, "edc_reportdsfield", paraMap);
	}

	/**
	 *
	 * @param tablename
	 * @param paraMap 键包含@时按"列@操作符"拼接,值为括号内逗号分隔的id,逐个绑定参数;否则按"列 = ?"绑定参数
	 */
	private List<Map> exportData(Map<String, Object> dataMap, String tablename, Map<String, String> paraMap) {
		List<String> paraList = new ArrayList<String>();
		// Builds "select * from T where ... and 1=1"; every condition is followed by ' and ', so
		// the closing '1=1' ends the chain and also stands alone when paraMap is empty.
		StringBuilder sqlSb = new StringBuilder("select * from ");
		sqlSb.append(tablename);
		sqlSb.append(" where ");
		for(String key : paraMap.keySet()) {
			// A plain key yields 'col = ?' with its value bound.
			if(!key.contains("@")) {
				sqlSb.append(" " + key + " = ? ");
				sqlSb.append(" and ");
				paraList.add(paraMap.get(key));
			} else {
				// A key of the form 'col@op' splits into column and operator, e.g. 'uuid@in' gives
				// 'uuid in (?,?)'.
				String[] keys = key.split("@");
				//key是id,操作是in,value也是ids
				List<String> inValues = splitInValues(Util.null2String(paraMap.get(key)));
				// An empty list becomes '1=0', so the query returns no rows instead of being built
				// as 'in ()'.
				if(inValues.isEmpty()) {
					sqlSb.append(" 1=0 ");
				} else {
					sqlSb.append(" " + keys[0] + " " + keys[1] + " (");
					for(int i = 0; i < inValues.size(); i++) {
						sqlSb.append(i == 0 ? "?" : ",?");
						paraList.add(inValues.get(i));
					}
					sqlSb.append(")");
				}
				sqlSb.append(" and ");
			}
		}
		sqlSb.append(" 1=1 ");

		List<Map> resMap = DBUtil.queryForList(sqlSb.toString(), Map.class,paraList);
		// Group rows come from several calls per sheet, so rows already stored under this name are
		// added to the new result before it is saved.
		if("edc_reportdsgroup".equalsIgnoreCase(tablename)) {
			if(dataMap.containsKey(tablename)) {
				resMap.addAll((List)dataMap.get(tablename));
			}
		} else if("edc_reportdataset".equalsIgnoreCase(tablename)) {
			//取模板关联的uuid
			for(Map<String, String> datasetMap : resMap) {
				if("CubeMode".equalsIgnoreCase(datasetMap.get("template"))) {
					datasetMap.put("realteduuid", DBUtil.queryForObject(" select modecode  from modeinfo where id = ?", String.class, datasetMap.get("templateid")));
				} else if("CubeForm".equalsIgnoreCase(datasetMap.get("template"))) {
					datasetMap.put("realteduuid", DBUtil.queryForObject(" select uuid  from workflow_bill where id = ?", String.class, datasetMap.get("templateid")));
				}
			}
		}
		// Results are stored under the lowercase table name, which import reads; for any table
		// other than groups, a later call with the same name replaces the earlier list.
		dataMap.put(tablename.toLowerCase(), resMap);
		return resMap;
	}

	public static List<String> splitInValues(String value) {
		List<String> values = new ArrayList<String>();
		// Reverses the quoting used by the export builders, e.g. "('a', 'b''c', d )" yields [a,
		// b'c, d]; an empty or blank input yields an empty list.
		String s = value.trim();
		// Only one pair of outer parentheses is removed.
		if(s.startsWith("(") && s.endsWith(")")) {
			s = s.substring(1, s.length() - 1);
		}
		int i = 0;
		int n = s.length();
		while(i < n) {
			char c = s.charAt(i);
			if(c == ',' || Character.isWhitespace(c)) {
				i++;
				continue;
			}
			StringBuilder sb = new StringBuilder();
			// Inside a quoted item a doubled quote is one literal quote and a lone quote ends the
			// item; an unterminated quote takes the rest of the string.
			if(c == '\'') {
				i++;
				while(i < n) {
					char ch = s.charAt(i);
					if(ch == '\'') {
						if(i + 1 < n && s.charAt(i + 1) == '\'') {
							sb.append('\'');
							i += 2;
							continue;
						}
						i++;
						break;
					}
					sb.append(ch);
					i++;
				}
				values.add(sb.toString());
			} else {
				// An unquoted item runs to the next comma and is trimmed, so spaces inside it are
				// kept.
				while(i < n && s.charAt(i) != ',') {
					sb.append(s.charAt(i));
					i++;
				}
				values.add(sb.toString().trim());
			}
		}
		return values;
	}

	private void compressZip(String appid, Map<String, Object> dataMap, ZipOutputStream out) {
		try {
			// fastjson serialises the whole dataMap: each top-level key is a table name holding
			// its row list, plus operateType.
			String jsonStr = new JSONObject(dataMap).toJSONString();
			InputStream is = new ByteArrayInputStream(jsonStr.getBytes("UTF-8"));
			// The zip entry is named '<sheetId>.json'.
			ZipUtils.doZip(is, appid +".json", out, "");
		} catch (Exception e) {
			e.printStackTrace();
			throw new ECException(e.getMessage(), e);
		}


	}
	/***********************导出end*************************************************************************************************/


	/***********************导入start*************************************************************************************************/

	public void uploadReport(JSONObject jo, User user, boolean isUpdate, Map<String,String> dsMap,List<String> newSheetIds,String logid) {
		this.user = user;
		this.isUpdate = isUpdate;
		// The caller's dsMap becomes the data set id map itself, so ids added during import are
		// visible to the caller afterwards.
		this.datasetidMap = dsMap;
		this.logid=logid;
		// The writes below share one transaction; on any exception rollbackTransaction is called
		// and the error is rethrown as ECException.
		DBUtil.beginTransaction();
		try {
			// Must run first: it fills groupMap or selectGroup, which the sheet and data set steps
			// read.
			selectGroup = handleGroup(jo);//如果是页面选中的再去查询,随机生成不符合;如果是更新导入的需要查询这些东西
			/*******************************************************************************************************/
			edc_reportsheetData(jo,newSheetIds);
			edc_reportdatasetData(jo);
				edc_reportqueryfieldData(jo);
				edc_reportsheetdsData(jo);
				edc_reportsheetfieldData(jo);
				edc_reportsheetlayoutData(jo);
				edc_reportsheetpropsData(jo);
				edc_reportstchartseriesData(jo);
				edc_reportworkbookpropsData(jo);
				edc_reportdstemptableData(jo);
				edc_reportdstableData(jo);
				edc_reportdsfilterData(jo);
				edc_reportdsinftableData(jo);
				edc_reportdsinffieldData(jo);
				edc_reportdsinfparamsData(jo);
				edc_reportdsorderbyData(jo);
				edc_reportdsshowfieldData(jo);
				edc_reportSheetSplit(jo);
				edc_reportdsfieldData(jo);
			DBUtil.commitTransaction();
		} catch (Exception e) {
			DBUtil.rollbackTransaction();
			e.printStackTrace();
			throw new ECException(e.getMessage(), e);
		}


	}

	private void edc_reportsheetData(JSONObject jsonObject,List<String> newSheetIds) {
		JSONArray ja = jsonObject.getJSONArray("edc_reportsheet");
		// A missing array, or update mode, does nothing.
		if(!isUpdate && ja != null) {
			for(int i = 0; i < ja.size(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				sheetids.add(jo.getString("uuid"));
				// Keeps the exported uuid when the target has no such sheet, otherwise uses a
				// random one; e.g. a second import of the same file into the same database gets a
				// fresh uuid.
				String newuuid = generateUuid("edc_reportsheet", jo.getString("uuid"), "uuid");
				newSheetIds.add(newuuid);
				shid=newuuid;
				sheetidMap.put(jo.getString("uuid"), newuuid);
				jo.put("uuid", newuuid);
				jo.put("name", jo.getString("name") + "_"  + DateUtil.getNowDateTimeStr());
				jo.put("createtime", DateUtil.getCurDateTime());
				//有页面选中的分组则使用它,否则换成导入后的分组id
				if(Util.isNotEmpty(selectGroup)) {
					jo.put("groupid", selectGroup);
				} else {
					String oldGroupId = jo.getString("groupid");
					// Non-default groups are mapped through groupMap, which handleGroup fills from
					// the file's group rows; 'default' is kept as is.
					if(!"default".equalsIgnoreCase(oldGroupId)) {
						jo.put("groupid", groupMap.get(oldGroupId));
					}
				}
				//导入的时候不保存预览图
				jo.put("previewimage", "");
				// With a log id, the log row's appid is rewritten on every sheet with all ids in
				// newSheetIds so far, including any the caller put there.
				if(Util.isNotEmpty(logid)){
                updateImpExpLog(newSheetIds);}
				// Sheet rows take the branch of insertData that also sets name, creator and
				// createtime.
				insertData(jo, "edc_reportsheet", "uuid", "", "", false);
			}
		}
	}

	private void edc_reportdatasetData(JSONObject jsonObject) {
		JSONArray ja = jsonObject.getJSONArray("edc_reportdataset");
		if(!isUpdate && ja != null) {
			for(int i = 0; i < ja.size(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				// A uuid already inserted by this instance is not inserted again, and its child
				// rows are skipped in later steps; datasetids lives on the instance, so this also
				// holds across uploadReport calls.
				if(datasetids.contains(jo.getString("uuid"))) {
					//相同的数据集合不再处理(数据源+数据表+字段)
					skipdatasetids.add(jo.getString("uuid"));
				} else {
					datasetids.add(jo.getString("uuid"));
					String newuuid = generateUuid("edc_reportdataset", jo.getString("uuid"), "uuid");
					datasetidMap.put(jo.getString("uuid"), newuuid);
					jo.put("uuid", newuuid);
					jo.put("name", jo.getString("name") + "_"  + DateUtil.getNowDateTimeStr());
					jo.put("createtime", DateUtil.getCurDateTime());
					//有页面选中的分组则使用它,否则换成导入后的分组id
					if(Util.isNotEmpty(selectGroup)) {
						jo.put("groupid", selectGroup);
					} else {
						String oldGroupId = jo.getString("groupid");
						if(!"default".equalsIgnoreCase(oldGroupId)) {
							jo.put("groupid", groupMap.get(oldGroupId));
						}
					}
					/**
					 * 替换数据源模板id,不然无法定位到数据源的模板
					 * 建模(id) 表单(id)
					 */
					String template = jo.getString("template");
					String realteduuid = jo.getString("realteduuid");
					// The exported realteduuid is resolved to a local template id: modeinfo by
					// modecode for CubeMode, or workflow_bill by uuid for CubeForm. The old-to-new
					// pair goes into templateIdMap for the filter step; if it cannot be resolved,
					// a failure entry (logtype 1) is logged and the exported templateid stays.
					if("CubeMode".equalsIgnoreCase(template)) {
						if(Util.isNotEmpty(realteduuid)) {
							String id = DBUtil.queryForObject("select id from modeinfo where modecode = ?", String.class, realteduuid);
							if(Util.isNotEmpty(id)) {
								templateIdMap.put(jo.getString("templateid"), id);
								jo.put("templateid", id);//对应关系要存好
							} else {
								insertImpExpDetailLog("edc_reportdataset", "数据集合[" + newuuid + "],类型[CubeMode]未能替换数据源模板ID", "1", shid);
							}
						} else {
							insertImpExpDetailLog("edc_reportdataset", "数据集合[" + newuuid + "],类型[CubeMode]未能替换数据源模板ID", "1", shid);
						}
					} else if("CubeForm".equalsIgnoreCase(template)) {
						if(Util.isNotEmpty(realteduuid)) {
							String id = DBUtil.queryForObject(" select id from workflow_bill where uuid = ? ", String.class, realteduuid);
							if(Util.isNotEmpty(id)) {
								templateIdMap.put(jo.getString("templateid"), id);
								jo.put("templateid", id);//对应关系要存好
							} else {
								insertImpExpDetailLog("edc_reportdataset", "数据集合[" + newuuid + "],类型[CubeForm]未能替换数据源模板ID", "1", shid);
							}
						} else {
							insertImpExpDetailLog("edc_reportdataset", "数据集合[" + newuuid + "],类型[CubeForm]未能替换数据源模板ID", "1", shid);
						}
					}
					insertData(jo, "edc_reportdataset", "uuid", "", "", false);
				}

			}
		}
	}

	private void edc_reportqueryfieldData(JSONObject jsonObject) {
		JSONArray ja = jsonObject.getJSONArray("edc_reportqueryfield");
		if(!isUpdate && ja != null) {
			for(int i = 0; i < ja.size(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				String newuuid = generateUuid("edc_reportqueryfield", jo.getString("uuid"), "uuid");
				jo.put("uuid", newuuid);
				/**update-s 更新里面的数据集合id**/
				String fieldOptions = Util.null2String(jo.getString("fieldoptions"));
				String sqlOptions = Util.null2String(jo.getString("sqloptions"));
				// Old data set ids inside these option strings are replaced as text by their new
				// ids from datasetidMap; every entry is applied, including ids the caller passed
				// in.
				if(Util.isNotEmpty(fieldOptions) || Util.isNotEmpty(sqlOptions)) {
					for(String key : datasetidMap.keySet()) {
						fieldOptions = fieldOptions.replace(key, datasetidMap.get(key));
						sqlOptions = sqlOptions.replace(key, datasetidMap.get(key));
					}
					jo.put("fieldoptions", fieldOptions);
					jo.put("sqloptions", sqlOptions);
				}
				/**update-e 更新里面的数据集合id**/
				insertData(jo, "edc_reportqueryfield", "uuid", "sheetid", "datasetid", false);
			}
		}
	}

	private void edc_reportsheetchartData(JSONObject jsonObject) {
	}

	private void edc_reportsheetdsData(JSONObject jsonObject) {
		JSONArray ja = jsonObject.getJSONArray("edc_reportsheetds");
		if(!isUpdate && ja != null) {
			for(int i = 0; i < ja.size(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				String newuuid = generateUuid("edc_reportsheetds", jo.getString("uuid"), "uuid");
				jo.put("uuid", newuuid);

				insertData(jo, "edc_reportsheetds", "uuid", "sheetid", "datasetid", false);
			}
		}
	}

	private void edc_reportsheetfieldData(JSONObject jsonObject) {
		JSONArray ja = jsonObject.getJSONArray("edc_reportsheetfield");
		if(!isUpdate && ja != null) {
			for(int i = 0; i < ja.size(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				String newuuid = generateUuid("edc_reportsheetfield", jo.getString("uuid"), "uuid");
				jo.put("uuid", newuuid);

				// The sheet link column of this table is reportsheetid.
				insertData(jo, "edc_reportsheetfield", "uuid", "reportsheetid", "datasetid", false);
			}
		}
	}

	private void edc_reportsheetlayoutData(JSONObject jsonObject) {
		JSONArray ja = jsonObject.getJSONArray("edc_reportsheetlayout");
		if(!isUpdate && ja != null) {
			for(int i = 0; i < ja.size(); i++) {
				JSONObject jo = ja.getJSONObject(i);

				// Layout rows keep their boardid, which does not identify a single row; insertData
				// relies on the sheetid placeholder -1 to update only the row it has just
				// inserted.
				insertData(jo, "edc_reportsheetlayout", "boardid", "sheetid", "", false);
			}
		}
	}

	private void edc_reportsheetpropsData(JSONObject jsonObject) {
		JSONArray ja = jsonObject.getJSONArray("edc_reportsheetprops");
		if(!isUpdate && ja != null) {
			for(int i = 0; i < ja.size(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				String newuuid = generateUuid("edc_reportsheetprops", jo.getString("uuid"), "uuid");
				jo.put("uuid", newuuid);
				insertData(jo, "edc_reportsheetprops", "uuid", "sheetid", "", false);
			}
		}
	}

	private void edc_reportSheetSplit(JSONObject jsonObject) {
		JSONArray ja = jsonObject.getJSONArray("edc_reportsheetsplit");
		if(!isUpdate && ja != null) {
			for(int i = 0; i < ja.size(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				String newuuid = generateUuid("edc_reportsheetsplit", jo.getString("uuid"), "uuid");
				jo.put("uuid", newuuid);
				insertData(jo, "edc_reportsheetsplit", "uuid", "sheetid", "", false);
			}
		}
	}

	private void edc_reportstchartseriesData(JSONObject jsonObject) {
		JSONArray ja = jsonObject.getJSONArray("edc_reportstchartseries");
		if(!isUpdate && ja != null) {
			for(int i = 0; i < ja.size(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				String newuuid = generateUuid("edc_reportstchartseries", jo.getString("uuid"), "uuid");
				jo.put("uuid", newuuid);
				insertData(jo, "edc_reportstchartseries", "uuid", "sheetid", "", false);
			}
		}
	}

	private void edc_reportworkbookpropsData(JSONObject jsonObject) {
		JSONArray ja = jsonObject.getJSONArray("edc_reportworkbookprops");
		if(!isUpdate && ja != null) {
			for(int i = 0; i < ja.size(); i++) {
				JSONObject jo = ja.getJSONObject(i);

				// The row is keyed by the new sheet id, not by a uuid: an empty row is inserted,
				// read back to learn the table's columns, and then filled with every exported
				// column the table has except sheetid.
				DBUtil.update("insert into edc_reportworkbookprops (sheetid) values(?)", sheetidMap.get(jo.getString("sheetid")));

				Map objMap = DBUtil.queryForObject("select * from edc_reportworkbookprops where sheetid = ?", Map.class,  sheetidMap.get(jo.getString("sheetid")));
				StringBuilder updateStr = new StringBuilder();
				List<Object> params = new ArrayList<Object>();
				for(Object columnObj : jo.keySet()) {
					String column = columnObj.toString();
					if(objMap.containsKey(column) && !column.equals("sheetid")) {
							updateStr.append(column).append("=?,");
							params.add(emptyToNull(jo.getString(column)));
					}
				}
				updateStr.deleteCharAt(updateStr.length() - 1);//去除最后一个逗号
				// objMap's sheetid is the new id just inserted, so the update targets that row.
				params.add(emptyToNull(objMap.get("sheetid")));
				DBUtil.update("update edc_reportworkbookprops set " + updateStr.toString() + " where sheetid = ? ", params.toArray());
			}
		}
	}


	private void edc_reportdstemptableData(JSONObject jsonObject) {
		JSONArray ja = jsonObject.getJSONArray("edc_reportdstemptable");
		if(!isUpdate && ja != null) {
			for(int i = 0; i < ja.size(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				// Tables of a skipped data set are recorded so that their fields are skipped
				// later.
				if(skipdatasetids.contains(jo.getString("datasetid"))) {
					skiptableids.add(jo.getString("uuid"));
				} else {
					String uuid = generateUuid("edc_reportdstemptable", jo.getString("uuid"), "uuid");
					// tableMap must hold the temp table ids before edc_reportdstableData remaps
					// temptableid.
					tableMap.put(jo.getString("uuid"), uuid);
					jo.put("uuid", uuid);
					insertData(jo, "edc_reportdstemptable", "uuid", "", "datasetid", false);
				}
			}
		}
	}

	private void edc_reportdstableData(JSONObject jsonObject) {
		JSONArray ja = jsonObject.getJSONArray("edc_reportdstable");
		if(!isUpdate && ja != null) {

			/**跳过的数据集合下的表不处理**/
			for(int i = 0; i < ja.size(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				if(skipdatasetids.contains(jo.getString("datasetid"))) {
					skiptableids.add(jo.getString("uuid"));
				} else {
					String tempTableid = jo.getString("temptableid");
					if(Util.isNotEmpty(tempTableid)) {
						// Points the table at its imported temp table; an id missing from tableMap
						// yields null.
						jo.put("temptableid", tableMap.get(tempTableid));
					}
					String uuid = generateUuid("edc_reportdstable", jo.getString("uuid"), "uuid");
					tableMap.put(jo.getString("uuid"), uuid);
					jo.put("uuid", uuid);
					insertData(jo, "edc_reportdstable", "uuid", "", "datasetid", false);
				}
			}

		}
	}


	private void edc_reportdsfilterData(JSONObject jsonObject) {
		JSONArray ja = jsonObject.getJSONArray("edc_reportdsfilter");
		if(!isUpdate && ja != null) {
			// Filters form a tree through parentid, so new ids are assigned in a first pass and
			// parentid is remapped in a second; otherwise a child listed before its parent would
			// find no entry.
			Map<String, String> filterMap = new HashMap<String, String>();
			for(int i = 0; i < ja.size(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				if(!skipdatasetids.contains(jo.getString("datasetid"))) {			
					String uuid = generateUuid("edc_reportdsfilter", jo.getString("uuid"), "uuid");
					filterMap.put(jo.getString("uuid"), uuid);
					jo.put("uuid", uuid);
					/**
					 * 替换数据源模板id
					 * 建模 流程
					 */
					if("t1.formmodeid".equalsIgnoreCase(jo.getString("fieldname"))) {
						String value = templateIdMap.get(jo.getString("value"));
						if(Util.isNotEmpty(value)) {
						jo.put("value", value);}
					}
				}
			}
			/**新id全部生成后再替换parentid并插入**/
			for(int i = 0; i < ja.size(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				if(skipdatasetids.contains(jo.getString("datasetid"))) continue;
				if(Util.isNotEmpty(jo.getString("parentid"))) {
					jo.put("parentid", filterMap.get(jo.getString("parentid")));
				}
				insertData(jo, "edc_reportdsfilter", "uuid", "", "datasetid", false);
			}
		}
	}


	private void edc_reportdsinftableData(JSONObject jsonObject) {
		JSONArray ja = jsonObject.getJSONArray("edc_reportdsinftable");
		if(!isUpdate && ja != null) {

			for(int i = 0; i < ja.size(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				if(skipdatasetids.contains(jo.getString("datasetid"))) {
					skiptableids.add(jo.getString("uuid"));
				} else {
					String uuid = generateUuid("edc_reportdsinftable", jo.getString("uuid"), "uuid");
					tableMap.put(jo.getString("uuid"), uuid);
					jo.put("uuid", uuid);
					insertData(jo, "edc_reportdsinftable", "uuid", "", "datasetid", false);
				}

			}

		}
	}

	private void edc_reportdsinffieldData(JSONObject jsonObject) {
		JSONArray ja = jsonObject.getJSONArray("edc_reportdsinffield");
		if(!isUpdate && ja != null) {

			/**update 忽略skiptableids影响的字段**/
			for(int i = 0; i < ja.size(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				if(!skiptableids.contains(jo.getString("tableid"))) {
					String newuuid = generateUuid("edc_reportdsinffield", jo.getString("uuid"), "uuid");
					jo.put("uuid", newuuid);
					// tableid is set to the new interface table id, and insertData remaps the
					// row's datasetid.
					jo.put("tableid", tableMap.get(jo.getString("tableid")));
					insertData(jo, "edc_reportdsinffield", "uuid", "", "datasetid", false);
				}
			}


		}
	}


	private void edc_reportdsinfparamsData(JSONObject jsonObject) {
		JSONArray ja = jsonObject.getJSONArray("edc_reportdsinfparams");
		if(!isUpdate && ja != null) {

			/**update 忽略skiptableids影响的字段**/
			for(int i = 0; i < ja.size(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				if(!skiptableids.contains(jo.getString("tableid"))) {
					// This table's key column is id, not uuid.
					String newuuid = generateUuid("edc_reportdsinfparams", jo.getString("id"), "id");
					jo.put("id", newuuid);
					insertData(jo, "edc_reportdsinfparams", "id", "", "datasetid", false);
				}
			}


		}
	}

	private void edc_reportdsorderbyData(JSONObject jsonObject) {
		JSONArray ja = jsonObject.getJSONArray("edc_reportdsorderby");
		if(!isUpdate && ja != null) {

			for(int i = 0; i < ja.size(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				if(!skipdatasetids.contains(jo.getString("datasetid"))) {
					String newuuid = generateUuid("edc_reportdsorderby", jo.getString("uuid"), "uuid");
					jo.put("uuid", newuuid);
					insertData(jo, "edc_reportdsorderby", "uuid", "", "datasetid", false);
				}

			}
		}
	}


	private void edc_reportdsshowfieldData(JSONObject jsonObject) {
		JSONArray ja = jsonObject.getJSONArray("edc_reportdsshowfield");
		if(!isUpdate && ja != null) {

			for(int i = 0; i < ja.size(); i++) {
				JSONObject jo=ja.getJSONObject(i);
				if(!skipdatasetids.contains(jo.getString("datasetid"))) {
					String newuuid=generateUuid("edc_reportdsshowfield", jo.getString("uuid"),"uuid");
					jo.put("uuid", newuuid);
					insertData(jo,"edc_reportdsshowfield", "uuid","","datasetid", false);
				}

			}
		}
	}

	private void edc_reportdsfieldData(JSONObject jsonObject) {
		JSONArray ja = jsonObject.getJSONArray("edc_reportdsfield");
		if(!isUpdate && ja != null) {

			for(int i = 0; i < ja.size(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				/*忽略 Skiptableids*/
				if(!skiptableids.contains(jo.getString("tableid"))) {
				// Only field1, field2 and the remapped tableid are copied; no id is generated and
				// no detail log entry is written.
				DBUtil.update("insert into edc_reportdsfield (field1, field2, tableid) values (?,?,?)",
						jo.getString("field1"),
						jo.getString("field2"),
						tableMap.get(jo.getString("tableid")));
				}
			}
		}
	}

	private String handleGroup(JSONObject jsonObject) {
		// Returns 'default', a group uuid or null; a non-empty result is applied to every imported
		// sheet and data set.
		if("default".equalsIgnoreCase(appGroups)) {
			return "default";
		}
		if(Util.isNotEmpty(appGroups)) {
			/**页面上选择的分组,可能是由uuid或者是分组名称**/
			String uuid = DBUtil.queryForObject("select uuid from edc_reportdsgroup where name = ? or uuid = ?", String.class, appGroups, appGroups);

			if(Util.isEmpty(uuid)) {
				uuid = Util.getUUID();
				DBUtil.update("insert into edc_reportdsgroup (uuid, name, showorder) values (?,?,?)", uuid, appGroups, 0);
			}
			return uuid;
		} else {
			// Without a page choice, each exported group is matched to an existing group by uuid
			// or name, or created; groupMap records old uuid to local uuid for the later groupid
			// rewrite.
			JSONArray ja = jsonObject.getJSONArray("edc_reportdsgroup");
			if(ja != null) {
				for(int i = 0; i < ja.size(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					String uuid = DBUtil.queryForObject("select uuid from edc_reportdsgroup where uuid = ? or name = ?", String.class, jo.getString("uuid"), jo.getString("name"));

					if(Util.isEmpty(uuid)) {
						uuid = Util.getUUID();
						DBUtil.update("insert into edc_reportdsgroup (uuid, name, showorder) values (?,?,?)", uuid, jo.getString("name"), 0);
					}
					groupMap.put(jo.getString("uuid"), uuid);
				}
			}
		}
		return null;
	}

	/**
	 * 先插入带主键的空行,再按表中存在的列逐个更新补全;
	 * sheetid、datasetid列替换为新id
	 * @param tablename
	 * @param idname reportsheet:uuid,reportdataset:uuid,reportsheetfield:uuid
	 * @param sheetidname 需要以sheetid关联的列名
	 * @param datasetidname 需要以datasetid关联的列名
	 * @param needNewuuid
	 */
	private void insertData(JSONObject jo, String tablename, String idname, String sheetidname, String datasetidname, boolean needNewuuid) {
		String uuid = jo.getString(idname);
		// needNewuuid is false at every call here, so the id already set in jo is used.
		if(needNewuuid) {
			uuid = Util.getUUID();
		}
		// Stage one inserts a skeleton row holding the id, with link columns set to the
		// placeholder -1; sheets and data sets instead get name, creator and createtime.
		if(!"edc_reportsheet".equalsIgnoreCase(tablename) && !"edc_reportdataset".equalsIgnoreCase(tablename)) {
			if("edc_reportsheetsplit".equalsIgnoreCase(tablename)) {
				// Split rows start with sheetid -1 and sheetindex 0.
				DBUtil.update("insert into " + tablename + " (" + idname + " ," + sheetidname + ", sheetindex) values (?,?,?)", uuid, -1, 0);
			} else if("edc_reportdstable".equalsIgnoreCase(tablename)) {
				// Plain tables get their descriptive columns and the old datasetid up front; the
				// later update maps datasetid through datasetidMap.
				DBUtil.update("insert into " + tablename + " (" + idname + ", tablename, jointype,name, nameindex,shortindex, datasetid) values (?,?,?,?,?,?,?)", uuid,
						jo.getString("tablename"),
						jo.getString("jointype"),
						jo.getString("name"),
						jo.getString("nameindex"),
						jo.getString("shortindex"),
						jo.getString("datasetid")
				);
			} else if(Util.isNotEmpty(sheetidname) && Util.isNotEmpty(datasetidname)) {
				DBUtil.update("insert into " + tablename + " (" + idname + " ," + sheetidname + "," + datasetidname + ") values (?,?,?)", uuid, -1, -1);
			} else if(Util.isNotEmpty(sheetidname) && Util.isEmpty(datasetidname)) {
				DBUtil.update("insert into " + tablename + " (" + idname + " ," + sheetidname + ") values (?,?)", uuid, -1);
			} else if(Util.isEmpty(sheetidname) && Util.isNotEmpty(datasetidname)) {
				DBUtil.update("insert into " + tablename + " (" + idname + " ," + datasetidname + ") values (?,?)", uuid, -1);
			}
			else {
				DBUtil.update("insert into " + tablename + " (" + idname + ") values (?)", uuid);
			}
		} else {
			// creator is the importing user's id.
			DBUtil.update("insert into " + tablename + " (" + idname + ", name, creator, createtime) values (?,?,?,?)",
							uuid,
							jo.getString("name"), user.getUID(),  jo.getString("createtime"));
		}
		// The row is read back so its column names are known; only exported keys that exist as
		// columns are updated, so fields the target table lacks are dropped.
		Map map = DBUtil.queryForObject("select * from " + tablename + " where " + idname + " = ?", Map.class, uuid);
		// If the row is not visible yet, there is one retry after 200 ms; if it is still missing,
		// the method returns without filling the row or logging.
		if(map == null) {
			Log.warn("EDC提示：架构部缓存问题，需要等待0.2s再次获取试下");
			try {
				Thread.sleep(200);
				map = DBUtil.queryForObject("select * from " + tablename + " where " + idname + " = ?", Map.class, uuid);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(map == null) {
			Log.warn("*****EDC提示：因为缓存问题，依然没有获取到！！！!");
			return;
		}
		StringBuilder updateStr = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		for(Object key : jo.keySet()) {
			String keyStr = key.toString();
			//sheetidname & datasetidname 同时为空也要插入数据(如:edc_reportsheetlayout)
			if(map.containsKey(sheetidname) && keyStr.equalsIgnoreCase(sheetidname)) {
				updateStr.append(keyStr).append("=?,");
				params.add(emptyToNull(sheetidMap.get(jo.get(keyStr))));
			} else if(map.containsKey(datasetidname) && keyStr.equalsIgnoreCase(datasetidname)) {
				updateStr.append(keyStr).append("=?,");
				params.add(emptyToNull(datasetidMap.get(jo.get(keyStr))));
			} else if(map.containsKey(keyStr) && (!keyStr.equals(idname))) {
				updateStr.append(keyStr).append("=?,");
				// timeversion on edc_reportsheetfield and child_merge on edc_reportsheetprops are
				// bound as long, with null as 0; e.g. "3" binds 3L.
				if(("edc_reportsheetfield".equalsIgnoreCase(tablename) && ("timeversion".equalsIgnoreCase(keyStr))) ||
						("edc_reportSheetProps".equalsIgnoreCase(tablename) && ("child_merge".equalsIgnoreCase(keyStr)))) {
					params.add(emptyToNull(jo.get(keyStr) == null ? 0 : Long.parseLong(Util.null2String(jo.get(keyStr)))));
				} else {					
					params.add(emptyToNull((jo.get(keyStr))));
				}
			}
		}
		updateStr.deleteCharAt(updateStr.length() - 1);//去除最后一个逗号
		// The id is bound last, matching the WHERE clause that follows.
		params.add(uuid);
		String where = idname + " = ?";
		if("edc_reportsheetlayout".equalsIgnoreCase(tablename)) {
			//布局行没有自己的主键:只更新画板上刚插入的那一行(sheetid 为 -1)
			where += " and " + sheetidname + " = ?";
			params.add("-1");
		}
		DBUtil.update("update " + tablename + " set " + updateStr.toString() + " where " + where, params.toArray());
		// Each filled row is logged as a success (logtype 0) against the current sheet shid.
		insertImpExpDetailLog(tablename, tablename + "数据插入成功：ID["+uuid+"]", "0", shid);
	}

	/**
	 * 删除原有数据<未处理>
	 * @param tablename
	 * @param relateSheetid
	 * @param relateDatasetid
	 */
	private void deleteOrgData(String tablename, boolean relateSheetid, boolean relateDatasetid) {
		if(!relateSheetid && !relateDatasetid) {
			return;
		}
		String delSql = "delete from " + tablename + " where "; 
		DBUtil.update("delete from " + tablename + " where ");

	}

	/**
	 * 导入更新画布id字段 appid
	 * @param sheetids
	 */
	private void updateImpExpLog(List<String> sheetids) {
		// Stores the comma-joined new sheet ids as the log row's appid, e.g. [a, b] gives 'a,b'.
		DBUtil.update("update edc_impexp_report_log set appid = ? where id = ?", StringUtil.join(sheetids, ","), logid);
	}

	/**
	 * 插入操作详情日志
	 * @param tablename  : 操作的表名称
	 * @param message 操作情况
	 * @param logtype 日志类型,0成功,1失败
	 */
	private void insertImpExpDetailLog(String tablename, String message, String logtype, String appid) {
		DBUtil.update("insert into edc_impexp_report_logdetail (logid, tablename, logtype, message,appid) values (?,?,?,?,?)",
				logid, tablename, logtype, message, appid);
	}

	private Object emptyToNull(Object value) {
		// Applied to every value bound in the updates, so empty exported values are written as
		// null.
		if(Util.isEmpty(value)) {
			return null;
		}
		return value;
	}

	private void insertImpExpLog() {
		// No log row is written when no sheet row was exported.
		if(exportIds == null || exportIds.size() == 0) {
			return;
		}
		String uuid = Util.getUUID();
		String currentDate = DateUtil.getCurrentDateString();
		String currentTime = DateUtil.getOnlyCurrentTimeString();
		// FILEID and TYPE are both written as 0, and FILENAME and filepath come from the export
		// parameters.
		DBUtil.update("insert into edc_impexp_report_log (uuid, appid, creator, createdate, createtime, FILEID, TYPE,  FILENAME, filepath) values (?,?,?,?,?,?,?,?,?)",
				uuid,
				StringUtil.join(exportIds, ","),
				user.getUID(),
				currentDate,
				currentTime,
				0,
				0,
				fieldname,
				tmpZipUrl);//FILEID写死0
		// The log row's id is read back by the generated uuid and kept in the field.
		String logid = DBUtil.queryForObject("select id from edc_impexp_report_log where uuid = ? ", String.class, uuid);
		this.logid = logid;
	}
	private String generateUuid(String tablename, String uuid, String columnName) {
		// Returns the given id when no row in the table has it in columnName, otherwise a random
		// UUID; e.g. importing sheet 'abc' into a database without it keeps 'abc', while a second
		// import of the same file gets a new id.
		Map map = DBUtil.queryForObject("select 1 from " + tablename + " where " + columnName + " = ?", Map.class, uuid);
		if(map == null) 
			return uuid;
		return Util.getUUID();
	}
}
