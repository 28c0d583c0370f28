/*
 * Reads and writes the parts of a report data set through DBUtil SQL: its tables, the field pairs
 * that relate them, the saved show fields, calculated columns and aggregate columns. Most instance
 * methods key their queries on dataSet.getUuid(), so they need the two-argument constructor.
 * getTablesWithAllFields loads the tables with full field metadata, getTables narrows each table
 * to the saved show fields, and getFields flattens the tables into DataSetShowField rows.
 * getCustomFields then splices in calculated columns, or replaces the whole list with aggregate
 * and group columns when needAgg is set. The static getField resolves form field metadata, and
 * checkDataSetUse reports whether data sets are still referenced elsewhere.
 */
package com.zalredex.core.biz.dataset;

import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.bus.util.ModeUtil;
import com.zalredex.consts.GCONST;
import com.zalredex.core.biz.connect.engine.impl.BaseSqlConnect;
import com.zalredex.core.biz.connect.template.Template;
import com.zalredex.core.consts.ReportDataTableFieldType;
import com.zalredex.core.entity.DataSetShowField;
import com.zalredex.core.entity.ReportDataSet;
import com.zalredex.core.entity.ReportDataSetTable;
import com.zalredex.core.entity.ReportDataTableField;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.report.entity.EdcTask;
import com.zalredex.report.entity.FormField;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class DataSetTableBiz {
    private User user;
    private ReportDataSet dataSet;
    private String tab;

    /**
     * Set by getFields(tables, boolean) and kept on the instance, so later getFields calls on the
     * same object still return aggregate columns instead of the plain field list.
     */
    private boolean needAgg;

    public DataSetTableBiz(ReportDataSet dataSet, User user) {
        this.dataSet = dataSet;
        this.user = user;
    }

    /**
     * Leaves dataSet and user null, so it only suits methods that take a data set id as an
     * argument, such as getShowFields, saveShowFields and checkDataSetUse.
     */
    public DataSetTableBiz() {
    }

    /**
     * Looks up a form field's metadata by lower-cased column name. For a virtual form the match is
     * by form id. Otherwise the data set table with the given nameIndex supplies the physical
     * table name, which is matched against main tables (viewtype 0) or detail tables (viewtype 1).
     * Returns null when name is empty or no table name is found.
     */
    public static FormField getField(String dataSetId, String nameIndex, String name) {
        if (Util.isNotEmpty(name)) {
            name = name.toLowerCase();
            ReportDataSet dataSet = DBUtil.queryForObject(" select template as connectTemplate, templateId as connectTemplateId from edc_reportDataSet where uuid = ? ", ReportDataSet.class, dataSetId);
            boolean isVirtual = false;
            if ("CubeForm".equalsIgnoreCase(dataSet.getConnectTemplate())) {
                isVirtual = ModeUtil.isVirtualForm(dataSet.getConnectTemplateId());
            } else if ("CubeMode".equalsIgnoreCase(dataSet.getConnectTemplate())) {
                // For CubeMode the template id is a mode id, so it is swapped for the mode's form
                // id before the virtual-form check and before the field query that uses it.
                EdcTask form = DBUtil.queryForObject("select formid as id, modename as name from modeinfo where id = ?", EdcTask.class, dataSet.getConnectTemplateId());
                if (form != null) {
                    dataSet.setConnectTemplateId(form.getId());
                    isVirtual = ModeUtil.isVirtualForm(dataSet.getConnectTemplateId());
                }
            }
            if (isVirtual) {
                return DBUtil.queryForObject(" select t1.id, t1.fieldHtmlType, t1.fieldDBType, t1.type from workflow_billfield t1, workflow_bill t2  where t1.billid = t2.id and t1.billid=? and lower(t1.fieldname) = ? "
                        , FormField.class, dataSet.getConnectTemplateId(), name);
            }
            // Non-virtual path: nameIndex and dataSetId together pick one data set table, and its
            // name is lower-cased to match the lower() comparisons in the query.
            String tableName = DBUtil.queryForObject(" select  tableName from edc_reportDsTable where nameIndex =? and dataSetId =? "
                    , String.class, nameIndex, dataSetId);
            if (Util.isNotEmpty(tableName)) {
                tableName = tableName.toLowerCase();
                return DBUtil.queryForObject(" select t1.id, t1.fieldHtmlType, t1.fieldDBType, t1.type from workflow_billfield t1, workflow_bill t2  where t1.billid = t2.id and ((t1.viewtype = 0 and lower(t2.tablename) = ? ) or( t1.viewtype = 1 and lower(t1.detailtable) = ? )) and lower(t1.fieldname) = ? "
                        , FormField.class, tableName, tableName, name);
            }
        }

        return null;
    }

    /**
     * Relation fields are deleted first because their delete finds table uuids through
     * edc_reportDsTable; running the statements in the other order would leave those field rows
     * unmatched.
     */
    public void removeAllTables() {
        DBUtil.update(" delete from edc_reportDsField where tableid in (select uuid from edc_reportDsTable where dataSetId = ?)", dataSet.getUuid());
        DBUtil.update(" delete from edc_reportDsTable where dataSetId = ? ", dataSet.getUuid());
    }

    /**
     * Only inserts; it neither deletes nor updates an existing row with the same uuid.
     */
    public void updateDataSetTable(ReportDataSetTable table) {
        insert(table);
    }

    /**
     * Stamps the owning data set id and creates a uuid when missing, before the insert, because
     * updateReplatedFields writes that uuid into each relation row.
     */
    private void insert(ReportDataSetTable table) {
        table.setDataSetId(dataSet.getUuid());
        if (Util.isEmpty(table.getUuid())) {
            table.setUuid(ReportUtil.UUID());
        }
        // An empty refTable is stored as "0".
        table.setRefTable(Util.isEmpty(table.getRefTable()) ? "0" : table.getRefTable());
        DBUtil.update(" insert into edc_reportDsTable(uuid, tableName, joinType, refTable," +
                "nameIndex, shortIndex, name," +
                "dataSetId, tempTableId) " +
                " values (#{uuid},#{tableName},#{joinType},#{refTable}," +
                "#{nameIndex},#{shortIndex},#{name}," +
                "#{dataSetId},#{tempTableId})", table);
        updateReplatedFields(table);
    }

    /**
     * Builds one insert for all relation pairs: each two-element pair becomes "select ?, ?, ?"
     * plus DBUtil.BaseFrom(), bound to field1, field2 and the table uuid, and the selects are
     * joined with union all. Pairs of any other size add neither SQL nor params, so placeholders
     * and params stay aligned. Example: pairs [a,b] and [c,d] give two selects and six params, and
     * a lone [e] is dropped.
     */
    private void updateReplatedFields(ReportDataSetTable table) {
        if (table.getRelatedFields().size() > 0) {
            List<String> params = new ArrayList<>();
            String dataSql = table.getRelatedFields().stream()
                    .map(field -> {
                        if (field.size() == 2) {
                            params.add(field.get(0));
                            params.add(field.get(1));
                            params.add(table.getUuid());
                            return "select ?, ?, ? " + DBUtil.BaseFrom();
                        }
                        return "";
                    }).filter(str -> Util.isNotEmpty(str)).collect(Collectors.joining(" union all "));
            if (Util.isNotEmpty(dataSql)) {
                DBUtil.update(" insert into edc_reportDsField (field1, field2, tableId) " + dataSql, params.toArray());
            }
        }
    }

    /**
     * Show fields are the columns a user chose to keep; an empty result is read elsewhere as "keep
     * everything".
     */
    public List<DataSetShowField> getShowFields(String dataSetId) {
        return DBUtil.queryForList(" select uuid, name, text, nameIndex from edc_reportDsShowField where dataSetId = ? ", DataSetShowField.class, dataSetId);
    }

    public List<DataSetShowField> getFields() {
        return getFields(getTables());
    }

    public List<DataSetShowField> getFields(List<ReportDataSetTable> tables, String tab) {
        this.tab = tab;
        return getFields(tables);
    }

    public List<DataSetShowField> getFields(List<ReportDataSetTable> tables, boolean needAgg) {
        this.needAgg = needAgg;
        return getFields(tables);
    }

    /**
     * For every field of every table it adds a column alias and a DataSetShowField whose text is a
     * localized label plus nameIndex, a dot and the field text, with a null type shown as "Text".
     * The alias is "t<nameIndex>.<name>" unless nameIndex is empty, starts with "-" or is "0", in
     * which case it is "cus_<name>". Example: nameIndex "2", field amount gives t2.amount, while
     * nameIndex "-1" gives cus_amount.
     */
    public List<DataSetShowField> getFields(List<ReportDataSetTable> tables) {
        List<DataSetShowField> fields = new ArrayList<>();
        List<String> columns = new ArrayList<>();
        tables.forEach(tb -> {
            tb.getFields().forEach(f -> {
                columns.add((Util.isNotEmpty(tb.getNameIndex()) && !tb.getNameIndex().startsWith("-") && !"0".equals(tb.getNameIndex())
                        ? "t" + tb.getNameIndex() + "." + f.getName() : "cus_" + f.getName()));
                fields.add(new DataSetShowField(tb.getNameIndex(), f.getName(), CommonUtil.getHtmlLabelName(27904, Util.getIntValue(CommonUtil.getLanguage()))
                        + tb.getNameIndex() + "." + f.getText(), f.getType() == null ? "Text" : f.getType().toString(), tb.getShowName()));
            });
        });

        return getCustomFields(fields, columns);
    }

    /**
     * Replaces the saved selection: every row for the data set is deleted first and each item is
     * inserted under a new uuid; a null list just clears the selection.
     */
    public void saveShowFields(String dataSetId, List<DataSetShowField> list) {
        DBUtil.update("delete from edc_reportDsShowField where dataSetId =  ? ", dataSetId);
        if (list == null) return;
        list.forEach(item -> {
            DBUtil.update(" insert into edc_reportDsShowField(uuid, dataSetId, name, text, nameIndex) values (?,?,?,?,?)",
                    ReportUtil.UUID(), dataSetId, item.getName(), item.getText(), item.getNameIndex());
        });
    }

    /**
     * Combines the full field load with the show-field filter.
     */
    public List<ReportDataSetTable> getTables() {
        return getTables(getTablesWithAllFields());
    }

    /**
     * Returns the calculated columns. When no show fields are saved, all of them are kept;
     * otherwise only those whose text matches, ignoring case, a show field name whose nameIndex is
     * "-1".
     */
    public List<DataSetShowField> getCustomFields() {
        List<DataSetShowField> fields = DBUtil.queryForList("select content as name, name as text, uuid, beforecol from edc_reportDsAddColoumns where datasetid = ?", DataSetShowField.class, dataSet.getUuid());
        List<DataSetShowField> showFields = getShowFields(dataSet.getUuid());
        fields = fields.stream().filter(f -> {
            return showFields == null || showFields.size() == 0 || showFields.stream().filter(sf -> sf.getName().equalsIgnoreCase(f.getText()) && "-1".equals(sf.getNameIndex())).count() > 0;
        }).collect(Collectors.toList());

        return fields;
    }

    /**
     * fieldNameList holds one key per field in the form "t<nameIndex>_<lowercase name>" at the
     * same position as the field in fieldsList. A calculated column is inserted just after the
     * field named by its beforecol, or appended when beforecol is empty or unknown. If needAgg is
     * set and aggregate settings exist, the result is replaced by aggregate and group columns
     * whose keys appear in fieldNameList.
     */
    public List<DataSetShowField> getCustomFields(List<DataSetShowField> fieldsList, List<String> columns) {
        List<String> groupList = new ArrayList<>();
        Map<String, Map<String, String>> aggColumns = new HashMap<>();
        // getAggColumns fills groupList and aggColumns as output parameters for the aggregate step
        // below.
        BaseSqlConnect connect = new BaseSqlConnect(GCONST.SYS_LOCAL_POOLNAME, dataSet);
        connect.getAggColumns(groupList, aggColumns);
        List<DataSetShowField> fields = DBUtil.queryForList("select content as name, name as text, uuid, beforecol from edc_reportDsAddColoumns where datasetid = ?", DataSetShowField.class, dataSet.getUuid());
        List<String> fieldNameList = new ArrayList<>();
        for (DataSetShowField df : fieldsList) {
            fieldNameList.add("t" + df.getNameIndex() + "_" + df.getName().toLowerCase());
        }
        if (fields != null && fields.size() > 0) {
            List<DataSetShowField> showFields = getShowFields(dataSet.getUuid());
            fields = fields.stream().filter(f -> {
                return showFields == null || showFields.size() == 0 || showFields.stream().filter(sf -> sf.getName().equalsIgnoreCase(f.getText()) && "-1".equals(sf.getNameIndex())).count() > 0;
            }).collect(Collectors.toList());
            for (DataSetShowField df : fields) {
                int index = -1;
                if (Util.isNotEmpty(df.getBeforecol())) {
                    index = fieldNameList.indexOf(df.getBeforecol());
                }
                // Both lists get the insert at the same index, so they stay aligned and a later
                // beforecol can point at an earlier calculated column. Example: keys t1_a, t1_b
                // and beforecol t1_a give index 0, so cus_x goes to position 1, between them.
                fieldNameList.add(index >= 0 ? index + 1 : fieldNameList.size(), "cus_" + df.getText().toLowerCase());
                if (index >= 0) {
                    fieldsList.add(index + 1, new DataSetShowField("-1", df.getName(),
                            "" + df.getText(), df.getType() == null ? "Text" : df.getType(), "计算列"));
                } else {
                    fieldsList.add(new DataSetShowField("-1", df.getName(),
                            "" + df.getText(), df.getType() == null ? "Text" : df.getType(), "计算列"));
                }
            }
        }
        //搞聚合
        if (needAgg && (aggColumns.size() > 0 || groupList.size() > 0)) {
            // Aggregate entries come first, in HashMap key order, which is not stable between
            // runs, followed by group columns in their listed order; all carry nameIndex "-2".
            List<DataSetShowField> fList = new ArrayList<>();
            for (String key : aggColumns.keySet()) {
                // The part of the key before "@" has its first dot changed to an underscore and is
                // lower-cased to match the field keys. Example: t1.Amount@sum becomes t1_amount.
                String fn = key.split("@")[0];
                fn = fn.replaceFirst("\\.", "_").toLowerCase();
                if (fieldNameList.contains(fn)) {
                    Map<String, String> map = aggColumns.get(key);
                    String[] fieldParts = map.get("field").split("\\.");
                    String pre = "";
                    // A qualified source field gets its table alias as a prefix. Example: t2.price
                    // gives pre t2_, so the column name is t2_ followed by the configured
                    // fieldname.
                    if (fieldParts.length > 1) {
                        pre = fieldParts[0] + "_";
                    }
                    fList.add(new DataSetShowField("-2", pre + map.get("fieldname"), pre + map.get("fieldname"), map.get("field"), "number", "聚合"));
                }
            }
            List<String> groups = new ArrayList<>();
            for (String column : groupList) {
                // Example: group column t1.Dept becomes t1_dept and is added as a Text column.
                String col = column.replaceFirst("\\.", "_").toLowerCase();
                if (fieldNameList.contains(col)) {
                    groups.add(col);
                    Map<String, String> aggmap = new HashMap<>();
                    aggmap.put("name", col);
                    aggmap.put("type", "Text");
                    fList.add(new DataSetShowField("-2", col, col, column, "Text", "聚合"));
                }
            }
            return fList;
        }

        return fieldsList;
    }

    /**
     * Modifies the given tables in place and returns them. A field is kept when no show fields are
     * saved, or when a show field has the same name, ignoring case, and the same nameIndex as its
     * table. Null field names become empty strings.
     */
    public List<ReportDataSetTable> getTables(List<ReportDataSetTable> tablesWithAllFields) {
        List<DataSetShowField> showFields = getShowFields(dataSet.getUuid());
        return tablesWithAllFields.stream().map(d -> {
            //stream 修改对象里面的值
            d.setFields(d.getFields().stream().filter(f -> {
                //条件没有的话,就是全新创建的表,所有字段都选择
                return showFields == null || showFields.size() == 0 || showFields.stream().filter(sf -> sf.getName().equalsIgnoreCase(f.getName()) && d.getNameIndex().equalsIgnoreCase(sf.getNameIndex())).count() > 0;
            }).map(f -> {
                f.setName(Util.null2String(f.getName()));
                return f;
            }).collect(Collectors.toList()));

            return d;
        }).collect(Collectors.toList());
    }

    /**
     * Groups relation rows into [field1, field2] pairs per table uuid, loads the tables ordered by
     * nameIndex, and builds display-type overrides from edc_reportDsOrderBy keyed
     * "nameindex_name". Field metadata comes from Template once per table name.
     */
    public List<ReportDataSetTable> getTablesWithAllFields() {
        Map<String, List<List<String>>> fieldMap = new HashMap<>();
        List<Map> fields = DBUtil.queryForList(" select field1, field2, tableId from edc_reportDsField where tableId in (select uuid from edc_reportDsTable where dataSetId = ? )", Map.class, dataSet.getUuid());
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

        Map<String, List<ReportDataTableField>> cache = new HashMap<>();

        List<ReportDataSetTable> list = DBUtil.queryForList(" select uuid, tableName, joinType joinTypeStr, refTable, nameIndex, shortIndex, name, dataSetId, tempTableId from edc_reportDsTable where dataSetId = ? order by nameIndex asc ", ReportDataSetTable.class, dataSet.getUuid());

        //用于处理字段类型在排序界面修改过的问题
        List<Map> colSetting = DBUtil.queryForList("select nameindex, displaytype, name from edc_reportDsOrderBy where dataSetId = ?", Map.class, dataSet.getUuid());
        Map<String, String> colSettingMap = new HashMap<>();
        for (Map<String, Object> map : colSetting) {
            colSettingMap.put(Util.null2String(map.get("nameindex")) + "_" + Util.null2String(map.get("name")), Util.null2String(map.get("displaytype")));
        }

        List<ReportDataSetTable> tables = list.stream().map(table -> {
            // shortIndex 0 keeps the plain name; a shortIndex of 2 shows as "Name(2)", which tells
            // apart repeated uses of one table.
            table.setShowName(table.getShortIndex() == 0 ? table.getName() : table.getName() + "(" + table.getShortIndex() + ")");
            table.setShortName(table.getShortIndex() == 0 ? table.getTableName() : table.getTableName() + "(" + table.getShortIndex() + ")");
            table.setRelatedFields(fieldMap.getOrDefault(table.getUuid(), new ArrayList<>()));
            // The cache key is the table name alone, so tables sharing a name share one field
            // list, and its type overrides are looked up only with the nameIndex of the first such
            // table.
            List<ReportDataTableField> tableFields = cache.get(table.getTableName());
            if (tableFields == null) {
                tableFields = Template.getInstance(dataSet, user).getTableFields(table.getTableName());
                String nameindex = table.getNameIndex();
                for (ReportDataTableField field : tableFields) {
                    String type = colSettingMap.get(nameindex + "_" + field.getName());
                    if (Util.isNotEmpty(type)) {
                        // An override of "number" gives Number and "date" gives Date; any other
                        // non-empty value gives String.
                        field.setType("number".equals(type) ? ReportDataTableFieldType.Number : "date".equals(type) ? ReportDataTableFieldType.Date : ReportDataTableFieldType.String);
                    }
                }
                cache.put(table.getTableName(), tableFields);
            }
            table.setFields(tableFields);

            return table;
        }).collect(Collectors.toList());

        return tables;
    }

    /**
     * Builds up to two pseudo tables with String-typed fields: nameIndex "-1" holds one
     * "cus_<name>" field per calculated column, and nameIndex "-2" holds the aggregate fields.
     * Each is added only when its table has rows for this data set.
     */
    public List<ReportDataSetTable> getCustomTableWithAllFields() {
        List<ReportDataSetTable> tables = new ArrayList<>();
        List<String> list = DBUtil.queryForList("select name from edc_reportDsAddColoumns where datasetId = ? ", String.class, dataSet.getUuid());
        if (list.size() > 0) {
            ReportDataSetTable table = new ReportDataSetTable();
            table.setTableName("计算列(cus)");
            table.setName("计算列(cus)");
            table.setNameIndex("-1");
            List<ReportDataTableField> lf = new ArrayList<>();
            table.setFields(lf);
            for (String name : list) {
                lf.add(new ReportDataTableField("cus_" + name, "cus_" + name, ReportDataTableFieldType.String));
            }
            tables.add(table);
        }
        List<Map> aggList = DBUtil.queryForList("select groupby, fieldname, field from edc_reportDsAggregate where dataSetId = ?", Map.class, dataSet.getUuid());
        if (aggList.size() > 0) {
            ReportDataSetTable table = new ReportDataSetTable();
            table.setTableName("聚合(agg)");
            table.setName("聚合(agg)");
            table.setNameIndex("-2");
            List<ReportDataTableField> lf = new ArrayList<>();
            table.setFields(lf);
            for (Map<String, String> map : aggList) {
                String fieldname = map.get("fieldname");
                String groupby = map.get("groupby");
                if (Util.isNotEmpty(fieldname)) {
                    //搞下前缀
                    String field = map.get("field");
                    String pre = "";
                    //从其它表来的字段,会有前缀
                    if (field.startsWith("t") && field.contains(".")) {
                        pre = field.split("\\.")[0] + "_";
                    }
                    lf.add(new ReportDataTableField("agg_" + pre + fieldname, "agg_" + pre + fieldname, ReportDataTableFieldType.String));
                } else if (Util.isNotEmpty(groupby)) {
                    // A row without fieldname yields one field per comma-separated group entry,
                    // its first dot turned into an underscore but, unlike getCustomFields, not
                    // lower-cased. Example: t1.dept gives agg_t1_dept.
                    String[] gs = groupby.split(",");
                    for (String fn : gs) {
                        fn = fn.replaceFirst("\\.", "_");
                        lf.add(new ReportDataTableField("agg_" + fn, "agg_" + fn, ReportDataTableFieldType.String));
                    }
                }
            }
            tables.add(table);
        }
        return tables;
    }

    /**
     * 检查数据集是否被其它对象引用
     *
     * @param type      类型,dataSet
     * @param ids       数据集ID,逗号分隔
     * @param checkType 需要检查的引用类型:fieldParam、board、report
     */
    public Map<String, Object> checkDataSetUse(String type, String ids, Set<String> checkType) {
        // The result starts as flag true and msg null, and is returned unchanged for empty ids or
        // any type other than "dataSet".
        Map<String, Object> map = new HashMap<>(2);
        map.put("flag", true);
        map.put("msg", null);

        if (Util.isEmpty(ids)) {
            return map;
        }

        List<String> keys = Util.splitString2List(ids, ",");

        Object[] paramsValues = keys.toArray();
        // One "?" per id, so the ids are bound as parameters. Example: "a,b" gives "?,?".
        String params = keys.stream().map(d -> "?").collect(Collectors.joining(","));

        if ("dataSet".equals(type)) {

            // 字段取参
            List<String> dataSetIds1 = DBUtil.queryForList("select dsid from edc_page_fieldassign where dsid in (" + params + ")",
                    String.class, paramsValues);
            // The checks run in the order fieldParam, board, report; the first that is requested
            // and finds a reference returns flag false with a localized message naming the
            // referencing data sets.
            if (checkType.contains("fieldParam") && !dataSetIds1.isEmpty()) {
                map.put("flag", false);
                map.put("msg", CommonUtil.getHtmlLabelName(10004983, Util.getIntValue(CommonUtil.getLanguage())) + " "
                        + getDataSetNameList(dataSetIds1) + " "+ CommonUtil.getHtmlLabelName(10004984, Util.getIntValue(CommonUtil.getLanguage()))+","+ CommonUtil.getHtmlLabelName(10004985, Util.getIntValue(CommonUtil.getLanguage()))+"");
                return map;
            }

            // 看板数据模型
            List<String> dataSetIds2 = DBUtil.queryForList("select datamodel from edc_board_widget where datamodel in (" + params + ")",
                    String.class, paramsValues);
            if (checkType.contains("board") && !dataSetIds2.isEmpty()) {
                map.put("flag", false);
                map.put("msg", CommonUtil.getHtmlLabelName(10004983, Util.getIntValue(CommonUtil.getLanguage())) + " "
                        + getDataSetNameList(dataSetIds2) + " "+ CommonUtil.getHtmlLabelName(10004986, Util.getIntValue(CommonUtil.getLanguage())) +","+ CommonUtil.getHtmlLabelName(10004985, Util.getIntValue(CommonUtil.getLanguage()))+"");
                return map;
            }


            List<String> dataSetIds3 = DBUtil.queryForList("select dataSetId from edc_reportsheetds where dataSetId in (" + params + ")",
                    String.class, paramsValues);
            if (checkType.contains("report") && !dataSetIds3.isEmpty()) {
                map.put("flag", false);
                map.put("msg", CommonUtil.getHtmlLabelName(10004983, Util.getIntValue(CommonUtil.getLanguage())) + " "
                        + getDataSetNameList(dataSetIds3) + " "+ CommonUtil.getHtmlLabelName(10004987, Util.getIntValue(CommonUtil.getLanguage())) +","+ CommonUtil.getHtmlLabelName(10004985, Util.getIntValue(CommonUtil.getLanguage()))+"");
                return map;
            }
        } else if ("sheetList".equals(type)) {

        }
        return map;
    }

    /**
     * Returns names in whatever order the query yields; an empty or null list returns an empty
     * list without a query.
     */
    private List<String> getDataSetNameList(List<String> dataSetIds) {
        if (null == dataSetIds || dataSetIds.isEmpty()) return Collections.emptyList();
        String params = dataSetIds.stream().map(d -> "?").collect(Collectors.joining(","));
        return DBUtil.queryForList("select name from edc_reportDataSet where uuid in (" + params + ")", String.class, dataSetIds.toArray());
    }



}
