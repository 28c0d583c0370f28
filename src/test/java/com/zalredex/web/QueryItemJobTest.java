/*
 * Checks query items of a sheet end to end: items are saved and listed in show order, their search
 * values narrow the analysis, and deleting one removes it from the list. A second path builds the
 * SQL condition for one query field through BaseSqlConnect and runs it against a fresh table whose
 * columns are aliased with the t1_ prefix the condition uses. Helpers make the four-row sales
 * table, build an item's JSON, build a QueryField from a map, and read the first column back from
 * an analysed workbook.
 */
package com.zalredex.web;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.connect.engine.impl.BaseSqlConnect;
import com.zalredex.core.entity.QueryField;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Query items of a sheet, and the conditions they put on its data set's rows. */
class QueryItemJobTest extends WebTestBase {

    @Test
    void queryItemsAreKeptInOrderAndFilterTheAnalysis() throws Exception {
        String table = salesTable();
        String dataSet = unique("sales");
        // The table list is sent Base64-encoded; nameIndex 1 and name t1 give the column aliases
        // such as t1_name.
        data("dataset/saveDataSet", "name", dataSet, "template", "DataBase", "templateid", "", "groupId", "all", "tables",
                Util.toBase64("[{\"tableName\":\"" + table + "\",\"nameIndex\":\"1\",\"name\":\"t1\",\"refTable\":\"0\",\"shortIndex\":1,\"relatedFields\":[]}]"));
        // The save answer is not used, so the data set's id is looked up by its unique name.
        dataSet = DBUtil.queryForObject("select uuid from edc_reportDataSet where name = ?", String.class, dataSet);
        // A vertically expanding group cell on the name column, placed at row 0, column 0 of the
        // sheet.
        String cell = "{\"style\":{\"cellType\":{\"cellType\":\"Field\",\"expandType\":\"Vertical\",\"displayType\":\"Group\",\"name\":\"name\",\"nameIndex\":\"1\",\"dataSetId\":\"" + dataSet + "\"}}}";
        String sheet = ((JSONObject) data("board/saveCustomSheet", "name", unique("searched"), "workbook",
                Util.toBase64("{\"sheets\":{\"Sheet1\":{\"index\":0,\"name\":\"Sheet1\",\"data\":{\"dataTable\":{\"0\":{\"0\":" + cell + "}}}}}}"))).getString("sheetid");
        // Links the data set to the sheet so the analysis reads its rows.
        data("dataset/saveDataSetToSheet", "sheetId", sheet, "dataSetId", dataSet);

        // amount is saved first with show order 2 and name second with order 1; the list answered
        // by the second save is sorted by show order, so name comes first.
        data("board/saveQueryItem", "sheetId", sheet, "curQueryItem", item(dataSet, "amount", "number", 2));
        JSONArray items = (JSONArray) data("board/saveQueryItem", "sheetId", sheet, "curQueryItem", item(dataSet, "name", "text", 1));
        assertEquals("name,amount", items.stream().map(i -> ((JSONObject) i).getString("name")).collect(Collectors.joining(",")));
        JSONObject text = items.getJSONObject(0);
        // The name item was saved second and gets asNameIndex 2, the number its search key
        // searchfield2 carries below.
        assertEquals(2, text.getIntValue("asNameIndex"));
        assertEquals("name", ((JSONObject) data("board/getQueryItem", "id", text.getString("uuid"))).getString("name"));

        // searchfield2 is the name item, so only the pear row is kept.
        assertEquals(Arrays.asList("pear"), analysed(sheet, "{\"searchfield2\":\"pear\"}"));
        // searchfield1 is the amount item; a lower bound of 25 with an empty upper bound keeps
        // amounts 30 and 40, plum and it's, in table order.
        assertEquals(Arrays.asList("plum", "it's"), analysed(sheet, "{\"searchfield1\":\"[25,\\\"\\\"]\"}"));
        // A range with neither bound puts no condition on the rows.
        assertEquals(4, analysed(sheet, "{\"searchfield1\":\"[\\\"\\\",\\\"\\\"]\"}").size());

        // Deleting the name item leaves only the amount item on the sheet.
        data("board/delQueryItem", "id", text.getString("uuid"));
        JSONArray left = (JSONArray) data("board/getQueryFieldList", "sheetId", sheet);
        assertEquals(1, left.size());
        assertEquals("amount", left.getJSONObject(0).getString("name"));
    }

