/*
 * Defines how a report data set is read from its source, plus a static factory that picks the
 * implementation from the data set's template string. Callers usually go through
 * getInstance(dataSetId), which loads the data-set row and dispatches, or through queryForList,
 * which also runs the query. The default getReportSetTables methods load the set's tables in
 * nameIndex order and attach join-field pairs. They also resolve real table names for rights and
 * virtual-form tables and fill in field lists through the implementation's getFields, reusing a
 * cache for the length of one call. Implementations supply the SQL pieces, the aggregation columns
 * and the source type.
 */
package com.zalredex.core.biz.connect.engine;

import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.Params;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.bus.util.ModeUtil;
import com.zalredex.consts.GCONST;
import com.zalredex.core.biz.connect.engine.impl.BaseSqlConnect;
import com.zalredex.core.biz.connect.engine.impl.EsbConnect;
import com.zalredex.core.biz.connect.engine.impl.InterfaceConnect;
import com.zalredex.core.biz.connect.engine.impl.YunConnect;
import com.zalredex.core.biz.dataset.DataSetRightTableBiz;
import com.zalredex.core.entity.QueryField;
import com.zalredex.core.entity.ReportDataSet;
import com.zalredex.core.entity.ReportDataSetTable;
import com.zalredex.core.entity.ReportDataTableField;
import com.zalredex.report.entity.EdcTask;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 获取sql文
 * 查询数据集字段
 */
public interface Connect {

    /**
     * Interface fields are implicitly public, static and final, so this one map is shared by every
     * implementation and caller; only the reference is fixed, and its contents can change.
     */
    Map<String, String> cacheMap = new HashMap<>();

    /**
     * 根据数据集id获取连接实例
     */
    public static Connect getInstance(String dataSetId) {

        // Only uuid, name, template and templateId are read, aliased onto connectTemplate and
        // connectTemplateId; an unknown id gives null instead of a connection.
        ReportDataSet dataSet = DBUtil.queryForObject(" select uuid, name, template as connectTemplate, templateId as connectTemplateId from edc_reportDataSet where uuid = ? ", ReportDataSet.class, dataSetId);
        if (dataSet == null) {
            return null;
        }

        return getInstance(dataSet);
    }

    /**
     * Delegates to DBUtil for the database type of the named pool.
     */
    public static String getDBType(String dsName){
        return DBUtil.getDbType(dsName);
    }

    /**
     * 根据数据集模板类型获取连接实例
     */
    public static Connect getInstance(ReportDataSet dataSet) {

        // Template names are matched case-sensitively here; EdcApps and EdcTask both read from the
        // local system pool.
        if ("EdcApps".equals(dataSet.getConnectTemplate()) || "EdcTask".equals(dataSet.getConnectTemplate())) {
            //edc
            return new BaseSqlConnect(GCONST.SYS_LOCAL_POOLNAME, dataSet);
        } else if ("CubeForm".equals(dataSet.getConnectTemplate())) {
            //cube
            String vdatasource = GCONST.SYS_LOCAL_POOLNAME;
            // A virtual form's data sits in the datasource named in its form info; any other form
            // keeps the local pool.
            boolean isVirtual = ModeUtil.isVirtualForm(dataSet.getConnectTemplateId());
            if (isVirtual) {
                //虚拟表单取对应的数据源
                Map<String, Object> map = ModeUtil.getVFormInfo(dataSet.getConnectTemplateId());
                vdatasource = Util.null2String(map.get("vdatasource"));
            }
            return new BaseSqlConnect(vdatasource, dataSet);
        } else if ("CubeMode".equals(dataSet.getConnectTemplate())) {
            //模块
            String vdatasource = GCONST.SYS_LOCAL_POOLNAME;
            // For CubeMode the template id is looked up in modeinfo and replaced by its formid on
            // the data set object itself, so both the new connection and the caller see the form
            // id. Without a modeinfo row the local pool and the original id are used.
            EdcTask form = DBUtil.queryForObject("select formid as id, modename as name from modeinfo where id = ?", EdcTask.class, dataSet.getConnectTemplateId());
            if (form != null) {
                dataSet.setConnectTemplateId(form.getId());
                boolean isVirtual = ModeUtil.isVirtualForm(dataSet.getConnectTemplateId());
                if (isVirtual) {
                    //虚拟表单取对应的数据源
                    Map<String, Object> map = ModeUtil.getVFormInfo(dataSet.getConnectTemplateId());
                    vdatasource = Util.null2String(map.get("vdatasource"));
                }
            }
            return new BaseSqlConnect(vdatasource, dataSet);
        } else if ("DataBase".equals(dataSet.getConnectTemplate())) {
            //外部数据源
            return new BaseSqlConnect(dataSet.getConnectTemplateId(), dataSet);
        } else if ("Interfaces".equals(dataSet.getConnectTemplate())) {
            //接口
            return new InterfaceConnect(dataSet);
        } else if ("Esb".equals(dataSet.getConnectTemplate())) {
            //ESB
            return new EsbConnect(dataSet);
        } else if ("eteams".equals(dataSet.getConnectTemplate())) {
            // Both the eteams and the form templates are built by YunConnect.getInstance.
            return YunConnect.getInstance(dataSet);
        } else if ("form".equals(dataSet.getConnectTemplate())) {
            //表单
            return YunConnect.getInstance(dataSet);
        }

        // Any other template, including null, gives no connection.
        return null;
    }

