/*
 * Manages report data set records: creating, renaming, soft-deleting and looking them up, and
 * assembling a data set's tables, display fields, filter trees and calculated columns from the
 * edc_report* tables. Request-driven methods read their inputs from the Params held at
 * construction. The static helpers build an instance with no Params and only call lookups that
 * take an explicit id. save() first runs initDataSet for validation and for the uuid decision,
 * then inserts or updates. getDataSet loads the base row and, unless only the base is wanted,
 * fills in the table, field and display-property details.
 */
package com.zalredex.core.biz.dataset;

import com.zalredex.action.ECException;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.ComInfoUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.consts.GCONST;
import com.zalredex.core.biz.connect.template.Template;
import com.zalredex.core.common.Promise;
import com.zalredex.core.consts.DataSetTemplateType;
import com.zalredex.core.entity.DataSetShowField;
import com.zalredex.core.entity.ReportDataSet;
import com.zalredex.core.entity.ReportDataSetFilter;
import com.zalredex.core.entity.ReportDataTable;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.util.DateUtil;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DataSetBiz {
	/**
	 * Request parameters and current user; null when created by the static helpers, so only
	 * methods taking explicit arguments work on such an instance.
	 */
	private Params cmd;
	public DataSetBiz(Params cmd){
		this.cmd = cmd;
	}

	public static boolean isLocalDataSet(String dataSetId){
		DataSetBiz biz = new DataSetBiz(null);
		return biz.isLocalDataBase(dataSetId);
	}

	/**
	 * Picks the connection pool name for a data set: the four built-in templates (EdcApps,
	 * EdcTask, CubeForm, CubeMode) use the system local pool, and any other template uses its own
	 * template id.
	 */
	public static String thisDsName(String dataSetId){
		DataSetBiz biz = new DataSetBiz(null);
		ReportDataSet dataSet=biz.getDataSetById(dataSetId);
		return !"EdcApps".equals(dataSet.getConnectTemplate()) &&
				!"EdcTask".equals(dataSet.getConnectTemplate())&&
				!"CubeForm".equals(dataSet.getConnectTemplate())&&
				!"CubeMode".equals(dataSet.getConnectTemplate()) ?
				dataSet.getConnectTemplateId() : GCONST.SYS_LOCAL_POOLNAME;
	}

	/**
	 * Because && binds tighter than ||, the four built-in templates are local regardless of id,
	 * while "DataBase" counts only when its template id equals the system local pool name; a
	 * missing row gives false.
	 */
	public boolean isLocalDataBase(String dataSetId){
		ReportDataSet dataSet = getDataSetById(dataSetId);
		if(dataSet != null)
			return  "EdcApps".equals(dataSet.getConnectTemplate()) ||  "EdcTask".equals(dataSet.getConnectTemplate())
					|| "CubeForm".equals(dataSet.getConnectTemplate())|| "CubeMode".equals(dataSet.getConnectTemplate())
					||  "DataBase".equals(dataSet.getConnectTemplate())
							&& GCONST.SYS_LOCAL_POOLNAME.equals(dataSet.getConnectTemplateId());
		return false;
	}

	public String getConnectTemplate(String dataSetId){
		ReportDataSet dataSet = getDataSetById(dataSetId);
		if(dataSet != null)
			return dataSet.getConnectTemplate();
		return null;
	}

	public boolean isLocalDataBase(){
		return isLocalDataBase(cmd.getString("dataSetId"));
	}

	/**
	 * Runs initDataSet with checks, so an empty or duplicate name throws before anything is
	 * written; the resolved data set carries update=false after an insert and true after an
	 * update.
	 */
	public Promise<ReportDataSet> save(){
		return new Promise<>((resolve, reject) -> {
			final ReportDataSet dataSet = initDataSet();
			// "all" is not stored as a group; a save made from it lands in "default".
			if("all".equals(dataSet.getGroupId())) dataSet.setGroupId("default");
			// initDataSet blanks a uuid that has no row, so an unknown id supplied by the client
			// also takes this insert path with a freshly generated uuid.
			if(dataSet.getUuid().isEmpty()){
				dataSet.setUuid(ReportUtil.UUID());
				dataSet.setCreator(cmd.getUser().getUID());
				dataSet.setCreateTime(DateUtil.getCurDateTime());

				insert(dataSet);
				dataSet.setUpdate(false);
				resolve.pop(dataSet);
			}
			else{
				update(dataSet);
				dataSet.setUpdate(true);
				resolve.pop(dataSet);
			}
		});
	}

	/**
	 * Replaces the data set's tables wholesale: every existing table is removed, then each table
	 * in the list is written again.
	 */
	public void updateDataSetTables(ReportDataSet dataSet){
		DataSetTableBiz dataSetTableBiz = new DataSetTableBiz(dataSet, cmd.getUser());
		dataSetTableBiz.removeAllTables();
		if(dataSet.getTables() != null){
			dataSet.getTables().forEach(table -> {
				dataSetTableBiz.updateDataSetTable(table);
			});
			// Only an empty list, not a null one, also clears the show fields and added columns;
			// with null the tables are removed but those rows stay.
			if(dataSet.getTables().size()==0) {
				DBUtil.update(" delete from edc_reportDsShowField where dataSetId = ? ", dataSet.getUuid());
				DBUtil.update(" delete from edc_reportDsAddColoumns where dataSetId = ? ", dataSet.getUuid());
			}
		}
	}

	/**
	 * Lists non-deleted data sets of a group ordered by showorder ascending, then newest first,
	 * and fills in creator name, template name and connect name for each row.
	 */
	public List<ReportDataSet> listDataSet(String groupId){
		return DBUtil.queryForList("select uuid, template as connectTemplate, templateid as connectTemplateId, name, creator, createTime  from edc_reportDataSet where groupId = ? and isdeleted = 0 order by showorder asc,  createTime desc",
				ReportDataSet.class, groupId).stream().map(dataSet -> {
			dataSet.setCreatorName(ComInfoUtil.getResourceLastName("" + dataSet.getCreator()));
			dataSet.setConnectTemplateName(Template.getInstance(dataSet, cmd.getUser()).getName(dataSet.getConnectTemplateId()));
			dataSet.setConnectName(ReportUtil.getConnectName(dataSet.getConnectTemplate()));
			return dataSet;
		}).collect(Collectors.toList());
	}

	public ReportDataSet initDataSet(){
		return initDataSet(true);
	}

	/**
	 * Builds a data set from the request's uuid, name, template, templateid and groupId; with
	 * check set, an empty name or a name already used by another non-deleted data set throws.
	 */
	public ReportDataSet initDataSet(boolean check){
		ReportDataSet dataSet = new ReportDataSet();
		dataSet.setUuid(cmd.getString("uuid"));
		dataSet.setName(cmd.getString("name"));
		dataSet.setConnectTemplate(cmd.getString("template"));
		dataSet.setConnectTemplateId(cmd.getString("templateid"));
		dataSet.setGroupId(cmd.getString("groupId"));
		if(check){
			if(Util.isEmpty(dataSet.getName())) {
				throw new ECException("名称不能为空");
			}
			Integer count = 0;
			// For a new record every live row with the name counts; for an existing one its own
			// row is excluded so saving under the unchanged name passes.
			if(dataSet.getUuid().isEmpty()) {
				count = DBUtil.queryForObject(" select count(1) from edc_reportDataSet where name  = ? and isdeleted=0", Integer.class, dataSet.getName());
			}else {
				count = DBUtil.queryForObject(" select count(1) from edc_reportDataSet where name  = ?  and uuid <> ? and isdeleted=0", Integer.class, dataSet.getName(), dataSet.getUuid());
			}
			if(count!=null && count.intValue()>0){
				throw new ECException("名称不能重复");
			}
		}
		// Existence is tested without the isdeleted filter, so a soft-deleted uuid is still
		// treated as existing and goes to update.
		if(!dataSet.getUuid().isEmpty()){
			Integer ct = DBUtil.queryForObject("select count(1) from edc_reportDataSet where uuid = ? ", Integer.class, dataSet.getUuid());
			if(ct == null || ct == 0) dataSet.setUuid("");
		}

		return dataSet;
	}

	/**
	 * With no group id only the name changes and the current group is kept.
	 */
	private void update(ReportDataSet dataSet) {
		if (Util.isEmpty(dataSet.getGroupId())) {
			DBUtil.update("update edc_reportDataSet set name = ? where uuid = ? ",
					dataSet.getName(), dataSet.getUuid());
		}else {
			DBUtil.update("update edc_reportDataSet set name = ?, groupId = ? where uuid = ? ",
					dataSet.getName(),dataSet.getGroupId(), dataSet.getUuid());
		}
	}

	/**
	 * Appends the new data set to the end of the display order: a max showorder of 7 gives 8, and
	 * an empty table (null max) gives 0 + 1 = 1.
	 */
	private void insert(ReportDataSet dataSet) {
		String maxShowOrder= DBUtil.queryForObject(" select max(showorder) from edc_reportDataSet ",String.class);
		int maxShowOrderValue = Util.getIntValue(maxShowOrder,0);
		dataSet.setShowOrder(maxShowOrderValue+1);
		// The #{...} placeholders are bound from the data set's properties of the same names.
		DBUtil.update(" insert into edc_reportDataSet(uuid, name, groupId, template, templateId, creator, createTime, showorder)  " +
						"values (#{uuid},#{name},#{groupId},#{connectTemplate},#{connectTemplateId},#{creator},#{createTime},#{showOrder})",
				dataSet);
	}


	/**
	 * With isBase true only the base row is returned; otherwise template, table, field and
	 * display-property details are added.
	 */
	public ReportDataSet getDataSet(String dataSetId, boolean isBase) {
		final ReportDataSet dataSet = getDataSetById(dataSetId);
		if(dataSet!=null&&!isBase){
			setDataSetTableInfo(dataSet, cmd.getUser());
		}
		return dataSet;
	}

	/**
	 * Order matters here: tables must be set before the show fields are derived from them, and
	 * setDataSetFieldProps runs last because it reads those show fields.
	 */
	public void setDataSetTableInfo(ReportDataSet dataSet, User user){
		Template template = Template.getInstance(dataSet, user);
		dataSet.setConnectName(ReportUtil.getConnectName(dataSet.getConnectTemplate()));
		dataSet.setConnectTemplateName(template.getName(dataSet.getConnectTemplateId()));
		dataSet.setHostname(template.getHostName());
		dataSet.setImage(template.getImage());
		DataSetTableBiz tableBiz = new DataSetTableBiz(dataSet, user);
		dataSet.setTables(tableBiz.getTablesWithAllFields());
		dataSet.setShowFields(tableBiz.getFields(tableBiz.getTables(dataSet.getTables()), true));
		dataSet.setCustomTables(tableBiz.getCustomTableWithAllFields()); //格式化自定义表单字段
		setDataSetFieldProps(dataSet.getUuid(), dataSet);
	}

	public ReportDataSet getDataSet(String dataSetId) {
		return getDataSet(dataSetId, false);
	}

	/**
	 * Copies display type, select options and browser type from edc_reportDsOrderBy onto matching
	 * show fields, keyed as nameindex@lowercase name.
	 */
	public void setDataSetFieldProps(String datasetId, ReportDataSet dataSet){
		List<Map> list = DBUtil.queryForList("select * from edc_reportDsOrderBy where datasetid =?", Map.class, datasetId);
		Map<String, Map<String, String>> fieldPropMap = new HashMap<>();
		for(Map map: list) {
			fieldPropMap.put(map.get("nameindex") + "@" + Util.null2String(map.get("name")).toLowerCase(), map);
		}

		List<DataSetShowField> showFields = dataSet.getShowFields();
		for(DataSetShowField field: showFields){
			// Positive indexes match on the field name and others ("-1", "0" or empty) on the
			// text: index "2" with name "Amount" gives "2@amount", and a calculated column with
			// index "-1" gives "-1@" plus its lowercased text.
			String key = field.getNameIndex() +"@"+ ((Util.isNotEmpty(field.getNameIndex()) && !field.getNameIndex().startsWith("-") && !"0".equals(field.getNameIndex())) ? Util.null2String(field.getName()).toLowerCase() : Util.null2String(field.getText())).toLowerCase();
			if(fieldPropMap.containsKey(key)){
				field.setDisplayType(fieldPropMap.get(key).get("displaytype"));
				field.setSelectOptions(fieldPropMap.get(key).get("selectoptions"));
				field.setBrowserType(fieldPropMap.get(key).get("browsertype"));
			}
		}
	}

	public ReportDataSet getDataSetById(String dataSetId) {
		return DBUtil.queryForObject(" select uuid, template as connectTemplate, groupId, templateid as connectTemplateId, name, creator, createTime from  edc_reportDataSet where uuid = ?  ",
				ReportDataSet.class, dataSetId);
	}
	/**
	 * Finds every data set, deleted or not, bound to the given template type (by enum name) and
	 * template id.
	 */
	public List<ReportDataSet> getDataSetTemplateId(DataSetTemplateType temType,String templateid) {
		return DBUtil.queryForList(" select uuid, template as connectTemplate, groupId, templateid as connectTemplateId, name, creator, createTime from  edc_reportDataSet where template = ? and templateid = ?  ",
				ReportDataSet.class, temType.name(),templateid);
	}

	/**
	 * Returns the template's tables with the data set's temp tables and row-permission tables put
	 * in front of them.
	 */
	public List<ReportDataTable> listAllTables(){
		String dataSetId = cmd.getString("dataSetId");
		final ReportDataSet dataSet = getDataSetById(dataSetId);
		Template template = Template.getInstance(dataSet, cmd.getUser());
		List<ReportDataTable> tables = template.getTables();
		List<ReportDataTable> tempTables = DBUtil.queryForList(" select uuid, name, sqltext tableName from edc_reportDsTempTable where dataSetId =  ?",
				ReportDataTable.class, dataSet.getUuid());
		// Each temp table goes to index 0, so they end up before the template tables in reverse
		// query order; right tables are then prepended the same way and come first.
		tempTables.forEach(t -> tables.add(0, t));

		List<ReportDataTable> rightTables =  DBUtil.queryForList("select name, uuid from edc_reportDsRightTable where dataSetId = ?",
				ReportDataTable.class, dataSet.getUuid());
		rightTables.forEach(t -> {
			// Row-permission tables have no stored table name, so one is formed from the prefix
			// and their uuid.
			t.setTableName("edc_rightsql_" + t.getUuid());
			tables.add(0, t);
		});
		return tables;
	}

	public ReportDataSetFilter getFilter(){
		return getFilter(cmd.getString("dataSetId"));
	}

	/**
	 * Loads the root filter (no parent id) and its child tree without aggregate conditions.
	 */
	public ReportDataSetFilter getFilter(String dataSetId){
		ReportDataSetFilter filter =   DBUtil.queryForObject(" select type, uuid, conditiontype, conditionsql from edc_reportDsFilter where dataSetId= ? and (parentid is null or parentid = '')",
				ReportDataSetFilter.class, dataSetId);
		if(filter != null){
			filter.setChildren(getFilterChildren(filter.getUuid(),false));
		}
		return filter;
	}

	public ReportDataSetFilter getFilter(String dataSetId,boolean isAgg){
		ReportDataSetFilter filter =   DBUtil.queryForObject(" select type, uuid, conditiontype, conditionsql from edc_reportDsFilter where dataSetId= ? and (parentid is null or parentid = '')",
				ReportDataSetFilter.class, dataSetId);
		if(filter != null){
			filter.setChildren(getFilterChildren(filter.getUuid(),isAgg));
		}
		return filter;
	}

	/**
	 * Loads the root filter with a child tree that leaves out both custom ("cus_") and aggregate
	 * ("agg_") conditions.
	 */
	public ReportDataSetFilter getFilter(String dataSetId,String tab){
		ReportDataSetFilter filter =   DBUtil.queryForObject(" select type, uuid, conditiontype, conditionsql from edc_reportDsFilter where dataSetId= ? and (parentid is null or parentid = '')",
				ReportDataSetFilter.class, dataSetId);
		if(filter != null){
			filter.setChildren(getFilterChildren(filter.getUuid(),tab));
		}
		return filter;
	}

	/**
	 * 查询过滤条件组/条件（isAgg 为 true 时仅查询聚合条件，否则排除聚合条件）
	 */
	private List<ReportDataSetFilter> getFilterChildren(String uuid,boolean isAgg){
		// A child whose field name is empty is a condition group; the same prefix filter is
		// applied to its children as the tree is walked.
		List<ReportDataSetFilter> filters =   DBUtil.queryForList(" select uuid, type, fieldName, optionType, value from edc_reportDsFilter where parentId = ? ",
				ReportDataSetFilter.class, uuid);
		if(!isAgg){
			filters = filters.stream().filter(s->!Util.null2String(s.getFieldName()).startsWith("agg_")).collect(Collectors.toList());
		}else {
			filters = filters.stream().filter(s->Util.null2String(s.getFieldName()).startsWith("agg_")).collect(Collectors.toList());
		}
		filters.forEach(filter -> {
			if(Util.isEmpty(filter.getFieldName())){
				filter.setChildren(getFilterChildren(filter.getUuid(),isAgg));
			}
		});
		return filters;
	}

	/**
	 * 查询普通过滤条件组/条件
	 */
	private List<ReportDataSetFilter> getFilterChildren(String uuid,String tab){
		// Groups are recognised by an empty field name and expanded recursively; the tab value is
		// only passed down.
		List<ReportDataSetFilter> filters =   DBUtil.queryForList(" select uuid, type, fieldName, optionType, value from edc_reportDsFilter where parentId = ? ",
				ReportDataSetFilter.class, uuid);
		filters=filters.stream() .filter(f->!Util.null2String(f.getFieldName()).startsWith("cus_") && !Util.null2String(f.getFieldName()).startsWith("agg_")).collect(Collectors.toList());
		filters.forEach(filter -> {
			if(Util.isEmpty(filter.getFieldName())){
				filter.setChildren(getFilterChildren(filter.getUuid(), tab));
			}
		});
		return filters;
	}

	/**
	 * Soft-deletes the data sets named in the comma-separated "keys" parameter and returns their
	 * uuid and name.
	 */
	public List<Map> delete(){
		List<String> keys = Util.splitString2List(cmd.getString("keys"),",");
		Object[] paramsValues  = keys.toArray();
		// Builds one placeholder per key, so "a,b" gives "?,?" and the values stay bound as
		// parameters.
		String params = keys.stream()
				.map(d -> "?")
				.collect(Collectors.joining(","));
		DBUtil.update(" update edc_reportDataSet set isdeleted = 1 where uuid in ("+params+")", paramsValues);
		return  DBUtil.queryForList(" select uuid, name from edc_reportDataSet where uuid in ("+params+")", Map.class,paramsValues);
	}

	/**
	 * Loads the full details of every data set linked to the sheet, dropping ids whose record was
	 * not found.
	 */
	public List<ReportDataSet> getDataSetBySheetId(String sheetId){
		List<String> dataSetIds = DBUtil.queryForList(" select dataSetId from edc_reportSheetDs where sheetId = ? ", String.class, sheetId);
		return dataSetIds.stream().map(d ->  getDataSet(d))
				.filter(d -> d != null)
				.collect(Collectors.toList());
	}

	/**
	 * 获取明细定义的展示字段
	 */
	public List<DataSetShowField> getShowFields(String dataSetId){
		return new DataSetTableBiz(null, cmd.getUser()).getShowFields(dataSetId);
	}

	public void saveShowFields(){
		String dataSetId = cmd.getString("dataSetId");
		List<DataSetShowField> list = cmd.getList(DataSetShowField.class, "fields");
		new DataSetTableBiz(null, cmd.getUser()).saveShowFields(dataSetId, list);
	}

	/**
	 * Column type "1" is a calculated column using sqlRule and calContent; type "2" is an SQL
	 * column using sqlContent; the unused fields are stored as null.
	 */
	public void addDataSetColumns(){
		String dataSetId = cmd.getString("dataSetId");
		String columnType = cmd.getString("columnType");
		String sqlRule = "1".equals(columnType) ? cmd.getString("sqlRule") : null;
		String sqlContent = "2".equals(columnType) ? cmd.getString("sqlContent") : null;
		String calcontent = "1".equals(columnType) ? cmd.getString("calContent") : null  ;
		String content = "1".equals(columnType) ? sqlRule : sqlContent;
		if("1".equals(columnType)){
			// Normalises formula symbols and strips spaces, so "a × b" is stored as content "a*b".
			content = content.replace("×", "*").replace("÷","/").replace("·", ".").replace(" ","");
		}
		String cusColName = cmd.getString("cusColName");
		String beforecol = cmd.getString("beforeColumn");
        String uuid = cmd.getString("uuid");
        if(Util.isNotEmpty(uuid)) {
			// The old name is read before the update because the matching show-field row is found
			// by that name with nameIndex -1.
			String oldName = DBUtil.queryForObject("select name from edc_reportDsAddColoumns where uuid = ? ", String.class, uuid);
			DBUtil.update(" update edc_reportDsAddColoumns set type = ?, sqlcontent=?, calcontent=?,sqlrule=? , beforecol=?, name=?, content=? where dataSetId = ? and uuid =?",
					columnType, sqlContent, calcontent, sqlRule, beforecol, cusColName, content, dataSetId, uuid);
			DBUtil.update(" update edc_reportDsShowField set name = ? where dataSetId = ? and name = ? and nameIndex = ?",
					cusColName, dataSetId, oldName, -1);
		}else {
			uuid = ReportUtil.UUID();
			DBUtil.update("insert into edc_reportDsAddColoumns (uuid, dataSetId,type,sqlcontent, calcontent,sqlrule, beforecol, name, content ) values (?,?,?,?,?,?,?,?,?)",
					uuid,dataSetId, columnType, sqlContent, calcontent, sqlRule, beforecol, cusColName, content);
			// Only a new column gets a show-field row, with nameIndex -1 and a prefixed text.
			// Updating a column renames that row but keeps its text.
			DBUtil.update(" insert into edc_reportDsShowField(uuid, dataSetId, name, text, nameIndex) values (?,?,?,?,?)",
					ReportUtil.UUID(), dataSetId, cusColName, "计算列" + cusColName, -1);
		}
	}

	public Map getDataSetColumn(String datasetId, String uuid){
		return DBUtil.queryForObject("select * from edc_reportDsAddColoumns where uuid =? and datasetid = ?",Map.class,uuid,datasetId);
	}

	public List<Map> getColumnSetting(String datasetId){
		return DBUtil.queryForList("select * from edc_reportDsOrderBy where datasetid =?",Map.class, datasetId);
	}

	public List<Map> getDataSetColumn(String datasetId){
		return DBUtil.queryForList("select * from edc_reportDsAddColoumns where datasetid = ?",Map.class,datasetId);
	}
	public void deleteDataSetColumn(String datasetId, String uuid){
		// The name is read before the column row is deleted, since the show-field row is matched
		// by name and nameIndex -1.
		String name = DBUtil.queryForObject("select name from edc_reportDsAddColoumns where uuid = ? ", String.class, uuid);
		DBUtil.update("delete from edc_reportDsShowField where dataSetId = ? and name = ? and nameIndex = ?", datasetId, name, -1);
		DBUtil.update("delete from edc_reportDsAddColoumns where uuid =? and datasetid = ?",uuid, datasetId);
	}

	/**
	 * Returns the data sets linked to this sheet whose total link count across all sheets in
	 * edc_reportsheetds is exactly one; a null or empty id gives an empty list.
	 */
	public List<String> onlyUseDataSetBySheetList(String sheetId) {
		if(null == sheetId || sheetId.isEmpty()){
			return Collections.emptyList();
		}
		String sql = "select dataSetId from edc_reportsheetds where dataSetId in (SELECT dataSetId FROM edc_reportsheetds where sheetId = ?) group by dataSetId having count(dataSetId) = 1";
		return DBUtil.queryForList(sql,String.class, sheetId);
	}

	/**
	 * Concatenates the single-use data sets of each sheet in turn; a null or empty list gives an
	 * empty result.
	 */
	public List<String> onlyUseDataSetBySheetList(List<String> sheetIds) {
		if(null == sheetIds || sheetIds.isEmpty()){
			return Collections.emptyList();
		}
		final List<String> dataSets = new ArrayList<>(6);
		sheetIds.forEach(sheetId -> {
			List<String> list = onlyUseDataSetBySheetList(sheetId);
			dataSets.addAll(list);
		});
		return dataSets;
	}

	/**
	 * Returns those of the given ids whose data set is soft-deleted; ids with no row are simply
	 * absent from the result.
	 */
	public List<String> getIsDeletedDataSet(List<String> dataSetIds) {
		if(null == dataSetIds || dataSetIds.isEmpty()){
			return Collections.emptyList();
		}
		Object[] paramsValues  = dataSetIds.toArray();
		String params = dataSetIds.stream()
				.map(d -> "?")
				.collect(Collectors.joining(","));
		String sql = "SELECT uuid FROM edc_reportdataset where isdeleted = 1 and uuid in ("+params+")";
		return DBUtil.queryForList(sql,String.class, paramsValues);
	}
}
