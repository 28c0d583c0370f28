/*
 * Takes a data set over a freshly made sales table through its field settings: shown fields,
 * computed columns, column settings, the preview and aggregates with a group by. The preview data
 * is read in two steps: dataKey returns a session key, and rows posts that key to the host's table
 * path. The preview's column list and the list settings stored under the same key are checked too.
 * Some tests call Connect directly to see the SQL pieces it builds for tab 1 and for tab 2, and
 * the rule by which a field's key is named.
 */
package com.zalredex.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.consts.GCONST;
import com.zalredex.core.biz.connect.engine.Connect;
import com.zalredex.core.entity.ReportDataSetTable;
import com.zalredex.core.entity.ReportDataTableField;
import com.zalredex.core.entity.SplitTableBean;
import com.zalredex.core.entity.SplitTableColBean;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** A data set's shown fields, computed columns, column settings, preview and aggregates. */
class DataSetFieldsJobTest extends WebTestBase {

    @Test
    void shownFieldsAComputedColumnAndAnAggregateShapeThePreview() throws Exception {
        String sales = sales();
        String name = unique("ds");
        String id = dataSet(name, sales);
        // Fields come as relaxed JSON. nameIndex 1 is the only table, so their keys become t1_name
        // and t1_amount.
        data("dataset/saveShowFields", "dataSetId", id, "fields",
                "[{nameIndex:'1',name:'name',text:'name'},{nameIndex:'1',name:'amount',text:'amount'}]");
        // A computed column of type 1. Its rule is written with · and ×, and beforeColumn names
        // the shown field it is placed next to.
        data("dataset/addDataSetColumns", "dataSetId", id, "columnType", "1", "sqlRule", "t1·amount × 2",
                "calContent", "amount×2", "cusColName", "dbl", "beforeColumn", "t1_name");
        // This is the data set's only computed column, so one uuid comes back.
        String column = DBUtil.queryForObject("select uuid from edc_reportDsAddColoumns where dataSetId = ?", String.class, id);
        // The stored content turns · into . and × into *.
        assertEquals("t1.amount*2", ((JSONObject) data("dataset/getDataSetColumn", "dataSetId", id, "uuid", column)).getString("content"));

        // The computed column sits right after name among the shown fields.
        assertEquals("name,dbl,amount", shown(id));
        // t1 lists the table's four columns: id, name, amount and creator.
        assertEquals(4, ((JSONObject) data("dataset/dataSetTableFields", "dataSetId", id)).getJSONObject("fields").getJSONArray("t1").size());
        // amount is a decimal column and is set up as a measure.
        assertEquals("measure", ((JSONObject) data("dataset/columnsSetting", "dataSetId", id)).getJSONObject("t1_amount").getString("aggType"));
        // A search by name across all groups finds this data set.
        assertTrue(rows((JSONObject) data("dataset/dataSetSplitKey", "groupId", "all", "searchValue", name)).toJSONString().contains(id));

        JSONObject preview = (JSONObject) data("dataset/dataKey", "dataSetId", id, "tab", "2");
        // The preview begins with an index column, then the shown fields in order, with the
        // computed one keyed cus_dbl.
        assertEquals("index,t1_name,cus_dbl,t1_amount", keys(preview.getJSONArray("columns")));
        // The same session key also finds the stored list settings, whose columns match the
        // preview minus the index column.
        SplitTableBean list = JSON.parseObject(CommonUtil.getValueFormUtilTableMap(preview.getString("sessionkey")), SplitTableBean.class);
        assertEquals("t1_name,cus_dbl,t1_amount", list.getCols().stream().map(SplitTableColBean::getColumn).collect(Collectors.joining(",")));
        JSONArray rows = rows(preview);
        assertEquals(4, rows.size());
        for (Object row : rows) {
            JSONObject r = (JSONObject) row;
            // compareTo is used rather than equals, so values such as 20 and 20.00 count as equal
            // whatever their scale.
            assertEquals(0, r.getBigDecimal("t1_amount").multiply(new java.math.BigDecimal(2)).compareTo(r.getBigDecimal("cus_dbl")));
        }

        // The count over a field that the data set lacks is left out; the sum is grouped by name.
        data("dataset/saveAggFields", "dataSetId", id, "groupby", "t1.name", "aggColumns",
                "[{counttype:'sum',fieldname:'total',field:'t1.amount'},{counttype:'count',fieldname:'bad',field:'t1.nosuch'}]");
        assertEquals("t1.name", ((JSONObject) data("dataset/dataSetaggFields", "dataSetId", id)).getString("groupby"));
        preview = (JSONObject) data("dataset/dataKey", "dataSetId", id, "tab", "2");
        // The sum comes first as t1_total, then the group by field; the count over the missing
        // field is absent.
        assertEquals("index,t1_total,t1_name", keys(preview.getJSONArray("columns")));
        Map<String, Integer> sums = new HashMap<>();
        rows(preview).forEach(r -> sums.put(((JSONObject) r).getString("t1_name"), ((JSONObject) r).getIntValue("t1_total")));
        // ann sums 10 + 5 = 15. The TreeMap sorts the names so that the text is stable.
        assertEquals("{ann=15, bob=20, cid=7}", new java.util.TreeMap<>(sums).toString());

        data("dataset/delAggFields", "dataSetId", id);
        data("dataset/deleteDataSetColumn", "dataSetId", id, "uuid", column);
        assertEquals(0, ((JSONObject) data("dataset/dataSetaggFields", "dataSetId", id)).getJSONArray("aggColumns").size());
        // With the computed column gone, only name and amount are shown, and all four ungrouped
        // rows come back.
        assertEquals("name,amount", shown(id));
        assertEquals(4, rows((JSONObject) data("dataset/dataKey", "dataSetId", id, "tab", "2")).size());
    }

