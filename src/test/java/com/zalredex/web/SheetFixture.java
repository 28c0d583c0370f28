package com.zalredex.web;

import com.alibaba.fastjson.JSONObject;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Inputs and readers shared by the analysis, quick analysis and snapshot tests: a table of the
 * test's own, a data set over it, a workbook as the designer sends it, and the analysed grid.
 */
final class SheetFixture {

    static final String LOCAL = "$ECOLOGY_SYS_LOCAL_POOLNAME";

    /** Creates a table of the given columns and rows (each row a comma-separated list of values). */
    static String table(String columns, String... rows) {
        String table = WebTestBase.unique("j2t");
        DBUtil.update("create table " + table + " (" + columns + ")");
        for (String row : rows) {
            String[] values = row.split(",", -1);
            DBUtil.update("insert into " + table + " values (" + String.join(",", Collections.nCopies(values.length, "?")) + ")",
                    (Object[]) values);
        }
        return table;
    }

    /** Saves a data set of one table through the web layer and answers its id. */
    static String dataSet(String template, String templateId, String table) throws IOException {
        String name = WebTestBase.unique("ds");
        String tables = "[{\"tableName\":\"" + table + "\",\"nameIndex\":\"1\",\"name\":\"t1\",\"shortIndex\":0,\"relatedFields\":[]}]";
        WebTestBase.data("dataset/saveDataSet", "name", name, "template", template, "templateid", templateId, "groupId", "default",
                "tables", Util.toBase64(tables));
        return DBUtil.queryForObject("select uuid from edc_reportDataSet where name = ?", String.class, name);
    }

    /** A cell type with the designer's defaults, changed by the name, value pairs. */
    static JSONObject type(Object... pairs) {
        JSONObject type = JSONObject.parseObject("{\"cellType\":\"Const\",\"expandType\":\"NoExpand\",\"thumbnail\":\"NoDisplay\","
                + "\"displayType\":\"Group\",\"leftX\":-1,\"leftY\":-1,\"topX\":-1,\"topY\":-1,\"refX\":-1,\"refY\":-1,"
                + "\"orderType\":\"no\",\"openType\":\"blank\",\"hiddenContext\":\"0\"}");
        for (int i = 0; i < pairs.length; i += 2) {
            type.put((String) pairs[i], pairs[i + 1]);
        }
        return type;
    }

    /** A field cell of the data set's table t1. */
    static JSONObject field(String dataSetId, String name, Object... pairs) {
        JSONObject type = type(pairs);
        type.put("cellType", "Field");
        type.put("dataSetId", dataSetId);
        type.put("name", name);
        type.put("nameIndex", "1");
        return cell(null, type);
    }

    static JSONObject text(String value) {
        return cell(value, type());
    }

    static JSONObject formula(String formula, Object... pairs) {
        JSONObject cell = cell(null, type(pairs));
        cell.getJSONObject("style").getJSONObject("cellType").put("cellType", "Formula");
        cell.put("formula", formula);
        return cell;
    }

    private static JSONObject cell(String value, JSONObject type) {
        JSONObject style = new JSONObject();
        style.put("cellType", type);
        JSONObject cell = new JSONObject();
        cell.put("style", style);
        cell.put("value", value);
        return cell;
    }

    /** A sheet of cells given as row, col, cell, row, col, cell, ... */
    static JSONObject sheet(String name, int index, Object... cells) {
        JSONObject dataTable = new JSONObject();
        for (int i = 0; i < cells.length; i += 3) {
            JSONObject row = dataTable.getJSONObject(String.valueOf(cells[i]));
            if (row == null) {
                row = new JSONObject();
                dataTable.put(String.valueOf(cells[i]), row);
            }
            row.put(String.valueOf(cells[i + 1]), cells[i + 2]);
        }
        JSONObject sheet = new JSONObject();
        sheet.put("name", name);
        sheet.put("index", index);
        sheet.put("data", new JSONObject().fluentPut("dataTable", dataTable));
        return sheet;
    }

    /** Saves a custom sheet of these worksheets and answers its id. */
    static String save(JSONObject... sheets) throws IOException {
        JSONObject all = new JSONObject();
        for (JSONObject sheet : sheets) {
            all.put(sheet.getString("name"), sheet);
        }
        String workbook = Util.toBase64(new JSONObject().fluentPut("sheets", all).toJSONString());
        JSONObject saved = (JSONObject) WebTestBase.data("board/saveCustomSheet", "name", WebTestBase.unique("sheet"), "groupId", "default", "workbook", workbook);
        return saved.getString("sheetid");
    }

    /** Reads back the compressed workbook whose chunk keys an analysis answered under "json". */
    static JSONObject workbook(JSONObject analysed) throws IOException {
        StringBuilder chunks = new StringBuilder();
        for (Object key : analysed.getJSONArray("json")) {
            chunks.append((String) WebTestBase.data("board/getJsonStr", "uuid", (String) key));
        }
        return JSONObject.parseObject(ReportUtil.uncompress(chunks.toString()));
    }

    /** The values of a workbook's only sheet, row by row, with null where a row has no cell. */
    static List<List<Object>> grid(JSONObject workbook) {
        JSONObject sheets = workbook.getJSONObject("sheets");
        JSONObject dataTable = sheets.getJSONObject(sheets.keySet().iterator().next()).getJSONObject("data").getJSONObject("dataTable");
        List<List<Object>> grid = new ArrayList<>();
        for (Map.Entry<Integer, JSONObject> row : rows(dataTable).entrySet()) {
            List<Object> values = new ArrayList<>();
            for (Map.Entry<Integer, JSONObject> cell : rows(row.getValue()).entrySet()) {
                while (values.size() < cell.getKey()) {
                    values.add(null);
                }
                values.add(cell.getValue().get("value"));
            }
            grid.add(values);
        }
        return grid;
    }

    /** The cell at row, col of a workbook's only sheet. */
    static JSONObject cellAt(JSONObject workbook, int row, int col) {
        JSONObject sheets = workbook.getJSONObject("sheets");
        return sheets.getJSONObject(sheets.keySet().iterator().next()).getJSONObject("data").getJSONObject("dataTable")
                .getJSONObject(String.valueOf(row)).getJSONObject(String.valueOf(col));
    }

    private static TreeMap<Integer, JSONObject> rows(JSONObject map) {
        TreeMap<Integer, JSONObject> sorted = new TreeMap<>();
        map.forEach((key, value) -> sorted.put(Integer.valueOf(key), (JSONObject) value));
        return sorted;
    }
}
