/*
 * Builds data sources of its own, an API row in the mobilemode_api tables and an event row in the
 * esb_event tables, both querying a small orders table, then creates Interfaces and Esb data sets
 * over them and reads their rows through dataset/dataKey. Saved parameter values such as {area}
 * are filled from the request's form values, and an empty value falls back to the API's default
 * or, for the event, to all rows. Table lists and joins are saved through tables and esbTables,
 * and customers turns the returned rows into a list of one column for the assertions.
 */
package com.zalredex.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.bus.util.DBUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;

/** Data sets over a mobile-mode API (InterfaceConnect) and an ESB event (EsbConnect). */
class InterfaceEsbJobTest extends WebTestBase {

    @Test
    void interfaceAndEsbDataSetsAnswerTheRowsOfTheirCall() throws Exception {
        // Rows 1 to 3 are in the north (Ann, Bob, Cid) and row 4 in the south (Dan).
        String orders = ordersTable();
        String path = api(orders, null, "orders", "orders.id", "orders.customer");
        // The path starts with a slash, which substring(1) drops so that the search text matches
        // exactly this API.
        assertEquals(1, DataConnectListingsJobTest.list("interfaces", "searchText", path.substring(1)).getIntValue("count"));
        String ds = dataSet("Interfaces", path);
        // initInterface runs before the parameters are read; the parameter's defaultValue is the
        // north from the API's front parameter row.
        data("initInterface", "dataSetId", ds);
        JSONObject params = (JSONObject) data("dataset/interfaceParams", "dataSetId", ds);
        assertEquals("north", params.getJSONArray("params").getJSONObject(0).getString("defaultValue"));
        // The saved value {area} is filled from the request's area, so area south gives only Dan.
        data("dataset/saveInterfaceParams", "dataSetId", ds, "params", "[{\"front_path\":\"" + path + "\",\"name\":\"region\",\"paramValue\":\"{area}\"}]");
        // The table is the ARRAY result orders, and nameIndex 1 gives its columns the prefix
        // t1_orders.
        tables(ds, "{\"tableName\":\"orders\",\"nameIndex\":\"1\",\"refTable\":\"0\",\"name\":\"rows\",\"relatedFields\":[]}");
        assertEquals("[Dan]", customers(ds, "t1_orders.customer", "area", "south"));
        // {userid} is replaced with 1 for the caller of these tests.
        assertEquals("1", ((JSONObject) data("dataset/replaceInterfaceParams", "params", "{\"region\":\"{userid}\"}")).getString("region"));
        // A value that itself holds {area} is put in once and not expanded again; the preemptive
        // timeout turns a replacement that never ends into a failure instead of a hung run.
        assertEquals("north {area}", assertTimeoutPreemptively(Duration.ofSeconds(20), () -> (JSONObject) data("dataset/replaceInterfaceParams",
                "params", "{\"region\":\"{area}\"}", "area", "north {area}")).getString("region"));
        // With an empty saved value the API's default north applies, giving the three northern
        // customers.
        data("dataset/saveInterfaceParams", "dataSetId", ds, "params", "[{\"front_path\":\"" + path + "\",\"name\":\"region\",\"paramValue\":\"\"}]");
        assertEquals("[Ann, Bob, Cid]", customers(ds, "t1_orders.customer"));
        // The analysis lists customers down the sheet with the sum of id beside them; Bob is there
        // and Dan is not because the region falls back to north.
        String sheet = analysis(ds, "orders.customer", "orders.id");
        assertTrue(sheet.contains("\"value\":\"Bob\"") && !sheet.contains("Dan"), sheet);

        // The event listing finds the new event by its id.
        String event = esbEvent(orders);
        assertEquals(1, DataConnectListingsJobTest.list("esb", "searchText", event).getIntValue("count"));
        String esb = dataSet("Esb", event);
        // The event's first parameter is the request parameter region.
        assertEquals("region", ((JSONObject) data("dataset/getEsbParams", "dataSetId", esb)).getJSONArray("params").getJSONObject(0).getString("paramname"));
        String esbParams = "[{\"eventid\":\"" + event + "\",\"paramname\":\"region\",\"paramValue\":\"{area}\"}]";
        data("dataset/saveEsbParams", "dataSetId", esb, "params", esbParams);
        // callEsb answers the event's raw reply as a string; with area south it carries Dan.
        assertTrue(((String) data("dataset/callEsb", "dataSetId", esb, "params", esbParams, "area", "south")).contains("Dan"));
        esbTables(esb, "LEFT");
        // The child array main.data gets nameIndex 2, so its customer column is
        // t2_main.data.customer; area north gives the three northern rows.
        assertEquals("[Ann, Bob, Cid]", customers(esb, "t2_main.data.customer", "area", "north"));
        // a harmless mistake: calling the ESB of a data set that is not one answers nothing
        assertEquals("", data("dataset/callEsb", "dataSetId", ds, "params", esbParams));
    }