    @Test
    void theTablesTabPreviewSortsByTheColumnsOrder() throws Exception {
        String sales = sales();
        String name = unique("ds");
        String id = dataSet(name, sales);
        String tables = "[{tableName:'" + sales + "',name:'" + sales + "',nameIndex:'1',refTable:'0',relatedFields:[]}]";
        data("dataset/saveDataSet", "dataSetId", id, "name", name, "tables", base64(JSONArray.parseArray(tables).toJSONString()),
                "columnSetting", base64("{\"t1_amount\":{\"orderType\":\"desc\"}}"));
        // Amounts 20, 10, 7 and 5 belong to ids 2, 1, 4 and 3, so tab 3 follows the column's sort.
        assertEquals("2,1,4,3", rows((JSONObject) data("dataset/dataKey", "dataSetId", id, "tab", "3")).stream()
                .map(r -> ((JSONObject) r).getString("t1_id")).collect(Collectors.joining(",")));
    }

    @Test
    void aFieldKeyCarriesItsTableIndexAndAnyOtherFieldIsCustom() {
        ReportDataTableField amount = new ReportDataTableField("amount", "amount", null);
        // A table index gives the prefix t followed by that index.
        assertEquals("t2_amount", Connect.getDataKey(table("2"), amount));
        // An index of -1, an empty index and a null index all give the cus prefix.
        assertEquals("cus_amount", Connect.getDataKey(table("-1"), amount));
        assertEquals("cus_amount", Connect.getDataKey(table(""), amount));
        assertEquals("cus_amount", Connect.getDataKey(table(null), amount));
    }

