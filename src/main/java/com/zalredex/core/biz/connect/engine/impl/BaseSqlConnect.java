/*
 * Turns a stored dataset definition into SQL for one named data source and runs it. getSql walks
 * the dataset's table tree into a select with joins. query then wraps that select in the dataset
 * filter, the search-panel conditions, the dynamic condition and an order by, and finally pages
 * and counts it for the source's database type. The instance keeps state between calls: getSql on
 * tab "2" fills groupBy, aggSqlField and aggColumns, and query, getSqlGroupBy and getOrderBy read
 * them afterwards, so getSql has to run first on the same instance. Listing a source's tables and
 * columns for the designer is also done here.
 */
package com.zalredex.core.biz.connect.engine.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.api.formmode.cache.ModeFormComInfo;
import com.engine.board.biz.dataHadler.WidgetHandler;
import com.engine.board.entity.Widget;
import com.engine.board.service.impl.WidgetServiceImpl;
import com.engine.common.util.ServiceUtil;
import com.engine.edc.util.EDCUtil;
import com.zalredex.action.ECException;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.consts.GCONST;
import com.zalredex.core.biz.board.ReportSheetBiz;
import com.zalredex.core.biz.connect.engine.Connect;
import com.zalredex.core.biz.dataset.DataSetBiz;
import com.zalredex.core.biz.dataset.DataSetRightTableBiz;
import com.zalredex.core.biz.dataset.DataSetTableBiz;
import com.zalredex.core.entity.ColumnSetting;
import com.zalredex.core.entity.DataSetShowField;
import com.zalredex.core.entity.QueryField;
import com.zalredex.core.entity.ReportDataSet;
import com.zalredex.core.entity.ReportDataSetFilter;
import com.zalredex.core.entity.ReportDataSetOrderBy;
import com.zalredex.core.entity.ReportDataSetTable;
import com.zalredex.core.entity.ReportDataTable;
import com.zalredex.core.entity.ReportDataTableField;
import com.zalredex.core.entity.ReportDsRightTable;
import com.zalredex.core.entity.WorkflowBillfield;
import com.zalredex.core.util.DynamicParamsBuilder;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.core.util.SourceRightsUtil;
import com.zalredex.report.entity.EdcDataSourceField;
import com.zalredex.util.DateUtil;
import com.zalredex.util.StringUtil;
import com.zalredex.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.BaseBean;

public class BaseSqlConnect implements Connect {

	private static final Logger LOGGER = LoggerFactory.getLogger(BaseSqlConnect.class);

	/**
	 * Pool name of the data source. It picks the SQL dialect through Connect.getDBType and decides
	 * in getTable whether rights filtering applies.
	 */
	private String dsName;
	/**
	 * 表列表
	 */
	private List<ReportDataTable> tables;

	/**
	 * Read by uuid in getColumnSetting and getAggColumns. Only the two-argument constructor sets
	 * it.
	 */
	private ReportDataSet dataSet;

	/**
	 * Group-by clause built by getSql on tab "2" when aggregates match selected fields, e.g. "
	 * group by t1_dept". It stays empty otherwise.
	 */
	private String groupBy = "";
	/**
	 * Output columns of the aggregate layer as name/type maps. getSql only appends to this list,
	 * and getOrderBy uses it to keep just those order-by columns that still exist after
	 * aggregation.
	 */
	private List<Map<String, String>> aggColumns = new ArrayList<Map<String, String>>();

	/**
	 * Comma-joined select list of the aggregate layer. query adds the extra grouped select only
	 * when this is non-empty.
	 */
	private String aggSqlField = "";

	/**
	 * Set by listTable and query. getTable uses it for source rights, and query type 1 uses its id
	 * for the widget service.
	 */
	private User user;

	public BaseSqlConnect() {
	}

	public BaseSqlConnect(String dsName) {

		/**
		 * 数据源
		 */
		this.dsName = dsName;


	}

	public BaseSqlConnect(String dsName, ReportDataSet dataSet) {
		/**
		 * 数据源相关的dataSet实体
		 */
		this.dataSet = dataSet;
		/**
		 * 数据源
		 */
		this.dsName = dsName;
	}

	/**
	 * The list is recreated before filling, so repeated calls don't mix results. The user is
	 * stored first because getTable reads it for rights.
	 */
	public List<ReportDataTable> listTable(User user) {
		this.user = user;
		tables = new ArrayList<ReportDataTable>();
		getTable();
		return tables;
	}

	public String getDBType() {
		return Connect.getDBType(dsName);
	}

	/**
	 * Physical tables come from DBUtil for the pool, and virtual forms are appended after them.
	 * Only on the local system pool are both filtered against the user's no-right list, compared
	 * in lower case. If reading physical tables fails, the error is logged and rethrown as
	 * ECException, so virtual forms are not added then.
	 */
	private void getTable() {
		List<Map<String, Object>> list = null;
		List<String> noright = new ArrayList<>();
		if (GCONST.SYS_LOCAL_POOLNAME.equalsIgnoreCase(dsName)) {
			noright = SourceRightsUtil.getNorightSources(user, "dataset");
		}
		// Effectively final copy, needed because the lambdas below capture it.
		List<String> finalNoright = noright;
		try {
			list = DBUtil.getTablesByDS(dsName);
			list.stream().filter(t -> !finalNoright.contains(Util.null2String(t.get("table_name")).toLowerCase()))
					.forEach(d -> {
						String name = Util.null2String(d.get("table_name"));
						// Display name and table name are both the physical name here; virtual
						// forms use their label as the display name instead.
						tables.add(new ReportDataTable(name, name, dsName, ""));
					});
		} catch (Exception e) {
			LOGGER.error("获取数据源表列表异常, dsName is " + dsName, e);
			throw new ECException(e.getMessage());
		}
		tables.addAll(getVirtualFormTable().stream()
				.filter(t -> !finalNoright.contains(Util.null2String(t.getTableName()).toLowerCase()))
				.collect(Collectors.toList()));
	}

	public List<ReportDataTable> getTables() {
		return tables;
	}

	public void setTables(List<ReportDataTable> tables) {
		this.tables = tables;
	}

	@Override
	public String replaceDynamicParams(String sql, Params params) {
		return new DynamicParamsBuilder().build(sql, params).get();
	}

	@Override
	public List<ReportDataTableField> getFields(String tableName) {
		return getFields(tableName, dsName);
	}

	@Override
	public List<ReportDataTableField> getFields(String tableName, String poolname) {
		// Placeholders in braces become 0, so a table expression that contains dynamic parameters
		// can still be read for its columns.
		String sql = replaceDynamicParamsToEmpty(tableName);
		/**
		 * 高级数据集虚拟表
		 */
		if (tableName.indexOf("edc_rightsql_") > -1) {
			// A name of the form edc_rightsql_<uuid> stands for an advanced-dataset virtual table.
			// The part after the marker is the uuid whose stored field array supplies the columns.
			// Each column is labelled by its remark, or by its field name when the remark is
			// empty.
			String uuid = tableName.split("edc_rightsql_")[1];
			ReportDsRightTable reportDsRightTable = new DataSetRightTableBiz().getRightTableInfo(uuid);
			JSONArray rightTablefieldsArr = reportDsRightTable.getRightTablefieldsArr();
			List<Map> list = rightTablefieldsArr.toJavaList(Map.class);
			return list.stream()
					.map(m -> new ReportDataTableField(Util.null2String(m.get("fieldName")),
							Util.isNotEmpty(Util.null2String(m.get("remark"))) ? Util.null2String(m.get("remark"))
									: Util.null2String(m.get("fieldName")),
							null))
					.collect(Collectors.toList());
		}
		/* 普通表 */
		return DBUtil.getAllColumns(poolname, sql).stream().map(n -> new ReportDataTableField(n, n, null))
				.collect(Collectors.toList());
	}

