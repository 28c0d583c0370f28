/*
 * Reads, creates, renames, soft-deletes and copies report sheet records and their child rows
 * (fields, query fields, dataset links, sheet props, split settings, workbook props) through
 * DBUtil SQL calls. Loading a sheet hands field retrieval to an Engine picked by the sheet's quick
 * type, and only Custom sheets also get query fields and, on request, sheet and workbook props.
 * Copying is two-step: copySheetBase inserts new sheet rows and returns a map from each new uuid
 * to its source uuid, the same (newUUID, oldUUID) pair that the copySheet* and copyWorkbookProps
 * methods take to duplicate child rows. The class keeps no state; each method works only from its
 * arguments and the database.
 */
package com.zalredex.core.biz.board;

import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.ECException;
import com.zalredex.action.Params;
import com.zalredex.analysis.engine.Engine;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.ComInfoUtil;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.bus.util.EDCUtil;
import com.zalredex.bus.util.WbiUtil;
import com.zalredex.core.biz.dataset.DataSetBiz;
import com.zalredex.core.biz.dataset.DataSetGroupBiz;
import com.zalredex.core.consts.QuickType;
import com.zalredex.core.entity.EdcReportSheetProps;
import com.zalredex.core.entity.EdcReportWorkbookProps;
import com.zalredex.core.entity.LeftGroup;
import com.zalredex.core.entity.QueryField;
import com.zalredex.core.entity.ReportSheet;
import com.zalredex.core.spreadjs.Chart;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.util.DateUtil;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ReportSheetBiz {

	/**
	 * Shorthand that loads props and treats the request as non-mobile.
	 */
	public ReportSheet getReportSheetById(String reportSheetId) {
		return getReportSheetById(reportSheetId, true, false);
	}

	/**
	 * Returns null when no row has this uuid; the lookup does not filter on isdeleted, so
	 * soft-deleted sheets still load.
	 */
	public ReportSheet getReportSheetById(String reportSheetId, boolean needProps, boolean isMobile) {
		ReportSheet reportSheet = DBUtil.queryForObject("select uuid, name, quickType, groupId from edc_reportSheet where uuid = ? ", ReportSheet.class, reportSheetId);
		if (reportSheet != null) {
			// The engine for the sheet's quick type fills the sheet's field list in place, and
			// that list is read back through getFields() just below.
			Engine engine = Engine.getInstance(reportSheet.getQuickType());
			engine.getFields(reportSheet, -1, isMobile);
			if (reportSheet.getQuickType() == QuickType.Custom) {
				// Each Custom field's custom and data filter strings are passed back into their
				// own setters with the flag true, so whatever those setters do under that flag is
				// applied to the stored values.
				reportSheet.getFields().forEach(f -> {
					f.setCustomFilterFieldStr(f.getCustomFilterFieldStr(), true);
					f.setDataFilterFieldStr(f.getDataFilterFieldStr(), true);
				});
				reportSheet.setQueryFields(getQueryFields(reportSheetId));
				if (needProps) {
					// The printInfo column is aliased to printInfoStr; non-empty strings are
					// parsed with fastjson into the printInfo object, while empty ones leave
					// printInfo unset.
					reportSheet.setSheetProps(DBUtil.queryForList(" select sheetIndex, gridline, rowHeaderVisible,colHeaderVisible,name, printInfo printInfoStr, printLineVisible, child_merge childMerge, column_config columnConfig from edc_reportSheetProps where sheetId = ? ", EdcReportSheetProps.class, reportSheetId)
							.stream().map(sheet -> {
								if (Util.isNotEmpty(sheet.getPrintInfoStr())) {
									sheet.setPrintInfo(JSONObject.parseObject(sheet.getPrintInfoStr()));
								}
								return sheet;
							}).collect(Collectors.toList())
					);
					// The int-prefixed aliases map the numeric columns onto the entity's int-typed
					// properties.
					reportSheet.setWorkbookProps(DBUtil.queryForObject(" select backgroundImage, backgroundImageLayout, scrollbarShowMax intScrollbarShowMax, excelSheet intExcelSheet, secondauth intSecondauth, doubleauth intDoubleauth, authverifier intAuthverifier from edc_reportWorkbookProps where sheetId = ? ", EdcReportWorkbookProps.class, reportSheetId));
				}
			}
		}
		return reportSheet;
	}

	public List<Chart> getCharts(String reportSheetId, int index) {
		return null;
	}

	/**
	 * Rows come back ordered by showOrder, and each row map becomes a QueryField through its Map
	 * constructor.
	 */
	public List<QueryField> getQueryFields(String reportSheetId) {
		List<Map> list = DBUtil.queryForList(" select t1.uuid, t1.asNameIndex, t1.nameIndex, t1.name, t1.text, t1.displayType, t1.browserType, t1.selectOptions, t1.dataSetId, t1.showWhere as showWhere, t1.advancedSearchType, t1.defaultValueType,t1.defaultValue, t1.showOrder, t1.filterType, t1.fieldOptions, t1.sqlOptions, t1.snapshotValue, t1.selectedKey, t1.selectTableName, t1.selectDataField, t1.selectNameField, t1.selectAboutField, t1.selectParentUuid, t1.selectParentField, t1.selectParentCondition from edc_reportQueryField t1 where t1.sheetId = ? order by t1.showOrder", Map.class, reportSheetId);
		return list.stream().map(QueryField::new).collect(Collectors.toList());
	}

	public QueryField getQueryItemById(String id) {
		// Same column list as getQueryFields, but it selects one row by its own uuid instead of by
		// sheet.
		Map map = DBUtil.queryForObject(" select t1.uuid, t1.asNameIndex, t1.nameIndex, t1.name, t1.text, t1.displayType, t1.browserType, t1.selectOptions, t1.dataSetId, t1.showWhere as showWhere, t1.advancedSearchType, t1.defaultValueType,t1.defaultValue, t1.showOrder, t1.filterType, t1.fieldOptions, t1.sqlOptions, t1.snapshotValue, t1.selectedKey, t1.selectTableName, t1.selectDataField, t1.selectNameField, t1.selectAboutField, t1.selectParentUuid, t1.selectParentField, t1.selectParentCondition from edc_reportQueryField t1 where t1.uuid = ? ", Map.class, id);
		return new QueryField(map);
	}

	public List<ReportSheet> listByBoardId(String boardId, User user) {
		// Only sheets whose uuid appears in the share list EDCUtil builds for this user are
		// returned; that list is placed inside an IN clause, so it must be a valid SQL list.
		String sql = "select uuid, name from edc_reportSheet where boardId =  ? and uuid in (" + EDCUtil.getDashBoardShareStr(user.getUID()) + ")";
		return DBUtil.queryForList(sql, ReportSheet.class, boardId);
	}

	public String updateSheet(String sheetId, String newId, String boardId, String groupId, QuickType quickType, String name, String cusCode, long uid) {
		// Overload for callers without an app id; it passes null as appid.
		return updateSheet(sheetId, newId, boardId, groupId, quickType, name, cusCode, uid, null);
	}

	/**
	 * Insert-or-update that returns the uuid of the row it wrote. Example: sheetId empty, newId
	 * "n1" with no row yet gives an insert under uuid "n1"; sheetId "s1" gives an update of "s1"
	 * and returns "s1".
	 */
	public String updateSheet(String sheetId, String newId, String boardId, String groupId, QuickType quickType, String name, String cusCode, long uid, String appid) {
		ReportSheet sheet = new ReportSheet();
		if (Util.isEmpty(name))
			throw new ECException("名称不能为空");
		// Unique names among non-deleted sheets are enforced only for the Custom quick type.
		boolean checkRepeat = quickType == QuickType.Custom;
		// With no sheetId but a newId that already exists, that row is updated instead of
		// inserted; an empty or unknown newId leaves sheetId empty and leads to an insert.
		if (Util.isEmpty(sheetId)) {
			sheetId = checkExists(newId);
		}
		// "all" is the value listByGroupId treats as no group filter, so it is stored as
		// "default".
		if ("all".equals(groupId)) {
			groupId = "default";
		}
		if (Util.isEmpty(sheetId)) {
			if (checkRepeat) {
				// count(1) is unboxed to a primitive int; any match among non-deleted Custom
				// sheets rejects the insert.
				int count = DBUtil.queryForObject(" select count(1) ct from edc_reportSheet where name = ? and isdeleted=0 and quickType = 'Custom'", Integer.class, name);
				if (count > 0) {
					throw new ECException("名称不能重复");
				}
			}
			sheet.setCreateTime(DateUtil.getCurDateTime());
			sheet.setCreator(uid);
			sheet.setName(name);
			sheet.setBoardId(boardId);
			sheet.setUuid(sheetId);
			sheet.setQuickType(quickType);
			// The id that takes effect is newId when given, otherwise a fresh one from
			// ReportUtil.UUID().
			sheet.setUuid(Util.isEmpty(newId) ? ReportUtil.UUID() : newId);
			sheet.setGroupId(groupId);
			sheet.setCusCode(cusCode);
			sheet.setAppid(appid);
			// The insert depends on the environment string: the first branch binds named
			// parameters, includes appid and writes quickTypeStr, while the second uses #{}
			// placeholders and leaves out appid; with any other value no row is inserted, but the
			// uuid is still returned.
			String wbiEnv = WbiUtil.getWbiEnv();
			if ("ebuilder".equals(wbiEnv)) {
				DBUtil.updateByModel(" insert into edc_reportSheet (uuid, appid, name, groupId, boardId, creator, createTime, quickType, cusCode) values (:uuid, :appid, :name,:groupId,:boardId,:creator,:createTime,:quickTypeStr,:cusCode)", sheet);
			}
			if ("ecology".equals(wbiEnv)) {
				DBUtil.update(" insert into edc_reportSheet (uuid, name, groupId, boardId, creator, createTime, quickType, cusCode) values (#{uuid},#{name},#{groupId},#{boardId},#{creator},#{createTime},#{quickType},#{cusCode})", sheet);
			}
		} else {
			if (checkRepeat) {
				// uuid <> ? excludes the row being edited, so saving a sheet under its current
				// name passes.
				int count = DBUtil.queryForObject(" select count(1) ct from edc_reportSheet where name = ? and uuid <> ? and isdeleted=0 and quickType = 'Custom'", Integer.class, name, sheetId);
				if (count > 0) {
					throw new ECException("名称不能重复");
				}
			}
			sheet.setUuid(sheetId);
			// Only quickType, name and groupId change on update; boardId, cusCode and appid stay
			// as stored. quickType must be non-null here because of toString().
			DBUtil.update(" update edc_reportSheet set quickType = ?, name = ?, groupId = ?  where uuid = ? ", quickType.toString(), name, groupId, sheetId);
		}
		return sheet.getUuid();
	}

	/**
	 * Returns newId only when a row with that uuid exists, otherwise null; an empty newId skips
	 * the query.
	 */
	private String checkExists(String newId) {
		if (Util.isEmpty(newId)) {
			return null;
		}
		return DBUtil.queryForObject("select uuid from edc_reportSheet where uuid  = ? ", String.class, newId);
	}

	/**
	 * Request adapter: reads ids and name from the command parameters, takes the uid from the
	 * command's user, and passes a null cusCode.
	 */
	public String updateSheet(Params cmd, QuickType quickType) {
		String boardId = cmd.getString("boardId");
		String newId = cmd.getString("newId");
		String sheetId = cmd.getString("sheetId");
		String groupId = cmd.getString("groupId");
		String name = cmd.getString("name");
		long userId = cmd.getUser().getUID();
		return updateSheet(sheetId, newId, boardId, groupId, quickType, name, null, userId);
	}

	/**
	 * keys is a comma-separated uuid list, and each entry gets its own placeholder, e.g. "a,b"
	 * gives "?,?". Sheets are only flagged isdeleted = 1, then logMap gets "sheet" as joined
	 * "uuid(name)" entries and "dataset" for the datasets removed along with them.
	 */
	public void delete(String keys, Map<String, String> logMap) {
		List<String> list = Util.splitString2List(keys, ",");
		String keyParams = list.stream().map(d -> "?").collect(Collectors.joining(","));
		Object[] array = list.toArray();
		DBUtil.update("update edc_reportSheet set isdeleted = 1 where uuid in (" + keyParams + ")", array);
		// This select runs after the update and still finds the rows because they are only
		// flagged, not removed.
		logMap.put("sheet", DBUtil.queryForList("select uuid, name from edc_reportSheet where uuid in (" + keyParams + ")", Map.class, array).stream().map(m -> m.get("uuid") + "(" + m.get("name") + ")").collect(Collectors.joining(",")));
		DataSetBiz dataSetBiz = new DataSetBiz(null);
		// Datasets that DataSetBiz reports as used only by these sheets are soft-deleted as well;
		// if there are none, "dataset" is logged as an empty string.
		List<String> dataSetIds = dataSetBiz.onlyUseDataSetBySheetList(list);
		List<Map> dataSetList = new ArrayList<>();
		if (null != dataSetIds && !dataSetIds.isEmpty()) {
			Object[] paramsValues = dataSetIds.toArray();
			String params = dataSetIds.stream().map(d -> "?").collect(Collectors.joining(","));
			DBUtil.update(" update edc_reportDataSet set isdeleted = 1 where uuid in (" + params + ")", paramsValues);
			dataSetList.addAll(DBUtil.queryForList(" select uuid, name from edc_reportDataSet where uuid in (" + params + ")", Map.class, paramsValues));
		}
		logMap.put("dataset", dataSetList.stream().map(m -> m.get("uuid") + "(" + m.get("name") + ")").collect(Collectors.joining(",")));
	}

	private void deleteFields(String keyParams, Object[] array) {
		// Hard-deletes field rows whose reportSheetId is bound through the given placeholder
		// string and values.
		DBUtil.update(" delete from edc_reportSheetField where reportSheetId in (" + keyParams + ") ", array);
	}

	public List<LeftGroup> listGroups() {
		// Groups come back in showorder; canDelete is 0 for any group whose uuid is in the set
		// from DataSetGroupBiz.queryGroupCount, and 1 otherwise.
		List<LeftGroup> list = DBUtil.queryForList(" select uuid as groupId, name as groupName from edc_reportDsGroup order by showorder ", LeftGroup.class);
		Set<String> groupSet = new DataSetGroupBiz().queryGroupCount();
		list.stream().forEach(group -> {
			group.setCanDelete(groupSet.contains(group.getUuid()) ? 0 : 1);
		});
		return list;
	}

	public List<ReportSheet> listByGroupId(String groupId, String searchValue, User user) {
		// isdeleted is bound to 0 as the first parameter; GroupCross sheets are never listed.
		String sql = "select uuid, name, previewImage from edc_reportSheet where quickType <> 'GroupCross' and isdeleted = ?";
		List<Object> sqlParams = new ArrayList<>();
		sqlParams.add(0);
		if (!groupId.equals("all")) {
			// Collects lowercased analysis source ids that have no matching right for this user,
			// either directly (roletype 'hrm' with roleid equal to the user) or through a role the
			// user gets via any of the unioned membership rules. The user id is bound three times.
			List<String> noRightList = DBUtil.queryForList("select distinct lower(appssour.sourceid) from edc_appsresource appssour" +
					" left join (select distinct source.sourceid from edc_appsresource source, edc_appsrgiht appright" +
					" left join (SELECT distinct resourceid, roleid , rolelevel FROM ( \n" +
					"                   SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResource a, HrmRoleMembers b" +
					"                      WHERE (a.id=b.resourceid and b.resourcetype=1)" +
					"                    UNION ALL" +
					"                      SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResourceManager a, HrmRoleMembers b" +
					"                     WHERE (a.id=b.resourceid and b.resourcetype IN(7,8))" +
					"                     UNION ALL" +
					"                   SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResource a, HrmRoleMembers b" +
					"                    WHERE (a.subcompanyid1 = b.resourceid AND a.seclevel>=b.seclevelfrom AND a.seclevel<=b.seclevelto AND b.resourcetype=2)" +
					"                      UNION ALL" +
					"                     SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResource a, HrmRoleMembers b" +
					"                     WHERE (a.departmentid = b.resourceid AND a.seclevel>=b.seclevelfrom AND a.seclevel<=b.seclevelto AND b.resourcetype=3)" +
					"                     UNION ALL" +
					"                     SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResource a, HrmRoleMembers b" +
					"                      WHERE  (a.jobtitle = b.resourceid AND b.resourcetype=5 AND (b.jobtitlelevel=1 OR (b.jobtitlelevel=2 AND a.subcompanyid1 IN(b.subdepid))" +
					"                          OR (b.jobtitlelevel=3 AND a.departmentid IN(b.subdepid))))) t ) rolesmember on appright.roletype = 'roles' AND " +
					" appright.roleid = rolesmember.roleid and rolesmember.resourceid = ? " +
					" where source.settinguuid = appright.settinguuid and source.sourcetype = 'analysis'" +
					"                  and ((appright.roletype = 'hrm' and appright.roleid = ?) or (appright.roletype = 'roles' and  rolesmember.resourceid = ? and rolesmember.resourceid is not null" +
					"                     ))) temp on appssour.sourceid = temp.sourceid where appssour.sourcetype = 'analysis' and (temp.sourceid is null or temp.sourceid = '')",
					String.class, user.getUID(),user.getUID(),user.getUID());
			// A group the user has no right to yields an empty list; the ids in the list are
			// lowercased, so only a lowercase groupId can match.
			if (noRightList.contains(groupId)) {
				return new ArrayList<>();
			}
			sql += " and groupid = ?";
			sqlParams.add(groupId);
		} else {
			// For "all", the same no-right source ids are excluded by a subquery; here the user id
			// is written into the SQL text, so sqlParams still holds only the isdeleted value.
			sql += " and groupid not in (select distinct lower(appssour.sourceid) from edc_appsresource appssour" +
					" left join (select distinct source.sourceid from edc_appsresource source, edc_appsrgiht appright" +
					" left join (SELECT distinct resourceid, roleid , rolelevel FROM ( \n" +
					"        SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResource a, HrmRoleMembers b " +
					"         WHERE (a.id=b.resourceid and b.resourcetype=1)" +
					"        UNION ALL " +
					"         SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResourceManager a, HrmRoleMembers b" +
					"       WHERE (a.id=b.resourceid and b.resourcetype IN(7,8)) " +
					"        UNION ALL" +
					"         SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResource a, HrmRoleMembers b " +
					"        WHERE (a.subcompanyid1 = b.resourceid AND a.seclevel>=b.seclevelfrom AND a.seclevel<=b.seclevelto AND b.resourcetype=2)" +
					"        UNION ALL" +
					"        SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResource a, HrmRoleMembers b" +
					"         WHERE (a.departmentid = b.resourceid AND a.seclevel>=b.seclevelfrom AND a.seclevel<=b.seclevelto AND b.resourcetype=3)" +
					"        UNION ALL" +
					"        SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResource a, HrmRoleMembers b " +
					"         WHERE  (a.jobtitle = b.resourceid AND b.resourcetype=5 AND (b.jobtitlelevel=1 OR (b.jobtitlelevel=2 AND a.subcompanyid1 IN(b.subdepid)) " +
					"              OR (b.jobtitlelevel=3 AND a.departmentid IN(b.subdepid))))) t ) rolesmember on appright.roletype = 'roles' AND " +
					"appright.roleid = rolesmember.roleid and rolesmember.resourceid =  " + user.getUID() + " " +
					" where source.settinguuid = appright.settinguuid and source.sourcetype = 'analysis'" +
					"        and ((appright.roletype = 'hrm' and appright.roleid =  " + user.getUID() + ") or (appright.roletype = 'roles' and  " +
					"rolesmember.resourceid =  " + user.getUID() + " and rolesmember.resourceid is not null " +
					"        ))) temp on appssour.sourceid = temp.sourceid" +
					" where appssour.sourcetype = 'analysis' and (temp.sourceid is null or temp.sourceid = ''))";
		}
		sql = sql + "and uuid in (" + EDCUtil.getDashBoardShareStr(user.getUID()) + ") ";
		// The search term is wrapped in % for a contains match; results are ordered by showorder,
		// then newest first.
		if (Util.isNotEmpty(searchValue)) {
			sqlParams.add("%" + searchValue + "%");
			return DBUtil.queryForList(sql + " and name like ? order by showorder asc, createtime desc", ReportSheet.class, sqlParams.toArray());
		}
		return DBUtil.queryForList(sql + " order by showorder asc, createtime desc", ReportSheet.class, sqlParams.toArray());
	}

	/**
	* @Description: sheet复制基础方法（SHEET基本属性）
	* @param keys
	* @param sheetList
	* @return java.util.Map<java.lang.String,java.lang.String>
	*/
	public Map<String, String> copySheetBase(String keys, List<String> sheetList, User user) {
		// Each key is loaded and copied under a free name; sheetList gains "uuid(name)" for
		// logging, and the returned map goes from new uuid to source uuid. Keys with no row are
		// skipped.
		Map<String, String> data = new HashMap<>();
		ReportSheet sheet;
		String wbiEnv = WbiUtil.getWbiEnv();
		for (String key : Util.splitString2List(keys, ",")) {
			sheet = new ReportSheet();
			if ("ebuilder".equals(wbiEnv)) {
				// This branch also reads appid so the copy keeps it; quickType is selected twice
				// to fill both the enum and the string property.
				sheet = DBUtil.queryForObject(" select appid, name, showorder, groupId, boardId, quickType, quickType as quickTypeStr, cusCode from edc_reportSheet where uuid = ? ", ReportSheet.class, key);
			}
			if ("ecology".equals(wbiEnv)) {
				sheet = DBUtil.queryForObject(" select name, showorder, groupId, boardId, quickType, quickType as quickTypeStr, cusCode from edc_reportSheet where uuid = ? ", ReportSheet.class, key);
			}
			if (sheet != null) {
				String copySheetName = getCopySheetName(sheet, 1);
				// Null sheetId and newId force an insert; the Custom name check passes because
				// getCopySheetName already picked a name unused by any non-deleted sheet of any
				// quick type.
				String uuid = updateSheet(null, null, sheet.getBoardId(), sheet.getGroupId(), sheet.getQuickType(), copySheetName, sheet.getCusCode(), user.getUID(), sheet.getAppid());
				sheetList.add(uuid + "(" + copySheetName + ")");
				data.put(uuid, key);
			}
		}
		return data;
	}

	/**
	 * Builds name + "（" + localized label + num + "）" and recurses with num + 1 while that name is
	 * taken. Example: if "Sales（label1）" exists, it tries "Sales（label2）"; each taken name adds
	 * one level of recursion.
	 */
	private String getCopySheetName(ReportSheet sheet, int num) {
		String sheetName = sheet.getName();
		String copySheetName = sheetName + "（" + CommonUtil.getHtmlLabelName(383528, Util.getIntValue(CommonUtil.getLanguage())) + "" + num + "）";
		int count = DBUtil.queryForObject(" select count(1) ct from edc_reportSheet where name = ? and isdeleted=0", Integer.class, copySheetName);
		if (count > 0) {
			num++;
			copySheetName = getCopySheetName(sheet, num);
		}
		return copySheetName;
	}

	public void copySheetFields(String newUUID, String oldUUID) {
		copyDatas(newUUID, oldUUID, "edc_reportSheetField", "uuid", "reportSheetId");
	}

	/**
	 * Copies every row of table whose reportSheetId column equals oldUUID, giving each copy a new
	 * id and pointing it to newUUID. The column list is built from the rows themselves, so new
	 * columns are copied with no change here.
	 */
	private void copyDatas(String newUUID, String oldUUID, String table, String id, String reportSheetId) {
		List<Map> list = DBUtil.queryForList(" select * from " + table + " where " + reportSheetId + " = ? ", Map.class, oldUUID);
		if (list.size() > 0) {
			// Column names come from the first row, as all rows of one query share them. The id
			// and foreign-key columns are removed case-insensitively and re-added last, so the
			// final two values can be overwritten.
			Set<String> cols = list.get(0).keySet();
			List<String> colNames = cols.stream().filter(d -> !d.equalsIgnoreCase(id) && !d.equalsIgnoreCase(reportSheetId)).collect(Collectors.toList());
			colNames.add(id);
			colNames.add(reportSheetId);
			String fields = colNames.stream().collect(Collectors.joining(","));
			String params = colNames.stream().map(d -> "?").collect(Collectors.joining(","));
			String sql = "insert into " + table + " (" + fields + ") values (" + params + ") ";
			List<Object> paramValues = new ArrayList<>();
			list.stream().forEach(item -> {
				colNames.forEach(colName -> {
					Object obj = item.get(colName);
					// Values Util treats as empty are written as null.
					paramValues.add(Util.isEmpty(obj) ? null : obj);
				});
				// Example: columns (a, b, uuid, sheetId) with values (1, 2, old, oldSheet) are
				// inserted as (1, 2, new UUID, newUUID).
				paramValues.set(paramValues.size() - 2, ReportUtil.UUID());
				paramValues.set(paramValues.size() - 1, newUUID);
				DBUtil.update(sql, paramValues.toArray());
				// The list is reused for every row, so it must be cleared before the next one.
				paramValues.clear();
			});
		}
	}

	public void copySheetQueryField(String newUUID, String oldUUID) {
		// Query-field rows point to their sheet through sheetId rather than reportSheetId.
		copyDatas(newUUID, oldUUID, "edc_reportQueryField", "uuid", "sheetId");
	}

	public void copySheetCharts(String newUUID, String oldUUID) {

	}

	public void copySheetDataSet(String newUUID, String oldUUID) {
		// Only the link rows are copied: each new link gets its own uuid but points to the same
		// dataSetId, so the datasets are shared, not duplicated.
		DBUtil.queryForList(" select dataSetId from edc_reportSheetDs where sheetId = ? ", String.class, oldUUID).forEach(dataSetId -> {
			DBUtil.update(" insert into edc_reportSheetDs (uuid, sheetId, dataSetId) values (?,?,?)", ReportUtil.UUID(), newUUID, dataSetId);
		});
	}

	public void copySheetProps(String newUUID, String oldUUID) {
		// printInfo is carried over as its raw string, without the JSON parsing done on load.
		DBUtil.queryForList(" select sheetIndex, gridline,rowHeaderVisible, colHeaderVisible, name, printInfo printInfoStr,printLineVisible, child_merge childMerge, column_config columnConfig from edc_reportSheetProps where sheetId = ? ", EdcReportSheetProps.class, oldUUID).forEach(props -> {
			DBUtil.update(" insert into edc_reportSheetProps (uuid, sheetid, sheetIndex, gridline,rowHeaderVisible, colHeaderVisible, name, printinfo,printLineVisible, child_merge, column_config) values (?,?,?,?,?,?,?,?,?,?,?)", ReportUtil.UUID(), newUUID, props.getSheetIndex(), props.getGridline(), props.getRowHeaderVisible(), props.getColHeaderVisible(), props.getName(), props.getPrintInfoStr(), props.getPrintLineVisible(), props.getChildMerge(), props.getColumnConfig());
		});
	}

	/**
	 * Each split row is copied column by column from its own keys; uuid and sheetid are matched
	 * case-insensitively and replaced by a new uuid and newUUID. Null row maps are skipped.
	 */
	public void copySheetSplit(String newUUID, String oldUUID) {
		List<Map> list = DBUtil.queryForList(" select * from edc_reportSheetSplit where sheetId = ? ", Map.class, oldUUID);
		list.forEach(map -> {
			if (map != null) {
				StringBuilder sb = new StringBuilder("insert into edc_reportSheetSplit (");
				StringBuilder valueSb = new StringBuilder(" ) values (");
				List<Object> params = new ArrayList<>();
				for (Object key : map.keySet()) {
					sb.append(key.toString()).append(",");
					valueSb.append("?,");
					if ("uuid".equals(key.toString().toLowerCase())) {
						params.add(ReportUtil.UUID());
						continue;
					} else if ("sheetid".equals(key.toString().toLowerCase())) {
						params.add(newUUID);
						continue;
					}
					params.add(map.get(key));
				}
				// The trailing commas of both builders are trimmed before joining; e.g. keys uuid,
				// sheetId, x give "insert into edc_reportSheetSplit (uuid,sheetId,x ) values
				// (?,?,?)".
				DBUtil.update(sb.deleteCharAt(sb.length() - 1).append(valueSb.deleteCharAt(valueSb.length() - 1)).append(")").toString(), params.toArray());
			}
		});
	}

	public void copyWorkbookProps(String newUUID, String oldUUID) {
		// Reads one workbook-props row; if none is found, nothing is inserted.
		Map map = DBUtil.queryForObject(" select backgroundImage, backgroundImageLayout,scrollbarshowmax, excelsheet, secondauth, doubleauth, authverifier from edc_reportWorkbookProps where sheetId = ? ", Map.class, oldUUID);
		if (map != null) {
			String backgroundImage = Util.null2String(map.get("backgroundImage"));
			int backgroundImageLayout = Util.getIntValue(Util.null2String(map.get("backgroundImageLayout")));
			// The numeric flags fall back to 0 when absent or not numeric; backgroundImageLayout
			// uses the one-argument getIntValue default instead.
			int scrollbarshowmax = Util.getIntValue(Util.null2String(map.get("scrollbarshowmax")), 0);
			int excelsheet = Util.getIntValue(Util.null2String(map.get("excelsheet")), 0);
			int secondauth = Util.getIntValue(Util.null2String(map.get("secondauth")), 0);
			int doubleauth = Util.getIntValue(Util.null2String(map.get("doubleauth")), 0);
			int authverifier = Util.getIntValue(Util.null2String(map.get("authverifier")), 0);
			DBUtil.update(" insert into edc_reportWorkbookProps (sheetId, backgroundImage, backgroundImageLayout,scrollbarshowmax, excelsheet, secondauth, doubleauth, authverifier)  values (?,?,?,?,?,?,?,?)",
					newUUID, backgroundImage, backgroundImageLayout, scrollbarshowmax, excelsheet, secondauth, doubleauth, authverifier
			);
		}
	}

	public String getGroupName(String uuid) {
		// An empty id or "default" gives a localized label instead of a lookup; any other id
		// returns that group's stored name.
		if (Util.isEmpty(uuid) || "default".equals(uuid)) {
			return (CommonUtil.getHtmlLabelName(389151, Util.getIntValue(CommonUtil.getLanguage())) + "");
		}
		return DBUtil.queryForObject("select name from edc_reportDsGroup where uuid = ? ", String.class, uuid);
	}

	public String getCreatorName(String creator) {
		// Resolves a creator id to the resource's last name through ComInfoUtil.
		return ComInfoUtil.getResourceLastName(creator);
	}

	public Integer getSheetIndexBySheetName(String sheetId, String sheetName){
		// Returns the sheetIndex of the sub-sheet with this name within the report sheet.
		return DBUtil.queryForObject(" SELECT sheetIndex FROM edc_reportsheetprops where sheetid  = ? and name = ? " ,Integer.class,sheetId,sheetName);
	}

	public Integer getMaxSheetIndexBySheetName(String sheetId){
		// An empty sheetId gives 0 without querying, and a failing query also leaves 0 in place.
		if(Util.isEmpty(sheetId)){
			return 0;
		}
		Integer sheetIndex = 0;
		try {
			sheetIndex = DBUtil.queryForObject(" SELECT max(sheetIndex) FROM edc_reportsheetprops where sheetid  = ? " ,Integer.class,sheetId);
		}catch (Exception e){

		}
		return sheetIndex;
	}
}