    @Test
    void eachQueryFieldTypeSelectsItsMatchingRows() {
        String table = salesTable();
        // A text field matches the whole value, and the quote in it's must reach the SQL without
        // breaking the statement.
        assertEquals(Arrays.asList("it's"), rows(table, field("text", "name"), "it's"));
        // A select field takes a comma-separated list of values.
        assertEquals(Arrays.asList("apple", "it's"), rows(table, field("select", "name"), "apple,it's"));
        // The number range keeps both of its ends: 15 to 30 keeps amounts 20 and 30.
        assertEquals(Arrays.asList("pear", "plum"), rows(table, field("number", "amount"), "[15,30]"));
        // The two extra values go in as the _start and _end keys; February 1 to March 31 keeps the
        // pear and plum dates.
        assertEquals(Arrays.asList("pear", "plum"), rows(table, field("date", "sdate"), "6", "2024-02-01", "2024-03-31"));
        // A browser field on sdate with a pair of dates keeps the January and February rows.
        assertEquals(Arrays.asList("apple", "pear"), rows(table, field("browser", "sdate", "browserType", "[\"browser\",{\"value\":\"290\"}]"), "[\"2024-01-01\",\"2024-02-10\"]"));
        // The same field type on amount with value 20 keeps only pear.
        assertEquals(Arrays.asList("pear"), rows(table, field("browser", "amount", "browserType", "[\"browser\",{\"value\":\"1\"}]"), "20"));
        // An sql filter type uses its own Base64-encoded expression, in which {value} takes the
        // search value.
        QueryField sql = field("text", "amount", "filterType", "sql", "sqlOptions", "{\"ds\":\"" + Util.toBase64("t1_amount > {value}") + "\"}");
        // amount greater than 25 keeps 30 and 40, and ordered by name it's sorts before plum.
        assertEquals(Arrays.asList("it's", "plum"), rows(table, sql, "25"));
    }

    @Test
    void searchKeysFindTheirItemsAndDefaultOptionsNameTheDataSetColumn() throws Exception {
        // A sheet with no data set; the items name a data set id of ds all the same.
        String sheet = ((JSONObject) data("board/saveCustomSheet", "name", unique("keys"))).getString("sheetid");
        data("board/saveQueryItem", "sheetId", sheet, "curQueryItem", item("ds", "name", "text", 1));
        JSONArray items = (JSONArray) data("board/saveQueryItem", "sheetId", sheet, "curQueryItem", item("ds", "amount", "number", 2));

        // searchfield001 resolves to the first item's uuid, so leading zeros in the number are
        // expected not to matter.
        assertEquals(items.getJSONObject(0).getString("uuid"), ReportUtil.getQueryItemId("searchfield001", sheet));
        // The _start suffix is dropped before the lookup, so searchfield2_start finds the second
        // item.
        assertEquals(items.getJSONObject(1).getString("uuid"), ReportUtil.getQueryItemId("searchfield2_start", sheet));
        // A key that is not a search field comes back with its _end suffix removed.
        assertEquals("other_key", ReportUtil.getQueryItemId("other_key_end", sheet));
        // Default options are keyed by data set id and name the column with the t1_ prefix; a text
        // item gets the relation Equals, while the number item below gets default.
        JSONObject option = items.getJSONObject(0).getJSONObject("fieldOptions").getJSONArray("ds").getJSONObject(0);
        assertEquals("t1_name", option.getString("dataSetField"));
        assertEquals("Equals", option.getString("relation"));
        assertEquals("default", items.getJSONObject(1).getJSONObject("fieldOptions").getJSONArray("ds").getJSONObject(0).getString("relation"));
    }