	/**
	 * 替换sql中的动态参数为空
	 *
	 * @param sql
	 * @return
	 */
	public String replaceDynamicParamsToEmpty(String sql) {
		// Scans left to right. Text outside braces is copied, each {...} span becomes 0, and an
		// unclosed { is dropped while the text after it is kept. Example: "a={x} and b={y" gives
		// "a=0 and b=y"; "{a{b}c}" gives "0c}" because the first } closes the span.
		int index = 0;
		int length = sql.length();
		StringBuilder builder = new StringBuilder();
		while (index < length) {
			int next = sql.indexOf("{", index);
			if (next == -1) {
				builder.append(sql.substring(index));
				index = length;
				continue;
			}
			builder.append(sql.substring(index, next));
			int nextend = sql.indexOf("}", next);
			if (nextend == -1) {
				builder.append(sql.substring(next + 1));
				index = length;
				continue;
			}
			builder.append("0");
			index = nextend + 1;
		}
		return builder.toString();
	}

	@Override
	public List<Map> query(String dataSetId, Params params, int pageNo, int pageSize) {
		String sql = null;
		user = params.getUser();
		// type is 0 when the parameter is absent through getIntValue's default. 0 builds a
		// report-sheet query, 1 builds a board-widget query, and any other value leaves sql null.
		int type = Util.getIntValue(params.getString("type"),0);
		if(type == 0) {
			// getSql runs inside this concatenation first and fills aggSqlField and groupBy, which
			// the next check reads. The dataset filter applies to alias t, whose columns carry
			// flattened names such as t1_name.
			sql = "select * from (" + getSql(dataSetId, params) + ")t where " + getSqlWhere(dataSetId);

			if (Util.isNotEmpty(aggSqlField())) {
				// With aggregates, the filtered rows are grouped in tmp2 and the aggregate filter
				// is applied on tmp3. Every " and " condition appended later therefore lands in
				// the aggregate layer's where clause.
				sql = "select * from( select " + aggSqlField() + " from (" + sql + ") tmp2 " + getSqlGroupBy()
						+ ") tmp3 where " + getAggSqlWhere(dataSetId);
			}

			DataSetBiz.thisDsName(dataSetId);
			String dynamicParamsStr = getDynamicParams(params, dataSetId);
			if(Util.isNotEmpty(dynamicParamsStr)){
				sql = sql + " and " + dynamicParamsStr;
			}

			String sheetId = params.getString("sheetId");
			// Sheet query fields keyed by uuid, so getQueryFieldParams can look up each submitted
			// key.
			Map<String, QueryField> fieldMap = new HashMap<String, QueryField>();
			new ReportSheetBiz().getQueryFields(sheetId).forEach(f -> {
				QueryField field = fieldMap.put(f.getUuid(), f);
			});
			// Each of the four panels yields its own and-joined condition text. Null or empty
			// results are skipped, and the rest are appended with and.
			String quickSearchSql = getQueryFieldParams(params.getJSONObject("quickSearch"), sheetId, dataSetId,
					fieldMap);
			String advancedSql = getQueryFieldParams(params.getJSONObject("advanced"), sheetId, dataSetId, fieldMap);
			String topSearchSql = getQueryFieldParams(params.getJSONObject("topSearch"), sheetId, dataSetId, fieldMap);
			String conditionGroupSql = getQueryFieldParams(params.getJSONObject("conditionGroup"), sheetId, dataSetId,
					fieldMap);
			if (Util.isNotEmpty(quickSearchSql)) {
				sql = sql + " and " + quickSearchSql;
			}
			if (Util.isNotEmpty(advancedSql)) {
				sql = sql + " and " + advancedSql;
			}
			if (Util.isNotEmpty(topSearchSql)) {
				sql = sql + " and " + topSearchSql;
			}
			if (Util.isNotEmpty(conditionGroupSql)) {
				sql = sql + " and " + conditionGroupSql;
			}
			// Uses tab "2", the same tab getSql used, so order-by columns are checked against the
			// aggregate output built above.
			String orderBy = getOrderBy(dataSetId, "2");
			if (Util.isNotEmpty(orderBy)) {
				sql = sql + " order by " + orderBy;
			}
		}else if(type == 1){
			Widget widget = ServiceUtil.getService(WidgetServiceImpl.class, new weaver.hrm.User((int)user.getUID())).getWidgetById(params.getString("sheetId"));
			if (widget != null) {
				// The requested dataset replaces the widget's own model before the model's tables
				// are loaded.
				widget.setDatamodel(dataSetId);
				ReportDataSet dataModel = new DataSetBiz(params).getDataSet(widget.getDatamodel());
				Map<String, String> map = new CaseInsensitiveMap();
				List<ReportDataSetTable> tables = dataModel.getTables();
				int formid = Util.getIntValue(dataModel.getConnectTemplateId(),0);
				// Every dataset table gets a random six-character alias under the key
				// tableName_shortIndex. A leading t is replaced by q, so no alias begins like the
				// t<nameIndex> names this query produces.
				for(ReportDataSetTable t : tables){
					String tName = t.getTableName();
					Integer shortIndex = t.getShortIndex();
					String key =  tName + "_" + shortIndex;
					String alias = EDCUtil.genRandomCode(6);
					if(alias.startsWith("t")){
						alias = alias.replaceFirst("t", "q");
					}
					map.put(key, alias);
					// For a virtual form with a negative template id whose vform type is "2", the
					// placeholder table cube_vsql is renamed to the form's SQL. The same alias is
					// also registered under the new key, so lookups by either name succeed.
					if(formid < 0 && "cube_vsql".equals(tName)){
						ModeFormComInfo formCache = new ModeFormComInfo();
						if (formCache.getVformtype(formid).equals("2")) {
							String virtualTableName = formCache.getVsql(formid);
							t.setTableName(virtualTableName);
							String key_virtual =  virtualTableName + "_" + shortIndex;
							map.put(key_virtual , map.get(key));
						}
					}
				}
				WidgetHandler widgetHandler = new WidgetHandler(widget, new weaver.hrm.User((int)user.getUID()), params.getRequest());
				// The widget handler writes its conditions against the random aliases. The loop
				// below rewrites each "alias." into the flattened prefix t<nameIndex>_, so
				// ab12cd.name becomes t1_name when that table has nameIndex 1.
				String boardWhereSql = widgetHandler.getWhereSql(map, dataModel);
				Map<String, String> map1 = new HashMap<String, String>();
				DBUtil.queryForList(" select uuid, tableName, joinType joinTypeStr, refTable, nameIndex, shortIndex, name, dataSetId from edc_reportDsTable where dataSetId = ? order by nameIndex asc ", ReportDataSetTable.class, dataSetId).forEach(re -> {
					String tableName = map.get(re.getTableName() + "_" + re.getShortIndex());
					map1.put(tableName, "t" + re.getNameIndex() + "_");
				});
				if(!map1.isEmpty()){
					for(Map.Entry<String, String> entry : map1.entrySet()) {
						boardWhereSql = boardWhereSql.replace(entry.getKey() + ".",entry.getValue());
					}
				}

				// The rewritten widget conditions follow alias t directly, exactly as the widget
				// handler returned them.
				sql = "select * from ( "+getSql(dataSetId, params)+")t "+boardWhereSql;

				String orderBy = getOrderBy(dataSetId,"2");
				if(Util.isNotEmpty(orderBy)){
					sql = sql + " order by " + orderBy;
				}
			}
		}


		// Dynamic parameters are resolved once on the final text, so the page query and the count
		// query run the same SQL.
		sql = replaceDynamicParams(sql, params);
		String newSql = this.getQuerySqlByPage(sql, pageNo, pageSize);
		long t1 = System.currentTimeMillis();
		try {
			List<Map> result = DBUtil.queryForList(dsName, newSql, Map.class);
			long t2 = System.currentTimeMillis();
			new weaver.general.BaseBean().writeLog("查询sql结束, dsName is " + dsName + ", sql is "
					+ newSql + ", result size is " + result.size() + ", 耗时" + (t2 - t1) + "ms");
			LOGGER.info("查询sql结束, dsName is " + dsName + ", sql is "
					+ newSql + ", result size is " + result.size() + ", 耗时" + (t2 - t1) + "ms");
			// The count runs only after the page query succeeds. A failing count is logged and
			// does not affect the returned rows.
			this.handleCountByQuerySql(sql, pageNo, pageSize);
			return result;
		} catch (Exception e) {
			long t3 = System.currentTimeMillis();
			new weaver.general.BaseBean().writeLog("查询sql异常, dsName is " + dsName + ", sql is "
					+ newSql + ", 耗时" + (t3 - t1) + "ms " + e);
			LOGGER.error("查询sql异常, dsName is " + dsName + ", sql is "
					+ newSql + ", 耗时" + (t3 - t1) + "ms " + e);
			throw new ECException(e.getMessage());
		}
	}