    @Test
    void repliesAreReadAsAnObjectOrAlongANestedPath() throws Exception {
        String orders = ordersTable();
        // The API reads its reply at result path orders; the plain "code" result is a STRING
        // because only names ending in orders become ARRAY.
        String object = dataSet("Interfaces", api(orders, "orders", "code", "orders", "orders.id", "orders.customer"));
        tables(object, "{\"tableName\":\"orders\",\"nameIndex\":\"1\",\"refTable\":\"0\",\"name\":\"rows\",\"relatedFields\":[]}");
        assertEquals("[Ann, Bob, Cid]", customers(object, "t1_orders.customer"));
        // the fields of the array that follows the plain "code" are its own
        assertTrue(((JSONObject) data("dataset/dataKey", "dataSetId", object)).getJSONArray("columns").toJSONString().contains("t1_orders.customer"));

        // A nested result path: data is a STRING node and data.orders the ARRAY, so the column
        // prefix becomes t1_data.orders.
        String nested = dataSet("Interfaces", api(orders, "data.orders", "data", "data.orders", "data.orders.id", "data.orders.customer"));
        tables(nested, "{\"tableName\":\"data.orders\",\"nameIndex\":\"1\",\"refTable\":\"0\",\"name\":\"rows\",\"relatedFields\":[]}");
        assertEquals("[Ann, Bob, Cid]", customers(nested, "t1_data.orders.customer"));
    }

    @Test
    void aColumnWithoutOrderTypeKeepsTheReplyOrder() throws Exception {
        String ds = dataSet("Interfaces", api(ordersTable(), null, "orders", "orders.id", "orders.customer"));
        String table = "{\"tableName\":\"orders\",\"nameIndex\":\"1\",\"refTable\":\"0\",\"name\":\"rows\",\"relatedFields\":[]}";
        // A column setting with only a displayType leaves the rows in the query's id order.
        data("dataset/saveDataSet", "dataSetId", ds, "name", name(ds), "tables", base64("[" + table + "]"),
                "columnSetting", base64("{\"t1_orders.id\":{\"displayType\":\"number\"}}"));
        assertEquals("[Ann, Bob, Cid]", customers(ds, "t1_orders.customer"));
        // With orderType desc on the id column the rows come back in reverse: Cid, Bob, Ann.
        data("dataset/saveDataSet", "dataSetId", ds, "name", name(ds), "tables", base64("[" + table + "]"),
                "columnSetting", base64("{\"t1_orders.id\":{\"orderType\":\"desc\"}}"));
        assertEquals("[Cid, Bob, Ann]", customers(ds, "t1_orders.customer"));
    }