    /** A table of the test's own with four rows, one of them named with a quote. */
    private static String salesTable() {
        // A unique name keeps each test's table apart from the others.
        String table = unique("j1_sales");
        DBUtil.update("create table " + table + " (name varchar(50), amount int, sdate varchar(20))");
        // Amounts 10 to 40 and dates from January to April give every filter below a different
        // subset of the four rows.
        DBUtil.update("insert into " + table + " values (?,?,?),(?,?,?),(?,?,?),(?,?,?)", "apple", 10, "2024-01-05", "pear", 20, "2024-02-05",
                "plum", 30, "2024-03-31", "it's", 40, "2024-04-01");
        return table;
    }

    /**
     * showOrder sets the listing order; filterType and advancedSearchType stay at default.
     */
    private static String item(String dataSet, String name, String displayType, int showOrder) {
        return "{\"dataSetId\":\"" + dataSet + "\",\"nameIndex\":1,\"name\":\"" + name + "\",\"text\":\"" + name + "\",\"displayType\":\""
                + displayType + "\",\"filterType\":\"default\",\"showOrder\":" + showOrder + ",\"advancedSearchType\":\"default\"}";
    }

    /** The first column of the analysed sheet, below nothing: one value per data row. */
    private static List<String> analysed(String sheet, String advanced) throws Exception {
        // The analysis answers cache keys under json; the first is fetched and uncompressed into
        // the workbook.
        String key = ((JSONObject) data("board/analysis", "sheetId", sheet, "advanced", advanced)).getJSONArray("json").getString(0);
        JSONObject workbook = JSONObject.parseObject(ReportUtil.uncompress((String) data("board/getJsonStr", "uuid", key)));
        JSONObject rows = workbook.getJSONObject("sheets").getJSONObject("Sheet1").getJSONObject("data").getJSONObject("dataTable");
        List<String> values = new ArrayList<>();
        // Rows are read from 0 up to the first missing key, so a gap in the row numbers would end
        // the list there.
        for (int row = 0; rows.containsKey(String.valueOf(row)); row++) {
            values.add(rows.getJSONObject(String.valueOf(row)).getJSONObject("0").getString("value"));
        }
        return values;
    }

    /**
     * The extra settings in more come as key-value pairs and need an even count, or more[i + 1]
     * runs past the end.
     */
    private static QueryField field(String displayType, String name, String... more) {
        Map<String, Object> row = new HashMap<>();
        row.put("uuid", unique("q"));
        row.put("nameIndex", "1");
        row.put("name", name);
        row.put("displayType", displayType);
        // Every field names data set ds, the key the condition is built for in rows.
        row.put("dataSetId", "ds");
        row.put("filterType", "default");
        for (int i = 0; i < more.length; i += 2) {
            row.put(more[i], more[i + 1]);
        }
        return new QueryField(row);
    }

    /** The names of the table's rows that the condition built for the field and value keeps. */
    private static List<String> rows(String table, QueryField field, String value, String... startEnd) {
        // The search is keyed by the field's uuid; the _start and _end keys are added only when
        // exactly two bounds are given.
        JSONObject search = new JSONObject().fluentPut(field.getUuid(), value);
        if (startEnd.length == 2) {
            search.fluentPut(field.getUuid() + "_start", startEnd[0]).fluentPut(field.getUuid() + "_end", startEnd[1]);
        }
        Map<String, QueryField> fields = Collections.singletonMap(field.getUuid(), field);
        // The condition refers to t1_ columns, so the subquery aliases the table's columns to
        // match, and ordering by name makes the lists comparable.
        String condition = new BaseSqlConnect("").getQueryFieldParams(search, "none", "ds", fields);
        return DBUtil.queryForList("select t1_name from (select name t1_name, amount t1_amount, sdate t1_sdate from " + table + ") t where "
                + condition + " order by t1_name", String.class);
    }
}
