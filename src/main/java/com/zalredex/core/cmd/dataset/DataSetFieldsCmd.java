/*
 * Returns every field of the data set named by the request's dataSetId, each marked shown or
 * hidden, with computed columns placed among them. execute loads the tables with all their fields,
 * the saved show-field selection and the added computed columns, then getShowFields merges them
 * into one ordered list.
 */
package com.zalredex.core.cmd.dataset;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.dataset.DataSetBiz;
import com.zalredex.core.biz.dataset.DataSetTableBiz;
import com.zalredex.core.entity.DataSetShowField;
import com.zalredex.core.entity.ReportDataSet;
import com.zalredex.core.entity.ReportDataSetTable;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 获取数据集所有字段
 */
public class DataSetFieldsCmd extends Params<List<DataSetShowField>> {
    public DataSetFieldsCmd(Map<String, Object> request2Map, User user) {
        super(request2Map, user);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public List<DataSetShowField> execute(CommandContext commandContext) {
        String dataSetId = getString("dataSetId");
        DataSetBiz biz = new DataSetBiz(this);
        ReportDataSet dataSet = biz.getDataSetById(dataSetId);
        List<ReportDataSetTable> tables = new DataSetTableBiz(dataSet, user).getTablesWithAllFields();

        List<DataSetShowField> fields = biz.getShowFields(dataSetId);

        List<Map> addColumns = biz.getDataSetColumn(dataSetId);
        return getShowFields(tables, fields,addColumns);
    }

    /**
     * Builds one entry per table field in table order, then inserts each computed column after the
     * table field named by its beforecol, keeping fieldnames aligned with list by adding an empty
     * placeholder at the same position.
     */
    private List<DataSetShowField> getShowFields(List<ReportDataSetTable> tables, List<DataSetShowField> fields,List<Map> addColumns) {
        List<DataSetShowField> list = new ArrayList<>();
        List<String> fieldnames=new ArrayList<>();
        tables.forEach(table -> {
            table.getFields().forEach(field -> {
                String tableName = table.getTableName();
                // Writing the display name back onto the table makes the text below, and later
                // fields of that table, use it instead of the parenthesised subquery.
                if (tableName.startsWith("(") && tableName.endsWith(")")) { //子查询表，表名改用名称
                    table.setTableName(table.getName());
                }
                DataSetShowField f = new DataSetShowField();
                f.setName(field.getName());
                // fieldnames tracks table fields, e.g. "t2_amount" for field "amount" of table
                // index 2, and an empty placeholder per inserted column, so its positions are
                // insert positions in list.
                fieldnames.add("t" + table.getNameIndex()+"_" + field.getName());
                f.setNameIndex(table.getNameIndex());
                String name = table.getName();
                String tName = table.getTableName();
                String fieldText = field.getText();
                String fieldName = field.getName();
                // E.g. table name Orders, table name t_order, field text Amount, field name amt
                // give "Orders(t_order).Amount(amt)"; parts equal to their counterpart are left
                // out.
                String text = name;
                if (!name.equals(tName)) {
                    text += "(" + tName + ")";
                }
                text += "." + fieldText;
                if (!fieldText.equals(fieldName)) {
                    text += "(" + fieldName + ")";
                }
                f.setText(text);
                f.setType(field.getType() == null ? "Text" : field.getType().toString()); //设置字段数据类型
                // An empty saved selection shows every field; otherwise the nameIndex and name
                // must both match a saved field, ignoring case.
                f.setShow(fields.size() == 0 ? true : fields.stream().filter(d -> d.getNameIndex().equalsIgnoreCase(f.getNameIndex()) && d.getName().equalsIgnoreCase(f.getName())).count() > 0); //设置字段是否显示
                list.add(f);
            });
        });
        for(Map<String,String> map:addColumns){
            DataSetShowField f=new DataSetShowField();
            f.setName(map.get("name"));
            // Every computed column gets nameIndex "-1", so its show flag matches only saved
            // fields stored with that index.
            f.setNameIndex("-1");
            f.setText("计算列."+map.get("name"));
            f.setType("Text");
            f.setShow(fields.size() == 0 ? true : fields.stream().filter(d -> d.getNameIndex().equalsIgnoreCase(f.getNameIndex()) && d.getName().equalsIgnoreCase(f.getName())).count() > 0); //设置字段是否显示
            // Stays -1 when beforecol is empty or not found among fieldnames, which appends the
            // column at the end.
            int index=-1;
            if(Util.isNotEmpty(map.get("beforecol"))){
                index = fieldnames.indexOf(map.get("beforecol"));
            }
            if(index>-1){
                // With fieldnames [t1_a, t1_b] and beforecol "t1_a", index 0 puts the column at
                // position 1, between a and b.
                list.add(index+1,f);
                fieldnames.add(index+1,"");
            }else{
                list.add(f);
            }
        }
        return list;
    }
}