	/**
	 * pageSize -1 or pageNo below 1 means no paging. Example for pageNo 3 and pageSize 20 (start
	 * 40, end 60): Oracle keeps ROWNUM 41..60, MySQL uses LIMIT 40, 20, and PostgreSQL uses limit
	 * 20 offset 40. Other databases take top 60, number those rows and keep numbers above 40.
	 */
	private String getQuerySqlByPage(String sql, int pageNo, int pageSize) {
		if(pageSize == -1 || pageNo < 1) {
			return sql;
		}
		String newSql = "";
		int start = (pageNo - 1) * pageSize,end = pageNo * pageSize;
		String dbType = this.getDBType();
		if("oracle".equalsIgnoreCase(dbType)){
			newSql = " SELECT * FROM (SELECT TMP.*, ROWNUM ROW_ID FROM ( "+sql+" ) TMP WHERE ROWNUM <= "+end+" ) WHERE ROW_ID > "+start;
		}else if("mysql".equalsIgnoreCase(dbType)){
			newSql = sql + " LIMIT "+start+", "+pageSize;
		}else if("postgresql".equalsIgnoreCase(dbType)){
			newSql = sql + " limit "+pageSize+" offset "+start;
		}else{
			// The constant column tempcolumn = 0 gives ROW_NUMBER an ORDER BY target, so the
			// numbering follows the row order coming out of the inner top query.
			newSql = "SELECT r.* FROM\t( SELECT outtemp.* FROM\t"+
					"( SELECT ROW_NUMBER () OVER ( ORDER BY tempcolumn) temprownumber , * FROM (\tSELECT top "+end+" tempcolumn = 0, * FROM ( "+sql+" ) t1 ) innertemp ) outtemp"+
					" WHERE\ttemprownumber > "+start+" ) r";
		}
		return newSql;
	}

	/**
	 * Follows the same no-paging rule as getQuerySqlByPage, so a total is stored only for paged
	 * queries. The count of the unpaged SQL is stored in YunConnectThreadLocal for the current
	 * thread.
	 */
	private void handleCountByQuerySql(String sql, int pageNo, int pageSize) {
		if(pageSize == -1 || pageNo < 1) {
			return;
		}
		String countSql = "select count(*) as co from( " + sql + " ) t";
		long t1 = System.currentTimeMillis();
		try {
			List<Map> result = DBUtil.queryForList(dsName, countSql, Map.class);
			long t2 = System.currentTimeMillis();
			new weaver.general.BaseBean().writeLog("COUNT查询sql结束, dsName is " + dsName + ", sql is "
					+ countSql + ", result is " + result + ", 耗时" + (t2 - t1) + "ms");
			LOGGER.info("COUNT查询sql结束, dsName is " + dsName + ", sql is "
					+ countSql + ", result is " + result + ", 耗时" + (t2 - t1) + "ms");
			if(result.size()>0){
				// co goes through its string form, so the numeric type the driver returns for
				// count(*) doesn't matter as long as it prints as an integer.
				int count = Integer.parseInt(String.valueOf(result.get(0).get("co")));
				YunConnectThreadLocal.setMaxCount(count);
			}
		} catch (Exception e) {
			long t3 = System.currentTimeMillis();
			new weaver.general.BaseBean().writeLog("COUNT查询sql异常, dsName is " + dsName + ", sql is "
					+ countSql + ", 耗时" + (t3 - t1) + "ms " + e);
			LOGGER.error("COUNT查询sql异常, dsName is " + dsName + ", sql is "
					+ countSql + ", 耗时" + (t3 - t1) + "ms " + e);
		}
	}

	@Override
	public String getSql(String dataSetId, Params params) {
		// These overloads build with tab "2" unless a tab is passed. Only tab "2" also builds the
		// aggregate layer.
		return getSql(getReportSetTables(dataSetId, params), "2");
	}

	@Override
	public String getSql(String dataSetId, String poolname, Params params) {
		return getSql(getReportSetTables(dataSetId, poolname, params), "2");
	}

	@Override
	public String getSql(String dataSetId, String poolname, String tab, Params params) {
		return getSql(getReportSetTables(dataSetId, poolname, params),tab);
	}

	@Override
	public String getSqlWhere(String dataSetId) {
		// Condition type "2" means a hand-written condition stored Base64-encoded under cusSql. An
		// empty one becomes 1=1, so callers can always append it after where. Otherwise the
		// structured filter tree is rendered, and a null filter also gives 1=1.
		ReportDataSetFilter filter = new DataSetBiz(null).getFilter(dataSetId);
		if (filter != null && "2".equals(filter.getConditionType())) {
			JSONObject conditionSqlObj = filter.getConditionSqlObj();
			String cusSql = Util.fromBase64(Util.null2String(conditionSqlObj.getString("cusSql")));
			return Util.isNotEmpty(cusSql) ? cusSql : "1=1";
		}
		return getSqlWhere(filter);
	}