    @Test
    void esbChildArraysJoinTheirParentLeftOrRight() throws Exception {
        String orders = ordersTable();
        // An extra east row with a null customer, used by the join cases below.
        DBUtil.update("insert into " + orders + " values (5,'east',null)");
        String event = esbEvent(orders);
        String esb = dataSet("Esb", event);
        // a parameter without a value goes empty, which this event answers with every row
        String noValue = "[{\"eventid\":\"" + event + "\",\"paramname\":\"region\"}]";
        // The reply carries Dan, so the empty region was sent and the event answered every row.
        assertTrue(((String) data("dataset/callEsb", "dataSetId", esb, "params", noValue)).contains("Dan"));
        data("dataset/saveEsbParams", "dataSetId", esb, "params", noValue);
        // RIGHT keeps every child row, so all five orders appear, the east row with a null
        // customer.
        esbTables(esb, "RIGHT");
        assertEquals("[Ann, Bob, Cid, Dan, null]", customers(esb, "t2_main.data.customer"));

        data("dataset/saveEsbParams", "dataSetId", esb, "params", "[{\"eventid\":\"" + event + "\",\"paramname\":\"region\",\"paramValue\":\"{area}\"}]");
        // With {area} saved, north gives three rows, and west, which has no orders, leaves no
        // child rows and so no rows under RIGHT.
        assertEquals("[Ann, Bob, Cid]", customers(esb, "t2_main.data.customer", "area", "north"));
        assertEquals("[]", customers(esb, "t2_main.data.customer", "area", "west"));
        esbTables(esb, "LEFT");
        // LEFT keeps the root object alone when west has no children: one row whose child customer
        // is null.
        JSONArray alone = ((JSONObject) data("dataset/dataKey", "dataSetId", esb, "area", "west")).getJSONArray("datas");
        assertEquals(1, alone.size());
        assertNull(alone.getJSONObject(0).get("t2_main.data.customer"));
        // INNER drops the root that has no children, so west again gives no rows.
        esbTables(esb, "INNER");
        assertEquals("[]", customers(esb, "t2_main.data.customer", "area", "west"));

        // a child without a customer is carried on, and a table joined on that customer matches nothing
        tables(esb, ESB_ROOT, "{\"tableName\":\"main.data\",\"nameIndex\":\"2\",\"refTable\":\"1\",\"name\":\"data\",\"joinTypeStr\":\"LEFT\",\"relatedFields\":[[\"main.tempUuid\",\"main.data.parentUuid\"]]}",
                "{\"tableName\":\"main.data\",\"nameIndex\":\"3\",\"refTable\":\"2\",\"name\":\"again\",\"joinTypeStr\":\"LEFT\",\"relatedFields\":[[\"main.data.customer\",\"main.data.customer\"]]}");
        // Area east gives only the row with the null customer; the third table joined on that null
        // customer matches nothing, so its column is null in the single row.
        assertEquals("[null]", customers(esb, "t3_main.data.customer", "area", "east"));
        // a full outer join keeps the rows of both sides that match nothing
        tables(esb, ESB_ROOT, "{\"tableName\":\"main.data\",\"nameIndex\":\"2\",\"refTable\":\"1\",\"name\":\"data\",\"joinTypeStr\":\"OUTER\",\"relatedFields\":[[\"main.tempUuid\",\"main.data.customer\"]]}");
        // OUTER on tempUuid = customer matches nothing: the root comes first with a null child
        // column, followed by the three northern children.
        assertEquals("[null, Ann, Bob, Cid]", customers(esb, "t2_main.data.customer", "area", "north"));
    }

    /** A table of the test's own: three orders in the north, one in the south. */
    private static String ordersTable() {
        // The table name is unique, so each test has its own rows.
        String table = unique("j6_orders");
        DBUtil.update("create table " + table + " (id int, region varchar(20), customer varchar(50))");
        DBUtil.update("insert into " + table + " values (1,'north','Ann'),(2,'north','Bob'),(3,'north','Cid'),(4,'south','Dan')");
        return table;
    }

    /** A mobile-mode API over the table with parameter region (default north); the result names end with an ARRAY node. */
    private static String api(String table, String resultPath, String... resultNames) {
        // The id from DataConnectListingsJobTest serves as both the API id and the id of its one
        // front parameter.
        int id = DataConnectListingsJobTest.uniqueId();
        String path = "/" + unique("j6api");
        // The path serves as the name, the front path and the server path; the query takes
        // :region, and resultPath may be null to read the reply at its top.
        DBUtil.update("insert into mobilemode_api (id, name, type, front_path, front_request_method, server_addr, server_path, is_enabled, create_time, sqltext, result_path)"
                + " values (?,?,'INTERNAL',?,'POST','ECOLOGY',?,1,'2024-01-01',?,?)", id, path, path, path,
                "select id, customer from " + table + " where region = :region order by id", resultPath);
        DBUtil.update("insert into mobilemode_api_front_param (id, api_id, name, required, default_value, show_order) values (?,?,'region',0,'north',1)", id, id);
        for (int i = 0; i < resultNames.length; i++) {
            // Names ending in orders become ARRAY: "data.orders" is ARRAY, while "orders.id" and
            // "code" are STRING.
            String type = resultNames[i].endsWith("orders") ? "ARRAY" : "STRING";
            DBUtil.update("insert into mobilemode_api_result_define (api_id, name, remark, type, show_order) values (?,?,?,?,?)",
                    id, resultNames[i], resultNames[i], type, i);
        }
        return path;
    }

