/*
 * Returns the tables of the data set named by "dataSetId", each with its fields, keyed by a
 * per-table alias. execute loads the tables with all their fields and the saved show fields, and
 * getShowFields builds the result. That result has "tables", a list of key/showname/name maps, and
 * "fields", which maps each alias to its list of key/showname/tablename maps.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSetTableFieldsCmd extends Params<Map<String, Object>> {
    public DataSetTableFieldsCmd(Map<String, Object> request2Map, User user) {
        super(request2Map, user);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String dataSetId = getString("dataSetId");
        DataSetBiz biz = new DataSetBiz(this);
        ReportDataSet dataSet = biz.getDataSetById(dataSetId);
        List<ReportDataSetTable> tables = new DataSetTableBiz(dataSet, user).getTablesWithAllFields();
        List<DataSetShowField> fields = biz.getShowFields(dataSetId);
        return getShowFields(tables, fields);
    }

    private Map<String, Object> getShowFields(List<ReportDataSetTable> tables, List<DataSetShowField> fields) {
        Map<String, List<Map<String, Object>>> fieldMap = new HashMap<>();
        List<Map<String, String>> tableList = new ArrayList<>();
        tables.forEach(table -> {
            List<Map<String, Object>> list = new ArrayList<>();
            String tableName = table.getTableName();
            // The alias is "t" plus the table's nameIndex, e.g. nameIndex 3 gives "t3". A later
            // table with the same nameIndex replaces the earlier field list in fieldMap.
            String asName = "t" + table.getNameIndex();
            Map<String, String> tableMap = new HashMap<>();
            tableMap.put("key", asName);
            // Falls back to the table name when the table has no show name.
            tableMap.put("showname", Util.isNotEmpty(table.getShowName()) ? table.getShowName() : tableName);
            // This is read before the subquery rename below, so "name" keeps the original table
            // name.
            tableMap.put("name", table.getTableName());
            tableList.add(tableMap);
            table.getFields().forEach(field -> {
                // tableName was read before the loop, so this test gives the same result for every
                // field; the rename changes only the table object.
                if (tableName.startsWith("(") && tableName.endsWith(")")) { //子查询表，表名改用名称
                    table.setTableName(table.getName());
                }
                Map<String, Object> f = new HashMap<>();
                f.put("key", field.getName());
                String name = table.getName();
                String tName = table.getTableName();
                String fieldText = field.getText();
                String fieldName = field.getName();
                String text = name;
                if (!name.equals(tName)) {
                    text += "(" + tName + ")";
                }
                text += "." + fieldText;
                if (!fieldText.equals(fieldName)) {
                    text += "(" + fieldName + ")";
                }
                // The field's showname is its text alone, without the table prefix.
                f.put("showname", field.getText());
                f.put("tablename", asName);
                list.add(f);
            });
            fieldMap.put(asName, list);
        });
        Map<String, Object> map = new HashMap<>();
        map.put("tables", tableList);
        map.put("fields", fieldMap);
        return map;
    }
}