	@Override
	public String getAggSqlWhere(String dataSetId) {
		// Reads the aggregate-level filter. Every agg_ in the custom text is removed, so
		// agg_t1_amount > 10 becomes t1_amount > 10, matching the aggregate layer's column names.
		ReportDataSetFilter filter = new DataSetBiz(null).getFilter(dataSetId, true);
		if (filter != null && "2".equals(filter.getConditionType())) {
			JSONObject conditionSqlObj = filter.getConditionSqlObj();
			String aggSql = Util.fromBase64(Util.null2String(conditionSqlObj.getString("aggSql")));
			aggSql = aggSql.replace("agg_", "");
			return Util.isNotEmpty(aggSql) ? aggSql : "1=1";
		}
		return getSqlWhere(filter);
	}

	@Override
	public String getSqlWhere(String dataSetId, String tab) {
		// Tab "2" reuses the main dataset filter. Other tabs load their own filter and, for custom
		// conditions, read the commonSql text.
		if ("2".equals(tab)) {
			return getSqlWhere(dataSetId);
		} else {
			ReportDataSetFilter filter = new DataSetBiz(null).getFilter(dataSetId, tab);
			if (filter != null && "2".equals(filter.getConditionType())) {
				JSONObject conditionSqlObj = filter.getConditionSqlObj();
				String commonSql = Util.fromBase64(Util.null2String(conditionSqlObj.getString("commonSql")));
				return Util.isNotEmpty(commonSql) ? commonSql : "1=1";
			}
			return getSqlWhere(filter);
		}
	}

	@Override
	public String getOrderBy(String dataSetId, String tab) {
		// Tab "2" checks columns against the aggregate output and the dataset's added columns. Tab
		// "3" allows only real tables (nameindex above 0). Other tabs exclude rows flagged isAgg.
		List<String> columns = new ArrayList<>();
		List<String> cus_columns = new ArrayList<>();
		String aggWhere = "";
		if("2".equals(tab)){
			columns = aggColumns.stream().map(m -> m.get("name")).collect(Collectors.toList());
			cus_columns = DBUtil.queryForList("select name from edc_reportDsAddColoumns where dataSetId = ?",String.class,dataSetId);
		}else if("3".equals(tab)){
			aggWhere = " and nameindex > 0 ";
		}else{
			aggWhere = " and isAgg != '1'";
		}
		// Rows belong to tables of this dataset or have nameIndex -1 or -2, and the highest
		// priority comes first.
		List<ReportDataSetOrderBy> list = DBUtil.queryForList(" select nameIndex, name, orderType from edc_reportDsOrderBy t1 where dataSetId = ? and (nameIndex in (select nameIndex from edc_reportDsTable where dataSetId = ? ) or nameindex in (-1, -2))"+aggWhere+" order by priority desc", ReportDataSetOrderBy.class, dataSetId, dataSetId);
		List<String> finalColumns = columns;
		if("3".equals(tab)){
			// Rows with an empty orderType or "no" are dropped. The rest render as
			// t<nameIndex>_<name> <orderType>, e.g. nameIndex 2, name amount, desc gives t2_amount
			// desc.
			return list.stream().filter(d -> !"no".equals(d.getOrderType()) && Util.isNotEmpty(d.getOrderType())).map(d -> "t" + d.getNameIndex() + "_" + d.getName() + " " + d.getOrderType()).collect(Collectors.joining(","));
		}else{
			List<String> finalCus_columns = cus_columns;
			// When aggColumns is non-empty, a row must name one of its columns. A -1 row must also
			// be an added column of the dataset and is written as cus_<name>. Outside tab "2" that
			// added-column list stays empty, so -1 rows are dropped there.
			return list.stream().filter(d -> !"no".equals(d.getOrderType()) && Util.isNotEmpty(d.getOrderType()) &&
					( aggColumns.size() == 0 ||
							(aggColumns.size() > 0 && finalColumns.contains("-1".equals(d.getNameIndex())?"cus_"+d.getName():"t" + d.getNameIndex() + "_" + d.getName()))
					) && (!"-1".equals(d.getNameIndex()) || ("-1".equals(d.getNameIndex()) && finalCus_columns.contains(d.getName()))))
					.map(d -> "-1".equals(d.getNameIndex())?("cus_" + d.getName() + " " + d.getOrderType()):("t" + d.getNameIndex() + "_" + d.getName() + " " + d.getOrderType())).collect(Collectors.joining(","));
		}

	}