    /** An ESB event over the table, answering {"data":[rows]} of the request parameter region (all rows when it is empty). */
    private static String esbEvent(String table) {
        String event = unique("j6event");
        // The query returns the region's rows, or all rows when :region is empty.
        DBUtil.update("insert into esb_event (eventid, eventname, eventstatus, createtime, sqltext) values (?,?,1,'2024-01-01',?)",
                event, event, "select id, customer from " + table + " where region = :region or :region = '' order by id");
        // region is the request parameter; data is the response array at level 1, with id and
        // customer under it at level 2 as data.id and data.customer.
        DBUtil.update("insert into esb_event_params (eventid, paramname, paramkey, arrs, levels, transmittype) values "
                + "(?,'region','region',0,1,'request'),(?,'data','data',1,1,'response'),(?,'id','data.id',0,2,'response'),"
                + "(?,'customer','data.customer',0,2,'response')", event, event, event, event);
        return event;
    }

    private static String dataSet(String template, String templateId) throws IOException {
        // Creates a data set of the given template over the given source id in the default group
        // and returns its datasetId.
        return ((JSONObject) data("dataset/newDataSet", "name", unique("j6ds"), "template", template, "templateid", templateId, "groupId", "default")).getString("datasetId");
    }

    private static String name(String dataSetId) {
        // Reads the data set's current name from edc_reportDataSet, so the saves below keep that
        // name.
        return DBUtil.queryForObject("select name from edc_reportDataSet where uuid = ?", String.class, dataSetId);
    }

    private static void tables(String dataSetId, String... tables) throws IOException {
        // Saves the data set under its current name with exactly the given tables, replacing its
        // table list.
        data("dataset/saveDataSet", "dataSetId", dataSetId, "name", name(dataSetId), "tables", base64("[" + String.join(",", tables) + "]"));
    }

    /**
     * The root object of the ESB reply as table main with nameIndex 1 and no reference.
     */
    private static final String ESB_ROOT = "{\"tableName\":\"main\",\"nameIndex\":\"1\",\"refTable\":\"0\",\"name\":\"rows\",\"relatedFields\":[]}";

    /** The root main and its child array main.data, joined on the uuids that EsbConnect gives each object. */
    private static void esbTables(String dataSetId, String joinType) throws IOException {
        // The child table refers to the root through refTable 1, so its columns carry the prefix
        // t2_main.data.
        tables(dataSetId, ESB_ROOT,
                "{\"tableName\":\"main.data\",\"nameIndex\":\"2\",\"refTable\":\"1\",\"name\":\"data\",\"joinTypeStr\":\"" + joinType
                        + "\",\"relatedFields\":[[\"main.tempUuid\",\"main.data.parentUuid\"]]}");
    }

    /**
     * Puts dataSetId and its value before the caller's name-value pairs, asks dataKey for the
     * rows, and lists the key column of each row; List.toString gives e.g. "[Ann, Bob]" and prints
     * "null" for a missing value.
     */
    private static String customers(String dataSetId, String key, String... form) throws IOException {
        String[] all = new String[form.length + 2];
        all[0] = "dataSetId";
        all[1] = dataSetId;
        System.arraycopy(form, 0, all, 2, form.length);
        List<String> names = new ArrayList<>();
        ((JSONObject) data("dataset/dataKey", all)).getJSONArray("datas").forEach(row -> names.add(((JSONObject) row).getString(key)));
        return names.toString();
    }

    /** A quick analysis of one field listed down with the sum of another beside it: the sheet's JSON. */
    private static String analysis(String dataSetId, String down, String summed) throws IOException {
        // x lists the field down the sheet; z sums the second field, and yFields is sent empty.
        String x = "[{\"dataSetId\":\"" + dataSetId + "\",\"name\":\"" + down + "\",\"nameIndex\":\"1\"}]";
        String z = "[{\"dataSetId\":\"" + dataSetId + "\",\"name\":\"" + summed + "\",\"nameIndex\":\"1\",\"fieldProps\":{\"displayType\":\"Count\",\"countType\":\"sum\",\"style\":{}}}]";
        JSONObject result = (JSONObject) data("board/analysis", "newId", unique("j6sheet"), "xFields", x, "yFields", "[]", "zFields", z);
        // The sheet JSON comes gzipped inside a string; ISO_8859_1 maps each char back to one byte
        // so the gzip stream reads correctly, and the unzipped bytes are read as UTF-8.
        String zipped = (String) data("board/getJsonStr", "uuid", result.getJSONArray("json").getString(0));
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped.getBytes(StandardCharsets.ISO_8859_1)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies the unzipped stream one byte at a time until read returns -1.
        for (int b; (b = in.read()) >= 0; ) {
            out.write(b);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String base64(String text) {
        // Encodes the text's UTF-8 bytes as it stands; unlike the tables helper of DataSetJobTest
        // it does not parse the JSON first.
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
