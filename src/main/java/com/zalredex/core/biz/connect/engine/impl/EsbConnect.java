/*
 * Runs a report data set against an ESB event and turns the JSON reply into flat report rows.
 * query resolves the configured parameters, calls the ESB service, wraps the reply in a "main"
 * array and tags each nested object with UUIDs. getList then reads the data set's table tree: the
 * root table's array becomes the base rows, and join merges each child table's rows into them,
 * recursing down the tree. The merged rows are filtered and sorted with data set settings read at
 * query time, then passed to ReportUtil.queryList.
 */
package com.zalredex.core.biz.connect.engine.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.Params;
import com.zalredex.bus.Service;
import com.zalredex.bus.service.EsbService;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.connect.engine.Connect;
import com.zalredex.core.biz.dataset.DataSetBiz;
import com.zalredex.core.consts.DataSetTableJoinType;
import com.zalredex.core.entity.EsbEntity;
import com.zalredex.core.entity.EsbParam;
import com.zalredex.core.entity.QueryField;
import com.zalredex.core.entity.ReportDataSet;
import com.zalredex.core.entity.ReportDataSetFilter;
import com.zalredex.core.entity.ReportDataSetOrderBy;
import com.zalredex.core.entity.ReportDataSetTable;
import com.zalredex.core.entity.ReportDataTableField;
import com.zalredex.core.util.DynamicParamsBuilder;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class EsbConnect implements Connect {

    /**
     * Data set whose uuid keys the table, filter and order-by lookups and from which the ESB
     * entity is built.
     */
    private ReportDataSet dataSet;

    public EsbConnect(ReportDataSet dataSet) {
        this.dataSet = dataSet;
    }

    @Override
    public String replaceDynamicParams(String sql, Params params) {
        return null;
    }

    @Override
    public List<ReportDataTableField> getFields(String tableName) {
        return null;
    }

    @Override
    public List<ReportDataTableField> getFields(String tableName, String poolname) {
        return null;
    }

    /**
     * Looked up from the Service registry on every call rather than held in a field.
     */
    private static EsbService getService() {
        return Service.getService(EsbService.class);
    }

    /**
     * Any exception while building parameters, calling the ESB or parsing the reply is printed and
     * turns into an empty list. pageNo and pageSize are not read here; paging is left to
     * ReportUtil.queryList along with dataSetId and params.
     */
    @Override
    public List<Map> query(String dataSetId, Params params,int pageNo,int pageSize) {
        EsbEntity esbEntity = EsbEntity.getInstance(dataSet);

        JSONObject obj = null;

        try{
            // Collectors.toMap throws on a duplicate parameter name, which lands in the catch
            // below, and the query returns an empty list. A parameter without a value is sent empty.
            Map<String, String> esbParams = esbEntity.getParams().stream().collect(Collectors.toMap(EsbParam::getParamname, p -> Util.null2String(p.getParamValue())));
            for(String key : esbParams.keySet()){
                // Only the value of an existing key is replaced, which is not a structural change
                // to the map, so the keySet iteration is not disturbed.
                esbParams.put(key, new DynamicParamsBuilder().build(esbParams.get(key), params).get());
            }

            // The resolved parameters go out as a single JSON object string for the entity's event
            // id.
            String result = getService().callEsb(esbEntity.getEventid(), JSONObject.toJSONString(esbParams));

            //add a wrapper to make it convertable to JSONObject
            result = "{\"main\":[" + result + "]}";
            // A reply {"a":1} becomes {"main":[{"a":1}]}, so getJSONArray reads it by the name
            // "main", and a dotted name such as "main.items" collects "items" from each element.
            obj = JSONObject.parseObject(result);
            // The root object's parentUuid is a fresh UUID that is not shared with any other
            // object.
            obj = addUuid(obj, ReportUtil.UUID());

        }catch (Exception e){
            e.printStackTrace();
        }
        if(obj == null){
            return new ArrayList<>();
        }

        List<Map> result = orderList(filterList(getList(obj)));
        return ReportUtil.queryList(result, dataSetId, params);

    }

    /**
     * Every JSONObject reached gets parentUuid set to its parent's tempUuid, or to the given uuid
     * at the root, plus a fresh tempUuid of its own. Both keys are added before entrySet is
     * walked, so the map is not changed during iteration. Recursion only enters JSONObjects that
     * sit directly inside a list value; an object held directly as a field value is not tagged.
     */
    private JSONObject addUuid(JSONObject obj, String uuid) {
        obj.put("parentUuid", uuid);
        String tempUuid = ReportUtil.UUID();
        obj.put("tempUuid", tempUuid);
        Set<Map.Entry<String, Object>> set = obj.entrySet();
        for(Map.Entry<String, Object> entry : set){
            Object value = entry.getValue();
            if(value instanceof List){
                List<Object> list = (List) value;
                for(Object object : list){
                    if(object instanceof JSONObject){
                        addUuid((JSONObject) object, tempUuid);
                    }
                }
            }
        }
        return obj;
    }

    /**
     * With no filter, or one that is not valid, the same list is returned; otherwise a new list
     * holds only the rows for which ReportUtil.filterValue is true.
     */
    private List<Map> filterList(final List<Map> list) {
        ReportDataSetFilter filter = new DataSetBiz(null).getFilter(dataSet.getUuid());
        if(filter != null && filter.isValid()){
            return list.stream().filter(d -> {
                return ReportUtil.filterValue(filter, d);
            }).collect(Collectors.toList());
        }
        return list;
    }

    //order
    private List<Map> orderList(final List<Map> list) {
        // The subquery keeps only order-by entries whose nameIndex belongs to one of this data
        // set's tables. The key built below has the same "t{nameIndex}_" prefix that getList puts
        // on row keys.
        List<ReportDataSetOrderBy> orderbys = DBUtil.queryForList(" select nameIndex, name, orderType from edc_reportDsOrderBy t1 where dataSetId = ? and nameIndex in (select nameIndex from edc_reportDsTable where dataSetId = ? )", ReportDataSetOrderBy.class, dataSet.getUuid(), dataSet.getUuid());
        // Each order-by entry re-sorts the whole list. List.sort is stable, so the last entry read
        // becomes the primary key and earlier entries only break its ties. Entries with no order
        // type or "no" are skipped.
        orderbys.stream().filter((d) -> !"no".equals(d.getOrderType()) && Util.isNotEmpty(d.getOrderType())).forEach((d) -> {
            String key = "t" + d.getNameIndex() + "_" + d.getName();
            list.sort(((a, b) -> {
                Object aValue = a.get(key);
                Object bValue = b.get(key);
                // Null values sort after non-null ones whatever the direction, because these
                // checks come before the direction is applied. Two nulls compare equal.
                if (aValue == null && bValue != null) {
                    return bValue == null ? -1 : 1;
                }
                if (bValue == null) {
                    return aValue == null ? 0 : -1;
                }
                // "asc" in any case sorts ascending. Any other order type that got past the filter
                // sorts descending by swapping the arguments.
                return "asc".equalsIgnoreCase(d.getOrderType()) ? ReportUtil.compare(aValue, bValue) : ReportUtil.compare(bValue, aValue);
            }));
        });
        return list;
    }


    /**
     * The root is a table whose refTable is empty, "0" or starts with "-". If several qualify, the
     * last one wins. tableMap groups tables under their refTable, so join can find a table's
     * children by looking up its nameIndex. With no root, no rows are produced.
     */
    private List<Map> getList(JSONObject datas) {
        List<ReportDataSetTable> tables = this.getReportSetTables(dataSet.getUuid(),null);
        ReportDataSetTable root = null;
        Map<String, List<ReportDataSetTable>> tableMap = new HashMap<>();
        for (ReportDataSetTable table : tables) {
            if (Util.isEmpty(table.getRefTable()) || "0".equals(table.getRefTable()) || table.getRefTable().startsWith("-")) {
                root = table;
            }
            List<ReportDataSetTable> tableList = tableMap.get(table.getRefTable());
            if (tableList == null) {
                tableList = new ArrayList<>();
                tableMap.put(table.getRefTable(), tableList);
            }
            tableList.add(table);
        }
        if (root == null) {
            return new ArrayList<>();
        }
        List<Map> list = getList(datas, root);
        list = join(datas, list, root, tableMap);
        return list;

    }

    /**
     * Each row's keys are prefixed with the table, for example nameIndex 1, table "main" and field
     * "id" give "t1_main.id". List values are replaced by "", so nested arrays stay out of the row
     * but still take up a column.
     */
    private List<Map> getList(JSONObject datas, ReportDataSetTable table) {
        JSONArray array = getJSONArray(datas, table.getTableName());
        if (array != null) {
            List<Map> list = array.toJavaList(Map.class);
            list = list.stream().map((d) -> {
                Map map = new HashMap();
                d.forEach((key, value) -> {
                    if (value instanceof List) {
                        value = "";
                    }
                    map.put("t" + table.getNameIndex() + "_"+table.getTableName() + "." + key, value);
                });
                return map;
            }).collect(Collectors.toList());
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * For "main.items" it takes the "main" array and, for each JSONObject element, recurses with
     * "items", then concatenates the results. Elements that are not objects are skipped. A dotted
     * name whose first segment is missing yields an empty array.
     */
    private JSONArray getJSONArray(JSONObject datas, String tableName) {
        JSONArray resArr = null;
        if(-1 == tableName.indexOf('.')){
            // if tableName doesnot have '.', it doesnot has upper layer.
            resArr = datas.getJSONArray(tableName);
        } else {
            // recursively get the tableName joined array
            JSONArray arr = datas.getJSONArray(tableName
                .substring(0, tableName.indexOf('.')));
            resArr = new JSONArray();
            if (arr == null) {
                return resArr;
            }
            for (Object obj:arr) {
                if(obj instanceof JSONObject){
                    JSONArray arrs = getJSONArray((JSONObject)obj, tableName
                        .substring(tableName.indexOf(".")+1));
                    if(arrs != null) {
                        resArr.addAll(arrs);
                    }
                }
            }
        }
        return resArr;
    }

    /**
     * Each child of root is joined in list order onto the rows accumulated so far. The child's own
     * children are then joined onto that result, with the child as the new left table. Rows are
     * matched through compare with root's nameIndex as the left prefix, so later siblings are
     * still matched against the root's columns.
     */
    private List<Map> join(JSONObject datas, List<Map> list1, ReportDataSetTable root, Map<String, List<ReportDataSetTable>> tableMap) {
        List<ReportDataSetTable> children = tableMap.get(root.getNameIndex());
        if (children == null || children.size() <= 0) {
            return list1;
        }

        for (ReportDataSetTable reportDataSetTable : children) {
            List<Map> list = getList(datas, reportDataSetTable);
            List<Map> list2 = new ArrayList<>();
            boolean flag;
            switch (reportDataSetTable.getJoinType()) {
                // INNER and OUTER share the LEFT loop. One merged row is emitted per matching
                // right row. A left row with no match is kept unchanged, except by INNER, and
                // OUTER also keeps the right rows that matched no left row.
                case INNER:
                case OUTER:
                // Example: left rows A(id 1) and B(id 2), right rows x(id 1), y(id 1) and z(id 3).
                // LEFT gives A+x, A+y, B. INNER gives A+x, A+y. OUTER gives A+x, A+y, B, z.
                case LEFT:
                    flag = true;
                    // An identity set tracks each right row object separately, so two right rows
                    // with equal content but different matches are not treated as one.
                    Set<Map> matched = Collections.newSetFromMap(new IdentityHashMap<>());
                    /*
                      左连接，以左表为主，右表不满足条件的补空
                    */
                    for (Map map1 : list1) {
                        flag = true;
                        for (Map map2 : list) {
                            if (compare(map1, map2, reportDataSetTable.getRelatedFields(), root.getNameIndex(), reportDataSetTable.getNameIndex())) {
                                Map map = new HashMap();
                                map.putAll(map1);
                                // The right row is copied last, so its value wins on any key both
                                // rows share.
                                map.putAll(map2);
                                list2.add(map);
                                flag = false;
                                matched.add(map2);
                            }
                        }
                        if (flag && reportDataSetTable.getJoinType() != DataSetTableJoinType.INNER) {
                            list2.add(map1);
                            flag = true;
                        }
                    }
                    if (reportDataSetTable.getJoinType() == DataSetTableJoinType.OUTER) {
                        list.stream().filter(map2 -> !matched.contains(map2)).forEach(list2::add);
                    }
                    break;
                // Mirrors LEFT with the roles swapped. Each right row yields one merged row per
                // matching left row, or itself alone when none match. Left rows with no match are
                // dropped. Left values are written first, so right values win on shared keys.
                case RIGHT:
                    flag = true;
                    /*
                     右连接，以右表为主
                     */
                    for (Map map1 : list) {
                        flag = true;
                        for (Map map2 : list1) {
                            if (compare(map2, map1, reportDataSetTable.getRelatedFields(), root.getNameIndex(), reportDataSetTable.getNameIndex())) {
                                Map map = new HashMap();
                                map.putAll(map2);
                                map.putAll(map1);
                                list2.add(map);
                                flag = false;
                            }
                        }
                        if (flag) {
                            list2.add(map1);
                            flag = true;
                        }
                    }
                    break;
                // With any other join type list2 stays empty, so every accumulated row is replaced
                // by an empty list.
                default:
            }
            // The child's own children are joined onto the merged rows before the next sibling is
            // handled.
            list2 = join(datas, list2, reportDataSetTable, tableMap);
            list1 = list2;
        }
        return list1;
    }

    /**
     * Returns true only when every related field pair is equal, so an empty relatedFields list
     * matches every pair of rows. Each pair holds a left and a right field in the "table.field"
     * form used in the row keys. A left value that is missing or null matches nothing.
     */
    private boolean compare(Map map1, Map map2, List<List<String>> relatedFields, String leftIndex, String rightIndex) {
        for (List<String> list : relatedFields) {
            String left = list.get(0);
            String right = list.get(1);
            Object leftValue = map1.get("t" + leftIndex + "_" + left);
            if (leftValue == null || !leftValue.equals(map2.get("t" + rightIndex + "_" + right))) {
                return false;
            }
        }
        return true;
    }




    @Override
    public String getSql(String dataSetId, Params params) {
        return null;
    }

    @Override
    public String getSql(String dataSetId, String datapool, Params params) {
        return null;
    }

    @Override
    public String getSql(String dataSetId, String datapool, String tab, Params params) {
        return null;
    }

    @Override
    public String getSqlWhere(String dataSetId) {
        return null;
    }

    @Override
    public String getAggSqlWhere(String dataSetId) {
        return null;
    }

    @Override
    public String getSqlWhere(String dataSetId, String tab) {
        return null;
    }


    @Override
    public String getOrderBy(String dataSetId, String tab) {
        return null;
    }






    @Override
    public String getSqlGroupBy() {
        return null;
    }




    @Override
    public List<Map<String, String>> aggColumns() {
        return null;
    }

    @Override
    public String aggSqlField() {
        return null;
    }



    @Override
    public String getQueryFieldParams(JSONObject params, String sheetId, String dataSetId, Map<String, QueryField> fieldMap) {
        return null;
    }





    /**
     * Returns a label looked up by a fixed id in the current user's language. Appending "" turns
     * the result into a String.
     */
    @Override
    public String getDataSourceType() {
        return CommonUtil.getHtmlLabelName(83001,Util.getIntValue(CommonUtil.getLanguage()))  +"";
    }
}