	@Override
	public String getQueryFieldParams(JSONObject params, String sheetId, String dataSetId,
			Map<String, QueryField> fieldMap) {
		// A null or empty panel gives null, which query treats as nothing to append.
		if (Util.isEmpty(params)) {
			return null;
		}
		List<String> result = new ArrayList<String>();

		// Each submitted key is mapped to a sheet query field. A "default" field turns the value
		// into one or-group over the dataset fields configured for this dataset. A "sql" field
		// substitutes the value into a stored template. All resulting groups are joined with and.
		params.forEach((key, value) -> {
			QueryField field = fieldMap.get(ReportUtil.getQueryItemId(Util.null2String(key), sheetId));
			if ("default".equals(field.getFilterType())) {
				JSONObject fieldOptions = field.getFieldOptions();
				fieldOptions.forEach((dsId, fieldContent) -> {
					if (dataSetId.equals(dsId)) {
						List<Map> fieldList = (List<Map>) fieldContent;
						// Each configured dataset field yields one condition. Null or blank
						// results are dropped and the rest are or-joined in parentheses. When
						// every field yields nothing the group is "()", which the final filter
						// removes.
						result.add("(" + fieldList.stream().map(f -> {
							String paramValue = Util.null2String(value);
							String sqlName = Util.null2String(f.get("dataSetField"));
							if (!paramValue.isEmpty()) {
								// A missing display type is treated as text and written back onto
								// the field.
								if (Util.isEmpty(field.getDisplayType())) {
									field.setDisplayType("text");
								}
								if ("text".equals(field.getDisplayType())) {
									// The configured relation becomes the filter's option type,
									// and ReportDataSetFilter.toString renders the comparison.
									String relation = Util.null2String(f.get("relation"));
									ReportDataSetFilter filter = new ReportDataSetFilter();
									filter.setOptionType(relation);
									filter.setFieldName(sqlName);
									filter.setValue(escapeSqlValue(paramValue));
									return filter.toString();
								} else if ("browser".equals(field.getDisplayType())
										|| "select".equals(field.getDisplayType())) {
									if ("browser".equals(field.getDisplayType())) {
										// For browser types whose second entry has value 19 or
										// 290, a JSON array value is flattened to a comma list and
										// compared as a min/max range.
										JSONObject obj = (JSONObject) field.getBrowserType().get(1);
										if (Util.isNotEmpty(obj)) {
											if ("19".equals(obj.getString("value"))
													|| "290".equals(obj.getString("value"))) {
												if (Util.isNotEmpty(JSONArray.parseArray(paramValue))) {
													paramValue = StringUtil.join4JSON(JSONArray.parseArray(paramValue),
															",");
												}
												return getRangeCondition(sqlName, paramValue);
											}
										}
									}
									// Other browser and select values are comma lists matched by
									// membership. The column is wrapped in commas and each value
									// is searched as ,v,, so 12 matches ,5,12, but not ,112, and
									// the values are or-joined.
									return " ("
											+ Util.splitString2List(paramValue, ",").stream()
													.map(v -> ReportUtil.concat(getDBType(), "','", sqlName, "','")
															+ " like '%," + escapeSqlValue(v) + ",%' ")
													.collect(Collectors.joining(" or "))
											+ ") ";
								} else if ("number".equals(field.getDisplayType())) {
									// 非连续输入值
									if (Util.isNotEmpty(JSONArray.parseArray(paramValue))) {
										// A JSON array such as [1,5] becomes "1,5", which
										// getRangeCondition reads as lower and upper bound.
										paramValue = StringUtil.join4JSON(JSONArray.parseArray(paramValue), ",");
									}
									String dbType = getDBType();
									String sqlNameNum = sqlName;
									// The column is cast to a number for each dialect so the
									// comparison is numeric. The bounds still arrive as quoted
									// literals from getRangeCondition.
									if ("sqlserver".equalsIgnoreCase(dbType)) {
										sqlNameNum = "convert(float," + sqlName + ")";
									} else if ("mysql".equalsIgnoreCase(dbType)) {
										sqlNameNum = "convert(" + sqlName + ",decimal)";
									} else {
										sqlNameNum = "to_number(" + sqlName + ")";
									}

									return getRangeCondition(sqlNameNum, paramValue);
								} else if ("date".equals(field.getDisplayType())) {
									// The preset option is in the value itself. The custom bounds
									// come from the sibling keys <key>_start and <key>_end of the
									// same panel.
									return getDateCondition(sqlName, paramValue,
											Util.null2String(params.get(key + "_start")),
											Util.null2String(params.get(key + "_end")));
								}
							}
							return null;
						}).filter(d -> d != null && Util.isNotEmpty(d.trim())).collect(Collectors.joining(" or "))
								+ ")");
					}
				});
			} else if ("sql".equals(field.getFilterType())) {
				JSONObject sqlOptions = field.getSqlOptions();
				sqlOptions.forEach((dsId, sqlContent) -> {
					if (dataSetId.equals(dsId)) {
						// The stored per-dataset template is Base64-encoded and contains {value},
						// or {value1} and {value2}, placeholders.
						String sql = Util.fromBase64(Util.null2String(sqlContent));
						String paramValue = Util.null2String(value);
						/**
						 * 范围判断
						 */
						if (paramValue.startsWith("[")) {
							// A value starting with [ is a range: the first element fills {value1}
							// and the second fills {value2}, each escaped and quoted. Nothing is
							// added when both are empty.
							JSONArray jsonArray = JSONArray.parseArray(paramValue);
							if (Util.isNotEmpty(jsonArray)) {
								String value1 = "", value2 = "";
								if (jsonArray.size() > 0) {
									value1 = Util.null2String(jsonArray.get(0));
								}

								if (jsonArray.size() > 1) {
									value2 = Util.null2String(jsonArray.get(1));
								}
								if (Util.isEmpty(value1) && Util.isEmpty(value2)) {
								} else {
									sql = sql.replace("{value1}", "'" + escapeSqlValue(value1) + "'").replace("{value2}",
											"'" + escapeSqlValue(value2) + "'");
									result.add("(" + sql + ")");
								}
							}
						} else if ("date".equals(field.getDisplayType())) {
							// Date presets produce inclusive from/to dates for the template,
							// unlike getDateCondition, which uses an exclusive next-day upper
							// bound. For example, option "1" puts today in both placeholders, and
							// "0" or an unknown option adds nothing.
							Date date = new Date();

							String value1 = "", value2 = "";
							switch (paramValue) {
							case "1":
								value1 = DateUtil.getCurrentDate();
								value2 = DateUtil.getCurrentDate();
								break;
							case "2":
								value1 = DateUtil.getFirstDayOfWeek(date);
								value2 = DateUtil.getLastDayOfWeek(date);
								break;
							case "3":
								value1 = DateUtil.getFirstDayOfMonthWeek(date);
								value2 = DateUtil.getLastDayOfMonthWeek(date);
								break;
							case "4":
								Calendar today = Calendar.getInstance();
								int month = today.get(Calendar.MONTH) + 1;
								// Quarter from month: months 1-3 give 1 and 4-6 give 2, e.g.
								// August is 8, and (8-1)/3+1 = 3.
								int season = (month - 1) / 3 + 1;
								value1 = DateUtil.getSeasonStart(season);
								value2 = DateUtil.getSeasonend(season);
								break;
							case "5":
								String year = DateUtil.getCurrentYear();
								value1 = year + "-01-01";
								value2 = year + "-12-31";
								break;
							case "6":
								value1 = Util.null2String(params.get(key + "_start"));
								value2 = Util.null2String(params.get(key + "_end"));
								break;
							case "7":
								Calendar last = Calendar.getInstance();
								last.add(Calendar.MONTH, -1);
								Date d = last.getTime();
								value1 = DateUtil.getFirstDayOfMonthWeek(d);
								value2 = DateUtil.getLastDayOfMonthWeek(d);
								break;
							case "8":
								int y = Util.getIntValue(DateUtil.getCurrentYear()) - 1;
								value1 = y + "-01-01";
								value2 = y + "-12-31";
								break;
							case "9":
								value1 = DateUtil.dayMove(DateUtil.getCurrentDate(), -2);
								value2 = DateUtil.getCurrentDate();
								break;
							case "10":
								value1 = DateUtil.dayMove(DateUtil.getCurrentDate(), -4);
								value2 = DateUtil.getCurrentDate();
								break;
							case "11":
								value1 = DateUtil.dayMove(DateUtil.getCurrentDate(), -6);
								value2 = DateUtil.getCurrentDate();
								break;
							case "12":
								value1 = DateUtil.dayMove(DateUtil.getCurrentDate(), -1);
								value2 = DateUtil.dayMove(DateUtil.getCurrentDate(), -1);
								break;
							case "0":
							default:
								break;
							}
							if (Util.isEmpty(value1) && Util.isEmpty(value2)) {
							} else {
								sql = sql.replace("{value1}", "'" + escapeSqlValue(value1) + "'").replace("{value2}",
										"'" + escapeSqlValue(value2) + "'");
								result.add("(" + sql + ")");
							}
						} else {
							// Plain values fill {value}. An empty value adds no condition.
							if (Util.isNotEmpty(paramValue)) {
								result.add("(" + sql.replace("{value}", "'" + escapeSqlValue(paramValue) + "'") + ")");
							}
						}
					}
				});
			}
		});
		// Drops the "()" left by default filters whose fields produced nothing. With no conditions
		// at all, the result is an empty string.
		return result.stream().filter(d -> !"()".equals(d.trim())).collect(Collectors.joining(" and "));
	}

	@Override
	public String getDataSourceType() {
		return getDBType();
	}

	/**
	 * 获取范围查询的sql
	 *
	 * @param sqlName
	 * @param paramValue
	 * @return
	 */
	private String getRangeCondition(String sqlName, String paramValue) {
		// Reads "min,max". "10,20" gives col >= '10' and col <= '20', "null,20" gives only the
		// upper bound, and "10" alone gives only the lower bound. Missing or "null" bounds are
		// skipped, and an empty string results when neither remains.
		String[] values = Util.splitString(paramValue, ",");
		String rt = "";
		if (values.length > 0) {
			if (Util.isNotEmpty(values[0]) && !"null".equals(values[0])) {
				rt += " " + sqlName + " >= '" + escapeSqlValue(values[0]) + "'";
			}
		}
		if (values.length > 1) {
			if (Util.isNotEmpty(values[1]) && !"null".equals(values[1])) {
				if (!rt.isEmpty()) {
					rt += " and ";
				}
				rt += " " + sqlName + " <= '" + escapeSqlValue(values[1]) + "'";
			}
		}
		return rt;
	}

