/*
 * Builds, for the data set id in the request, the field list used for aggregation settings, plus
 * the saved aggregate columns and group-by value. execute loads the data set's tables with all
 * their fields, the saved show-field selection, the added computed columns and the per-column
 * settings, and passes them to getFields. getAggColumns then adds its own keys to the same result
 * map. The map returned holds "fields" and "aggColumns", and also "groupby" when a stored
 * aggregate row carries one.
 */
package com.zalredex.core.cmd.dataset;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.dataset.DataSetBiz;
import com.zalredex.core.biz.dataset.DataSetTableBiz;
import com.zalredex.core.entity.DataSetShowField;
import com.zalredex.core.entity.ReportDataSet;
import com.zalredex.core.entity.ReportDataSetTable;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取数据集所有字段
 */
public class DataSetAggFieldsCmd extends Params<Map<String, Object>> {
    public DataSetAggFieldsCmd(Map<String, Object> request2Map, User user) {
        super(request2Map, user);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        Map<String,Object> resMap=new HashMap<>();
        String dataSetId = getString("dataSetId");
        DataSetBiz biz = new DataSetBiz(this);
        ReportDataSet dataSet = biz.getDataSetById(dataSetId);
        List<ReportDataSetTable> tables = new DataSetTableBiz(dataSet, user).getTablesWithAllFields();

        List<DataSetShowField> fields = biz.getShowFields(dataSetId);
        List<Map> addColumns = biz.getDataSetColumn(dataSetId);
        List<Map> columnsType = biz.getColumnSetting(dataSetId);
        // getFields only reads the four lists it is given, so they must all be loaded before this
        // call.
        resMap.put("fields",getFields(tables, fields,addColumns,columnsType));
       // Adds "aggColumns", and possibly "groupby", to resMap in place, so it must run before the
       // return.
       getAggColumns(dataSetId,resMap);
        return resMap;
    }

    /**
     * Emits one entry per table field in table order, then places each computed column right after
     * the table field named by its beforecol, or at the end when there is none. A field is shown
     * when no show fields are saved, or when a saved field matches its nameIndex and name,
     * ignoring case.
     */
    private List<DataSetShowField> getFields(List<ReportDataSetTable> tables, List<DataSetShowField> fields, List<Map> addColumns,List<Map> columnsTypes) {
        Map<String,String> columnTypeMap=new HashMap<>();
        if(columnsTypes!=null&&columnsTypes.size()>0){
            for(Map<String,String> map:columnsTypes){
                // Setting keys are "nameindex@name", e.g. nameindex 2 and name amount give
                // "2@amount" mapped to that row's aggtype; a later row with the same key replaces
                // the earlier one.
                columnTypeMap.put(String.valueOf(map.get("nameindex"))+"@"+map.get("name"),map.get("aggtype"));
            }
        }
        List<DataSetShowField> list = new ArrayList<>();
        List<String> fieldnames=new ArrayList<>();
        tables.forEach(table -> {
            table.getFields().forEach(field -> {
                String tableName = table.getTableName();
                // The display name is written back onto the table object, so the text built below
                // and later fields of the same table see it instead of the parenthesised subquery.
                if (tableName.startsWith("(") && tableName.endsWith(")")) { //子查询表，表名改用名称
                    table.setTableName(table.getName());
                }
                DataSetShowField f = new DataSetShowField();
                f.setName(field.getName());
                // Table fields go into fieldnames, as "t<nameIndex>_<field name>", e.g. "t2_amount";
                // inserted computed columns add an empty placeholder, so an index there is a position in list.
                fieldnames.add("t" + table.getNameIndex()+"_" + field.getName());
                f.setNameIndex(table.getNameIndex());
                String name = table.getName();
                String tName = table.getTableName();
                String fieldText = field.getText();
                String fieldName = field.getName();
                // Builds the label, e.g. table name Orders, table name t_order, field text Amount,
                // field name amt gives "Orders(t_order).Amount(amt)"; a part equal to its
                // counterpart is not repeated.
                String text = name;
                if (!name.equals(tName)) {
                    text += "(" + tName + ")";
                }
                text += "." + fieldText;
                if (!fieldText.equals(fieldName)) {
                    text += "(" + fieldName + ")";
                }

                // The lookup uses the field text, not the field name, so a setting applies only
                // when its name equals the field's text.
                if(columnTypeMap.containsKey(f.getNameIndex()+"@"+fieldText)){
                    f.setAggType(columnTypeMap.get(f.getNameIndex()+"@"+fieldText));
                }
                f.setText(text);
                f.setType(field.getType() == null ? "Text" : field.getType().toString()); //设置字段数据类型
                f.setShow(fields.size() == 0 ? true : fields.stream().filter(d -> d.getNameIndex().equalsIgnoreCase(f.getNameIndex()) && d.getName().equalsIgnoreCase(f.getName())).count() > 0); //设置字段是否显示
                list.add(f);
            });
        });
        for(Map<String,String> map:addColumns){
            DataSetShowField f=new DataSetShowField();
            f.setName(map.get("name"));
            // All computed columns share nameIndex "-1", so their show and aggtype lookups use
            // keys such as "-1@total".
            f.setNameIndex("-1");
            f.setText("计算列."+map.get("name"));
            f.setType("Text");
            f.setShow(fields.size() == 0 ? true : fields.stream().filter(d -> d.getNameIndex().equalsIgnoreCase(f.getNameIndex()) && d.getName().equalsIgnoreCase(f.getName())).count() > 0); //设置字段是否显示
            if(columnTypeMap.containsKey(f.getNameIndex()+"@"+f.getName())){
                f.setAggType(columnTypeMap.get(f.getNameIndex()+"@"+f.getName()));
            }
            // index stays -1 when beforecol is empty or names no tracked field, and the column is
            // then appended.
            int index=-1;
            if(Util.isNotEmpty(map.get("beforecol"))){
                index = fieldnames.indexOf(map.get("beforecol"));
            }
            if(index>-1){
                // With fieldnames [t1_a, t1_b, t2_c] and beforecol "t1_b", index is 1 and the
                // column lands at position 2, giving a, b, X, c in list.
                list.add(index+1,f);
                fieldnames.add(index+1,"");
            }else{
                list.add(f);
            }
        }
        return list;
    }

    /**
     * Reads the data set's edc_reportDsAggregate rows ordered by dsorder. Rows with a non-empty
     * groupby set "groupby", so the last such row wins; every other row goes into "aggColumns".
     */
    private void getAggColumns(String dataSetId, Map<String, Object> resMap) {
        List<Map> list = DBUtil.queryForList("select * from edc_reportDsAggregate where dataSetId = ? order by dsorder ", Map.class, dataSetId);
        List<Map<String,String>>aggFieldsList=new ArrayList<>();
        // The list is stored before it is filled, so "aggColumns" is present, as an empty list,
        // even when no rows exist.
        resMap.put("aggColumns",aggFieldsList);
        for (Map<String, String> map : list) {
            String groupby = map.get("groupby");
            String countType = map.get("counttype");
            String field = map.get("field");

            String fieldname = map.get("fieldname");
            if (Util.isNotEmpty(groupby)) {
                resMap.put("groupby",groupby);
            } else {
                // The row map itself gets an "id" copied from "uuid" and is returned with all its
                // other columns.
                map.put("id",map.get("uuid"));
                aggFieldsList.add(map);
            }
        }
    }



}