    public static List<Map> queryForList(String dataSetId, Params params, int pageNo, int pageSize) {

        Connect instance = getInstance(dataSetId);
        // A missing data set or an unsupported template yields an empty list instead of an
        // exception.
        return instance != null ? instance.query(dataSetId, params, pageNo, pageSize) : new ArrayList<>();
    }

    /**
     * Builds a field's column key: a table whose nameIndex is non-empty and does not start with
     * "-" gives "t", the index and an underscore, so nameIndex 2 and field amount give t2_amount;
     * otherwise, for example with -1, the key is cus_amount.
     */
    public static String getDataKey(ReportDataSetTable table, ReportDataTableField field) {
        if (Util.isNotEmpty(table.getNameIndex()) && !table.getNameIndex().startsWith("-")) {
            return "t" + table.getNameIndex() + "_" + field.getName();
        }
        return "cus_" + field.getName();
    }


    public List<Map> query(String dataSetId, Params params, int pageNo, int pageSize);

    public String replaceDynamicParams(String sql, Params params);

    /**
     * Called by the two-argument getReportSetTables, once for each distinct table name.
     */
    List<ReportDataTableField> getFields(String tableName);

    default List<ReportDataSetTable> getReportSetTables(String dataSetId,Params params) {
        // Groups join pairs by table id: each edc_reportDsField row adds a [field1, field2] pair
        // to its table's list, with nulls turned into strings by null2String.
        Map<String, List<List<String>>> fieldMap = new HashMap<>();
        List<Map> fields = DBUtil.queryForList(" select field1, field2, tableId from edc_reportDsField where tableId in (select uuid from edc_reportDsTable where dataSetId = ? )", Map.class, dataSetId);
        fields.forEach(field -> {
            String field1 = Util.null2String(field.get("field1"));
            String field2 = Util.null2String(field.get("field2"));
            String tableId = Util.null2String(field.get("tableId"));
            List<List<String>> fieldList = fieldMap.get(tableId);
            if (fieldList == null) {
                fieldList = new ArrayList<>();
                fieldMap.put(tableId, fieldList);
            }
            fieldList.add(Arrays.asList(field1, field2));
        });

        //缓存
        Map<String, List<ReportDataTableField>> cache = new HashMap<>();

        // Ordering by nameIndex fixes the order of the tables in the result.
        List<ReportDataSetTable> list = DBUtil.queryForList(" select uuid, tableName, joinType joinTypeStr, refTable, nameIndex, shortIndex, name, dataSetId from edc_reportDsTable where dataSetId = ? order by nameIndex asc ", ReportDataSetTable.class, dataSetId);

        // 查询数据集模板信息，用于判断是否为虚拟表单
        ReportDataSet dataSet = DBUtil.queryForObject(" select uuid, name, template as connectTemplate, templateId as connectTemplateId from edc_reportDataSet where uuid = ? ", ReportDataSet.class, dataSetId);

        //是否为虚拟表单cube_vsql_xxx
        boolean isVirtual = false;
        //cube
        if ("CubeForm".equalsIgnoreCase(dataSet.getConnectTemplate())) {
            // Virtual detection follows getInstance, except that the template match here ignores
            // case.
            isVirtual = ModeUtil.isVirtualForm(dataSet.getConnectTemplateId());
        }
        //模块
        else if ("CubeMode".equalsIgnoreCase(dataSet.getConnectTemplate())) {
            // As in getInstance, the module id is swapped for its form id on this locally loaded
            // data set, so the later real-table lookup uses the form id.
            EdcTask form = DBUtil.queryForObject("select formid as id, modename as name from modeinfo where id = ?", EdcTask.class, dataSet.getConnectTemplateId());
            if (form != null) {
                dataSet.setConnectTemplateId(form.getId());
                isVirtual = ModeUtil.isVirtualForm(dataSet.getConnectTemplateId());
            }
        }

        boolean finalIsVirtual = isVirtual;
        // The tables are changed in place inside map, and collect only forces the lambda to run;
        // the value returned is the queried list with its entries filled in.
        list.stream().map(table -> {
            // A rights table, whose name contains edc_rightsql_, is resolved with the request
            // params; a cube_vsql name on a virtual form is replaced by that form's real table;
            // any other name is kept.
            String realTable = table.getTableName().indexOf("edc_rightsql_") > -1 ? new DataSetRightTableBiz().getRealTable(table.getTableName(), params) : (finalIsVirtual && table.getTableName().indexOf("cube_vsql") > -1 ? ModeUtil.VSqlUtilGetRealTable(dataSet.getConnectTemplateId()) : table.getTableName());
            table.setTableName(realTable);
            // Example: name Orders with shortIndex 2 shows as Orders(2), and with shortIndex 0 as
            // Orders; shortName does the same with the resolved table name.
            table.setShowName(table.getShortIndex() == 0 ? table.getName() : table.getName() + "(" + table.getShortIndex() + ")");
            table.setShortName(table.getShortIndex() == 0 ? table.getTableName() : table.getTableName() + "(" + table.getShortIndex() + ")");
            // A table without join rows gets an empty list.
            table.setRelatedFields(fieldMap.getOrDefault(table.getUuid(), new ArrayList<>()));
            // A table listed twice, for example under two short indexes, is read only once, and
            // both entries share the same field list object.
            List<ReportDataTableField> tableFields = cache.get(table.getTableName());
            if (tableFields == null) {
                tableFields = getFields(table.getTableName());
                cache.put(table.getTableName(), tableFields);
            }
            table.setFields(tableFields);
            return table;
        }).collect(Collectors.toList());

        return list;
    }