    @Test
    void onlyTabTwoAggregatesAndAComputedColumnCanBeAggregated() throws Exception {
        String id = dataSet(unique("ds"), sales());
        // A computed column amt that is plain t1 amount, so it can be aggregated under cus_amt.
        data("dataset/addDataSetColumns", "dataSetId", id, "columnType", "1", "sqlRule", "t1·amount", "cusColName", "amt");
        // Grouped by two fields, with a sum over a table field and a max over the computed column.
        data("dataset/saveAggFields", "dataSetId", id, "groupby", "t1.name,t1.creator", "aggColumns",
                "[{counttype:'sum',fieldname:'total',field:'t1.amount'},{counttype:'max',fieldname:'top',field:'cus_amt'}]");

        Connect tabTwo = Connect.getInstance(id);
        // getSql builds the pieces for tab 2, and the aggregate parts are read after it.
        tabTwo.getSql(id, GCONST.SYS_LOCAL_POOLNAME, "2", null);
        // The select list is sorted because its order is not what is checked. Table fields become
        // t1_ keys, while the computed column keeps cus_amt.
        assertEquals("[max(cus_amt) as top, sum(t1_amount) as t1_total, t1_creator as t1_creator, t1_name as t1_name]",
                Arrays.stream(tabTwo.aggSqlField().split(",")).sorted().collect(Collectors.toList()).toString());
        // The group by keeps the order in which groupby named the fields.
        assertEquals(" group by t1_name,t1_creator", tabTwo.getSqlGroupBy());

        Connect tabOne = Connect.getInstance(id);
        tabOne.getSql(id, GCONST.SYS_LOCAL_POOLNAME, "1", null);
        // Tab 1 has no aggregate parts at all.
        assertEquals("", tabOne.aggSqlField());
        assertEquals("", tabOne.getSqlGroupBy());
    }

    private static ReportDataSetTable table(String nameIndex) {
        // A table with only its index set, which is all that getDataKey reads here.
        ReportDataSetTable table = new ReportDataSetTable();
        table.setNameIndex(nameIndex);
        return table;
    }

    /** A table of four sales: ann 10 and 5, bob 20, cid 7. */
    private static String sales() {
        String name = unique("j5sales");
        DBUtil.update("create table " + name + " (id int, name varchar(50), amount decimal(10,2), creator int)");
        DBUtil.update("insert into " + name + " values (1,'ann',10,1),(2,'bob',20,2),(3,'ann',5,1),(4,'cid',7,1)");
        return name;
    }

    /** A data set of the local pool over the one table. */
    private static String dataSet(String name, String table) throws Exception {
        // newDataSet on the local pool answers with the new id under datasetId.
        String id = ((JSONObject) data("dataset/newDataSet", "name", name, "template", "DataBase",
                "templateid", GCONST.SYS_LOCAL_POOLNAME, "groupId", "default")).getString("datasetId");
        String tables = "[{tableName:'" + table + "',name:'" + table + "',nameIndex:'1',refTable:'0',relatedFields:[]}]";
        // Parsing and reprinting turns the relaxed single-quoted text into plain JSON before it is
        // encoded.
        data("dataset/saveDataSet", "dataSetId", id, "name", name, "tables", base64(JSONArray.parseArray(tables).toJSONString()));
        return id;
    }

    private static String base64(String text) {
        // Encodes the text's UTF-8 bytes as standard base64, the form in which tables and column
        // settings are sent.
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The names of the fields that dataSetFields shows, in its order. */
    private static String shown(String id) throws Exception {
        // getBooleanValue reads a missing show as false, so such fields are skipped.
        return ((JSONArray) data("dataset/dataSetFields", "dataSetId", id)).stream().map(f -> (JSONObject) f)
                .filter(f -> f.getBooleanValue("show")).map(f -> f.getString("name")).collect(Collectors.joining(","));
    }

    private static String keys(JSONArray columns) {
        // Joins each column's dataIndex in order.
        return columns.stream().map(c -> ((JSONObject) c).getString("dataIndex")).collect(Collectors.joining(","));
    }

    /** The rows of a paged list, read from the host's table stand-in. */
    private static JSONArray rows(JSONObject list) throws Exception {
        // The first page, of up to 100 rows, for the list's session key.
        String path = "/host/table/datas?current=1&pageSize=100&dataKey=" + list.getString("sessionkey");
        // The body is parsed as UTF-8 JSON, and only its datas array is returned.
        return JSONObject.parseObject(new String(post("1", path), StandardCharsets.UTF_8)).getJSONArray("datas");
    }
}