	/**
	 * 转义sql字符串常量中的值
	 *
	 * @param value
	 * @return
	 */
	private String escapeSqlValue(String value) {
		// Null becomes empty. On MySQL, backslashes are doubled because MySQL treats them as
		// escapes inside string literals. Single quotes are then doubled for every dialect, so
		// O'Brien becomes O''Brien.
		String escaped = Util.null2String(value);
		if ("mysql".equalsIgnoreCase(getDBType())) {
			escaped = escaped.replace("\\", "\\\\");
		}
		return escaped.replace("'", "''");
	}

	/**
	 * Ranges are half-open, with the upper bound on the day after the last included day, so
	 * time-of-day values on that last day still match. Option 1, for example, gives field >= today
	 * and field < tomorrow. An option with no case gives an empty string.
	 */
	private String getDateCondition(String fieldname, String selectValue, String start, String end) {
		StringBuffer sqlwhere = new StringBuffer();
		int type = Util.getIntValue(selectValue);
		Date date = new Date();
		switch (type) {
		case 1:
			sqlwhere.append(" ").append(fieldname).append(" >= ")
					.append("'").append(DateUtil.getCurrentDate()).append("' ");
			sqlwhere.append(" and ").append(fieldname).append(" < ")
					.append("'").append(DateUtil.dayMove(DateUtil.getCurrentDate(),1)).append("' ");
			break;
		case 2:
			sqlwhere.append(" ").append(fieldname).append(" >= ").append(" '")
					.append(DateUtil.getFirstDayOfWeek(date)).append("' ");
			sqlwhere.append(" and ").append(fieldname).append(" < ").append(" '")
					.append(DateUtil.dayMove(DateUtil.getLastDayOfWeek(date),1)).append("' ");
			break;

		case 3:
			sqlwhere.append(" ").append(fieldname).append(" >= ").append(" '")
					.append(DateUtil.getFirstDayOfMonthWeek(date)).append("' ");
			sqlwhere.append(" and ").append(fieldname).append(" < ").append(" '")
					.append(DateUtil.dayMove(DateUtil.getLastDayOfMonthWeek(date),1)).append("' ");
			break;
		case 4:
			Calendar today = Calendar.getInstance();
			int month = today.get(Calendar.MONTH) + 1;
			int season = (month - 1) / 3 + 1;
			sqlwhere.append(" ").append(fieldname).append(" >= ").append(" '")
					.append(DateUtil.getSeasonStart(season)).append("' ");
			sqlwhere.append(" and ").append(fieldname).append(" < ").append(" '")
					.append(DateUtil.dayMove(DateUtil.getSeasonend(season),1)).append("' ");
			break;

		case 5:
			String year = DateUtil.getCurrentYear();
			sqlwhere.append(" ").append(fieldname).append(" >= ").append(" '").append(year).append("-01-01' ");
			sqlwhere.append(" and ").append(fieldname).append(" < ").append(" '")
					.append(Util.getIntValue(year) + 1).append("-01-01' ");
			break;

		case 6:
			// Custom range: the start is used as typed, escaped. The end is parsed as yyyy-MM-dd
			// and moved on one day; if parsing fails, endDate keeps the current date. With only an
			// end, no leading and is written.
			if (Util.isNotEmpty(start)) {
				sqlwhere.append(" ").append(fieldname).append(" >= ").append(" '").append(escapeSqlValue(start)).append("' ");
			}
			if (Util.isNotEmpty(end)) {
				if (sqlwhere.length() > 0) {
					sqlwhere.append(" and ");
				}
				Date endDate = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					endDate = sdf.parse(end);
				} catch (Exception e) {
					e.printStackTrace();
				}
				sqlwhere.append(" ").append(fieldname).append(" < ").append(" '")
						.append(DateUtil.dayMove(DateUtil.getDate(endDate), 1)).append("' ");
			}
			break;
		case 7:
			Calendar last = Calendar.getInstance();
			last.add(Calendar.MONTH, -1);
			Date d = last.getTime();
			sqlwhere.append(" ").append(fieldname).append(" >= ").append(" '")
					.append(DateUtil.getFirstDayOfMonthWeek(d)).append("' ");
			sqlwhere.append(" and ").append(fieldname).append(" < ").append(" '")
					.append(DateUtil.dayMove(DateUtil.getLastDayOfMonthWeek(d),1)).append("' ");
			break;
		case 8:
			// Previous year: from its 1 January up to, but not including, 1 January of the current
			// year.
			int y = Util.getIntValue(DateUtil.getCurrentYear()) - 1;
			sqlwhere.append(" ").append(fieldname).append(" >= ").append(" '").append(y)
					.append("-01-01' ");
			sqlwhere.append(" and ").append(fieldname).append(" < ").append(" '")
					.append(DateUtil.getCurrentYear()).append("-01-01' ");
			break;
		case 9:
			sqlwhere.append(" ").append(fieldname).append(" >= ").append(" '").append(DateUtil.dayMove(DateUtil.getCurrentDate(), -2)).append("' ");
			sqlwhere.append(" and ").append(fieldname).append(" < ").append(" '").append(DateUtil.dayMove(DateUtil.getCurrentDate(), 1)).append("' ");
			break;
		case 10:
			sqlwhere.append(" ").append(fieldname).append(" >= ").append(" '").append(DateUtil.dayMove(DateUtil.getCurrentDate(), -4)).append("' ");
			sqlwhere.append(" and ").append(fieldname).append(" < ").append(" '").append(DateUtil.dayMove(DateUtil.getCurrentDate(), 1)).append("' ");
			break;
		case 11:
			sqlwhere.append(" ").append(fieldname).append(" >= ").append(" '").append(DateUtil.dayMove(DateUtil.getCurrentDate(), -6)).append("' ");
			sqlwhere.append(" and ").append(fieldname).append(" < ").append(" '").append(DateUtil.dayMove(DateUtil.getCurrentDate(), 1)).append("' ");
			break;
		// Yesterday only: from yesterday up to, but not including, today.
		case 12:
			sqlwhere.append(" ").append(fieldname).append(" >= ").append(" '").append(DateUtil.dayMove(DateUtil.getCurrentDate(), -1)).append("' ");
			sqlwhere.append(" and ").append(fieldname).append(" < ").append(" '").append(DateUtil.getCurrentDate()).append("' ");
			break;
		default:
			break;
		}
		return sqlwhere.toString();
	}

	public List<ColumnSetting> getColumnSetting() {
		// Order-by rows with qfwSwitch 1 for this dataset. On tab "2", getSql wraps these columns
		// in replace(col, ',', '') to strip commas from their values.
		return DBUtil.queryForList(
				"select * from edc_reportDsOrderBy where qfwSwitch = '1' and dataSetId = ?",
				ColumnSetting.class, dataSet.getUuid());
	}

	/**
	 * Sorts edc_reportDsAggregate rows into two outputs. A row with groupby text adds its
	 * comma-separated columns to groupList. A row without it is an aggregate keyed
	 * field@fieldname, so a repeated pair keeps the last row read.
	 */
	public void getAggColumns(List<String> groupList, Map<String, Map<String, String>> aggColumns) {
		List<Map> aggList = DBUtil.queryForList("select * from edc_reportDsAggregate where dataSetId = ?", Map.class,
				dataSet.getUuid());
		for (Map<String, String> map : aggList) {
			String groupby = map.get("groupby");
			String countType = map.get("counttype");
			String field = map.get("field");
			String fieldname = map.get("fieldname");
			if (Util.isNotEmpty(groupby)) {
				String[] groupbys = groupby.split(",");
				for (String key : groupbys) {
					groupList.add(key);
				}
			} else {
				aggColumns.put(field + "@" + fieldname, map);
			}
		}
	}

	@Override
	public String getSqlGroupBy() {
		return groupBy;
	}

	@Override
	public List<Map<String, String>> aggColumns() {
		return aggColumns;
	}

	@Override
	public String aggSqlField() {
		return aggSqlField;
	}

	/**
	 * 根据数据集表拼接查询sql
	 *
	 * @param tables
	 * @param tab
	 * @return
	 */
	public String getSql(List<ReportDataSetTable> tables,String tab) {
		// 得到主表
		ReportDataSetTable root = null;
		// IndexName映射
		Map<String, List<ReportDataSetTable>> tableMap = new HashMap<String, List<ReportDataSetTable>>();
		// Groups tables under their refTable so getSqlFrom can find the children of a nameIndex. A
		// table whose refTable is empty or below 1 is the root; if several qualify, the last one
		// wins.
		for (ReportDataSetTable table : tables) {
			long refTable = Long.valueOf(Util.null2String(table.getRefTable(), "0"));
			if (refTable < 1) {
				root = table;
			}

			List<ReportDataSetTable> tableList = tableMap.get(table.getRefTable());
			if (tableList == null) {
				tableList = new ArrayList<ReportDataSetTable>();
				tableMap.put(table.getRefTable(), tableList);
			}
			tableList.add(table);
		}

		// Without a root table there is nothing to select from, so the result is an empty string.
		if (root == null) {
			return "";
		}
		List<String> groupList = new ArrayList<String>();
		Map<String, Map<String, String>> aggColumns = new HashMap<String, Map<String, String>>();
		// Aggregate configuration is read only for tab "2". Other tabs leave groupBy, aggSqlField
		// and aggColumns untouched.
		if("2".equals(tab)) {
			getAggColumns(groupList, aggColumns);
		}

		String sqlFrom = getSqlFrom(root, tableMap);
		// 字段
		List<DataSetShowField> fields = new DataSetTableBiz(dataSet,null).getFields(tables,tab);
		// Keys of the form nameIndex@lower-case name, compared with the same form built from each
		// field below.
		List<String> columnSettings = getColumnSetting().stream().map(cs -> cs.getNameindex() + "@" + cs.getName().toLowerCase()).collect(Collectors.toList());
		String sqlField = "";
		String dbType = getDBType();

		// A table column (nameIndex present, not negative, not 0) is quoted for the dialect and
		// aliased t<nameIndex>_<name>, e.g. t1.[code] as [t1_code] on SQL Server. Any other field
		// is an expression aliased cus_<text>.
		sqlField = fields.stream().map(f -> {
			String pre1 = "";
			String stuff = "";
			if("2".equals(tab) && columnSettings.contains(f.getNameIndex() + "@" + f.getName().toLowerCase())){
				pre1 = "replace(";
				stuff = ",',','')";
			}
			if ("sqlserver".equalsIgnoreCase(dbType)) {
				return ((Util.isNotEmpty(f.getNameIndex()) && !f.getNameIndex().startsWith("-") && !"0".equals(f.getNameIndex())) ? (pre1 + "t"
						+ f.getNameIndex() + ".[" + f.getName() + "]" + stuff + " as [t" + f.getNameIndex() + "_" + f.getName()
						+ "]") : (pre1 + f.getName() + stuff + " as cus_" + f.getText()));
			} else if ("oracle".equalsIgnoreCase(dbType)) {
				return ((Util.isNotEmpty(f.getNameIndex()) && !f.getNameIndex().startsWith("-") && !"0".equals(f.getNameIndex())) ? (pre1 + "t"
						+ f.getNameIndex() + ".\"" + f.getName() + "\"" + stuff + " as t" + f.getNameIndex() + "_" + f.getName()) : (pre1 + f.getName() + stuff
						+ " as cus_" + f.getText()));
			} else if ("mysql".equalsIgnoreCase(dbType)) {
				return ((Util.isNotEmpty(f.getNameIndex()) && !f.getNameIndex().startsWith("-") && !"0".equals(f.getNameIndex())) ? (pre1 + "t"
						+ f.getNameIndex() + ".`" + f.getName() + "`" + stuff + " as `t" + f.getNameIndex() + "_" + f.getName()
						+ "`") : (pre1 + f.getName() + stuff + " as cus_" + f.getText()));
			} else {
				return ((Util.isNotEmpty(f.getNameIndex()) && !f.getNameIndex().startsWith("-") && !"0".equals(f.getNameIndex())) ? (pre1 + "t"
						+ f.getNameIndex() + "." + f.getName() + stuff + " as t" + f.getNameIndex() + "_" + f.getName()) : (pre1 + f.getName()
						+ stuff + " as cus_" + f.getText()));
			}
		}).collect(Collectors.joining(","));

		// Aggregates and group columns count only if they match a selected field key:
		// t<nameIndex>.<lower name>, the aggname for nameIndex -2, or cus_<lower text>.
		if (groupList.size() > 0 || aggColumns.size() > 0) {
			List<String> keyList = fields.stream().map(f -> (Util.isNotEmpty(f.getNameIndex())
					&& !f.getNameIndex().startsWith("-") && !"0".equals(f.getNameIndex())) ? ("t" + f.getNameIndex() + "."
					+ f.getName().toLowerCase())
					: (Util.isNotEmpty(f.getNameIndex()) && "-2".equals(f.getNameIndex()) ? f.getAggname()
							: ("cus_" + f.getText().toLowerCase())))
					.collect(Collectors.toList());
			List<String> field = new ArrayList<String>();

			// Example: field t1.amount with counttype sum and fieldname total becomes
			// sum(t1_amount) as t1_total, matching the flattened alias of the inner select. The
			// output column t1_total is then recorded as a number.
			for (String key : aggColumns.keySet()) {
				String fn = key.split("@")[0].toLowerCase();
				if (keyList.contains(fn)) {
					Map<String, String> map = aggColumns.get(key);
					String[] fieldParts = map.get("field").split("\\.");
					String pre = "";
					if (fieldParts.length > 1) {
						pre = fieldParts[0] + "_";
					}
					field.add(map.get("counttype") + "(" + map.get("field").replaceFirst("\\.", "_") + ") as " + pre + map.get("fieldname"));
					Map<String, String> aggmap = new HashMap<String, String>();
					aggmap.put("name", pre + map.get("fieldname"));
					aggmap.put("type", "number");
					this.aggColumns.add(aggmap);
				}
			}
			List<String> groups = new ArrayList<String>();
			// A group column t1.dept becomes t1_dept, which is selected, grouped by and recorded
			// with type Text.
			for (String column : groupList) {
				if (keyList.contains(column.toLowerCase())) {
					field.add(column.replaceFirst("\\.", "_") + " as " + column.replaceFirst("\\.", "_"));
					groups.add(column.replaceFirst("\\.", "_"));
					Map<String, String> aggmap = new HashMap<String, String>();
					aggmap.put("name", column.replaceFirst("\\.", "_"));
					aggmap.put("type", "Text");
					this.aggColumns.add(aggmap);
				}
			}
			this.groupBy = groups.size() > 0 ? (" group by " + StringUtil.join(groups, ",")) : "";
			this.aggSqlField = StringUtil.join(field, ",");
		}

		// Only the base select is returned. The aggregate layer is kept in fields for query to
		// wrap around it.
		return "select " + sqlField + " from " + sqlFrom;
	}

	public String getSqlWhere(ReportDataSetFilter filter) {

		// Recursive rendering. A group joins its rendered children with its own type inside
		// parentheses, e.g. (a = '1' and (b > '2' or c < '3')). A leaf has its value escaped in
		// place on the filter object before toString renders it. A null or invalid filter becomes
		// 1=1.
		if (filter != null && filter.isValid()) {
			if (filter.getChildren() != null && filter.getChildren().size() > 0) {
				return "(" + filter.getChildren().stream().map(f -> {
					return getSqlWhere(f);
				}).collect(Collectors.joining(" " + filter.getType() + " ")) + ")";
			}
			filter.setValue(escapeSqlValue(filter.getValue()));
			return filter.toString();
		} else {
			return "1=1";
		}

	}

	private String getSqlFrom(ReportDataSetTable root, final Map<String, List<ReportDataSetTable>> tableMap) {
		// Depth-first: a table is written as <table> t<nameIndex>, followed by the joins of its
		// children, each child recursing for its own children. Example: root orders t1 with a left
		// child items t2 on id/pid gives orders t1 left join items t2 on t1.id = t2.pid.
		List<ReportDataSetTable> children = tableMap.get(root.getNameIndex());
		String childSqlFrom = "";
		if (children != null) {
			childSqlFrom = children.stream().map(child -> {
				String condition = getRelatedField(child);
				// Without related fields the join is written with no on clause.
				if (Util.isEmpty(condition)) {
					return child.getJoinType() + " join " + getSqlFrom(child, tableMap) + " ";
				} else {
					return child.getJoinType() + " join " + getSqlFrom(child, tableMap) + " on " + getRelatedField(child);
				}
			}).collect(Collectors.joining(" "));
		}
		return root.getTableName() + "  t" + root.getNameIndex() + " " + childSqlFrom;
	}

	private String getRelatedField(ReportDataSetTable child) {
		// Only pairs of exactly two names count. The first is the parent's column and the second
		// the child's, and all pairs are joined with and.
		return child.getRelatedFields().stream().map(field -> {
			if (field.size() == 2) {
				return "t" + child.getRefTable() + "." + field.get(0) + " = t" + child.getNameIndex() + "."
						+ field.get(1);
			}
			return "";
		}).filter(d -> Util.isNotEmpty(d)).collect(Collectors.joining(" and "));
	}

	private List<ReportDataTable> getVirtualFormTable() {
		List<ReportDataTable> tables = new ArrayList<ReportDataTable>();
		// Virtual forms are listed only for the local system pool. They are workflow bills flagged
		// isvirtualform with vdatasource equal to this pool, labelled through htmllabelindex.
		if (!GCONST.SYS_LOCAL_POOLNAME.equalsIgnoreCase(dsName)) {
			return tables;
		}
		DBUtil.queryForList(
				"select a.tablename, c.indexdesc as lablename from workflow_bill a, ModeFormExtend b ,htmllabelindex c where a.id = b.formid and b.isvirtualform = '1' and a.namelabel=c.id and b.vdatasource = ?",
				Map.class, dsName).stream().forEach(map -> {
					String tableName = Util.null2String(map.get("tablename"));
					String lablename = Util.null2String(map.get("lablename"));
					tables.add(new ReportDataTable(lablename, tableName, dsName, ""));
				});
		return tables;
	}

	public List<WorkflowBillfield> getBillField(String tablename) {

		// Tries the name first as a main bill table and returns its viewtype 0 fields. If no bill
		// matches, it treats the name as a detail table and returns viewtype 1 fields. The
		// comparisons lower-case only the stored side, so the name must be passed in lower case.
		// Any exception leaves an empty list.
		List<WorkflowBillfield> list = new ArrayList<WorkflowBillfield>();
		try {
			String billid = DBUtil.queryForObject(dsName,
					"select id from workflow_bill where LOWER(tablename) = ?", String.class,tablename);
			if (Util.isNotEmpty(billid)) {
				list = DBUtil.queryForList(dsName,
						"select * from workflow_billfield where billid = ? and viewtype = 0",
						WorkflowBillfield.class, billid);
			} else {
				list = DBUtil.queryForList(dsName,
						"select * from workflow_billfield where LOWER(detailtable) = ? and viewtype = 1",
						WorkflowBillfield.class, tablename);
			}
		} catch (Exception e) {

		}
		return list;
	}

	/**
	 * 获取表字段及类型
	 *
	 * @param tableName
	 * @return
	 */
	public List<EdcDataSourceField> listFieldandName(String tableName) {
		List<EdcDataSourceField> fields = new ArrayList<EdcDataSourceField>();
		List<Map<String, Object>> list = DBUtil.getFieldsByTable(dsName, tableName);
		List<String> keyList = new ArrayList<String>();
		// Column names are lower-cased and deduplicated, with the first occurrence kept. The
		// data_type code selects number, date or text, and any unlisted code becomes text.
		list.stream().forEach(d -> {
			EdcDataSourceField field = new EdcDataSourceField();
			String name = Util.null2String(d.get("column_name")).toLowerCase();
			if (!keyList.contains(name)) {
				keyList.add(name);
				int dataType = Util.getIntValue(Util.null2String(d.get("data_type")));
				String type = "";
				switch (dataType) {
				case 3:
				case 8:
				case 6:
				case 4:
				case 2:
					type = "number";
					break;
				case 91:
				case 92:
					type = "date";
					break;
				case 2004:
				case 2005:
				case 2011:
					type = "text";
					break;
				case -1:
				case -16:
					type = "text";
					break;
				default:
					type = "text";
					break;
				}
				field.setName(name);
				field.setText(name);
				field.setType(type);
				fields.add(field);
			}
		});
		return fields;
	}

	/**
	 * 获取动态参数
	 *
	 * @param params
	 * @return
	 */
	public String getDynamicParams(Params params, String dataSetId) {
        String dynamicField = params.getString("dynamicField"), dynamicValue = params.getString("dynamicValue");
        // dynamicField must contain the dataset id, and its part after the first underscore must
        // consist only of letters, digits and underscores. That part becomes the column name.
        // Example: dsid_t1_name with value x gives ( t1_name = 'x' ) when the dataset id is dsid.
        // Otherwise the method returns null and query appends nothing.
        if(Util.isNotEmpty(dynamicField) && Util.isNotEmpty(dynamicValue) && dynamicField.contains(dataSetId)
                && dynamicField.substring(dynamicField.indexOf('_') + 1).matches("[\\p{L}\\p{N}_]+")){
            // 转义单引号，防止sql注入
            return "( " + dynamicField.substring(dynamicField.indexOf('_') + 1) + " = '"+dynamicValue.replace("'", "''")+"' )";
        }
        return null;
	}
}