    /**
     * Used by the pool-aware getReportSetTables to read fields from a given pool.
     */
    List<ReportDataTableField> getFields(String tableName, String poolname);

    /**
     * Works like the two-argument version, except that fields are read from the given pool and
     * cached per pool.
     */
    default List<ReportDataSetTable> getReportSetTables(String dataSetId, String poolname,Params params) {
        Map<String, List<List<String>>> fieldMap = new HashMap<>();
        List<Map> fields = DBUtil.queryForList(" select field1, field2, tableId from edc_reportDsField where tableId in (select uuid from edc_reportDsTable where dataSetId = ? )", Map.class, dataSetId);
        fields.forEach(field -> {
            String field1 = Util.null2String(field.get("field1"));
            String field2 = Util.null2String(field.get("field2"));
            String tableId = Util.null2String(field.get("tableId"));
            List<List<String>> fieldList = fieldMap.get(tableId);
            if (fieldList == null) {
                fieldList = new ArrayList<>();
                fieldMap.put(tableId, fieldList);
            }
            fieldList.add(Arrays.asList(field1, field2));
        });

        //缓存
        Map<String, List<ReportDataTableField>> cache = new HashMap<>();

        List<ReportDataSetTable> list = DBUtil.queryForList(" select uuid, tableName, joinType joinTypeStr, refTable, nameIndex, shortIndex, name, dataSetId from edc_reportDsTable where dataSetId = ? order by nameIndex asc ", ReportDataSetTable.class, dataSetId);

        // 查询数据集模板信息，用于判断是否为虚拟表单
        ReportDataSet dataSet = DBUtil.queryForObject(" select uuid, name, template as connectTemplate, templateId as connectTemplateId from edc_reportDataSet where uuid = ? ", ReportDataSet.class, dataSetId);

        //是否为虚拟表单cube_vsql_xxx
        boolean isVirtual = false;
        //cube
        if ("CubeForm".equalsIgnoreCase(dataSet.getConnectTemplate())) {
            isVirtual = ModeUtil.isVirtualForm(dataSet.getConnectTemplateId());
        }
        //模块
        else if ("CubeMode".equalsIgnoreCase(dataSet.getConnectTemplate())) {
            EdcTask form = DBUtil.queryForObject("select formid as id, modename as name from modeinfo where id = ?", EdcTask.class, dataSet.getConnectTemplateId());
            if (form != null) {
                dataSet.setConnectTemplateId(form.getId());
                isVirtual = ModeUtil.isVirtualForm(dataSet.getConnectTemplateId());
            }
        }

        boolean finalIsVirtual = isVirtual;
        list.stream().map(table -> {
            String realTable = table.getTableName().indexOf("edc_rightsql_") > -1 ? new DataSetRightTableBiz().getRealTable(table.getTableName(), params) : (finalIsVirtual && table.getTableName().indexOf("cube_vsql") > -1 ? ModeUtil.VSqlUtilGetRealTable(dataSet.getConnectTemplateId()) : table.getTableName());
            table.setTableName(realTable);
            table.setShowName(table.getShortIndex() == 0 ? table.getName() : table.getName() + "(" + table.getShortIndex() + ")");
            table.setShortName(table.getShortIndex() == 0 ? table.getTableName() : table.getTableName() + "(" + table.getShortIndex() + ")");
            table.setRelatedFields(fieldMap.getOrDefault(table.getUuid(), new ArrayList<>()));
            // Keys join pool and table, so pool hr and table emp give hr@emp, and the same table
            // name in another pool is fetched separately.
            List<ReportDataTableField> tableFields = cache.get(poolname + "@" + table.getTableName());
            if (tableFields == null) {
                tableFields = getFields(table.getTableName(), poolname);
                cache.put(poolname + "@" + table.getTableName(), tableFields);
            }
            table.setFields(tableFields);
            return table;
        }).collect(Collectors.toList());

        return list;
    }

    public String getSql(String dataSetId, Params params);

    public String getSql(String dataSetId, String poolname, Params params);

    public String getSql(String dataSetId, String poolname, String sqlWhere, Params params);

    public String getSqlWhere(String dataSetId);

    public String getAggSqlWhere(String dataSetId);

    public String getSqlWhere(String dataSetId, String poolname);

    public String getOrderBy(String dataSetId, String orderField);

    public String getSqlGroupBy();

    List<Map<String, String>> aggColumns();

    String aggSqlField();

    String getQueryFieldParams(JSONObject json, String toString, String dataSetId, Map<String, QueryField> queryFieldMap);

    String getDataSourceType();


    /**
     * Returns an empty string for any template id.
     */
    static String getHostName(String connectTemplateId) {
        return "";
    }


}
