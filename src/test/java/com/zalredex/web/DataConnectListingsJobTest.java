/*
 * Checks the paged listings that a data set can be built on: apps, tasks, modes, forms, database
 * sources, files and interfaces. Rows are inserted straight into their tables and read back
 * through the web layer. Every row's name starts with one unique prefix, so searchText narrows
 * each listing to this test's rows while other rows stay in the tables. A listing takes two calls:
 * the data call returns a session key, and list then reads the first page for that key from the
 * host's table path. One test runs SimpleSplitSqlUtil's paging on its own; list, uniqueId and form
 * are package-visible so that other tests can reuse them.
 */
package com.zalredex.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.util.SimpleSplitSqlUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The paged listings of what a data set can be built on. */
class DataConnectListingsJobTest extends WebTestBase {

    @Test
    void eachSourceListsItsRowsNarrowedByName() throws Exception {
        String name = unique("J6List");
        int id = uniqueId();
        // Three apps: a live FORM app, an EXCEL app whose isdeleted is null, and a FORM app marked
        // deleted.
        DBUtil.update("insert into edc_app (id, uuid, name, displayType, isdeleted, createdate, createtime) values (?,?,?,'FORM',0,'2024-01-01','10:00'),(?,?,?,'EXCEL',null,'2024-01-02','10:00'),(?,?,?,'FORM',1,'2024-01-03','10:00')",
                id, name + "a1", name + " app one", id + 1, name + "a2", name + " app two", id + 2, name + "a3", name + " app gone");
        DBUtil.update("insert into edc_task (id, uuid, name, appid, isdelete, createdate, createtime) values (?,?,?,?,0,'2024-01-01','10:00'),(?,?,?,?,0,'2024-01-02','10:00')",
                id, name + "t1", name + " task one", id, id + 1, name + "t2", name + " task two", id);
        // Form ids are negative: -id is a plain form and -id - 1 a virtual one.
        form(-id, name + "_base", name + " base form", false);
        form(-id - 1, name + "_virt", name + " virtual form", true);
        // Two modes in dsporder 1 and 2, one with isdelete 0 and one with isdelete null.
        DBUtil.update("insert into modeinfo (id, modename, formid, modetype, isdelete, dsporder) values (?,?,?,1,0,1),(?,?,?,1,null,2)",
                id, name + " mode one", -id, id + 1, name + " mode two", -id - 1);
        DBUtil.update("insert into datasourcesetting (pointid, datasourcename, type, sortid, host) values (?,?,'oracle',5,'db.example')", name, name + " source");
        DBUtil.update("insert into edc_reportDsFiles (uuid, name, fileType, createDateTime) values (?,?,'xlsx','2024-01-01 10:00'),(?,?,'csv','2024-01-02 10:00')",
                name + "f1", name + " file one", name + "f2", name + " file two");

        // The deleted app is left out, a null isdeleted counts as live, and the newer app comes
        // first.
        assertEquals("[" + name + " app two, " + name + " app one]", names(list("getEdcApps", "searchText", name)));
        // The excel tab keeps only the EXCEL app.
        assertEquals("[" + name + " app two]", names(list("getEdcApps", "searchText", name, "selectedTabKey", "excel")));
        // The search text is lowercased yet still finds both tasks, newest first.
        assertEquals("[" + name + " task two, " + name + " task one]", names(list("edcTask", "searchText", name.toLowerCase())));
        // Modes follow dsporder, and the mode with a null isdelete is kept.
        assertEquals("[" + name + " mode one, " + name + " mode two]", names(list("cubeMode", "searchText", name)));
        assertEquals(2, list("cubeForm", "searchText", name).getIntValue("count"));
        // The virtual tab keeps only the virtual form, shown as its label with its table name in
        // brackets.
        assertEquals("[" + name + " virtual form(" + name + "_virt)]", names(list("cubeForm", "searchText", name, "selectedTabKey", "virtual")));
        // A source is shown as its name with its type in brackets.
        assertEquals("[" + name + " source(oracle)]", names(list("dataBase", "searchText", name)));
        assertEquals("[" + name + " file two]", names(list("files", "searchText", name, "selectedTabKey", "csv")));
        // This listing answers with an empty array, not with a paged result.
        assertEquals(new JSONArray(), data("reportMapperTable"));
        // a harmless mistake: a quote in the name filter finds nothing and breaks no SQL
        assertEquals(0, list("files", "searchText", name + "'x").getIntValue("count"));
    }

    @Test
    void aPageOfTheSplitSqlIsTheRowsOfThatPage() {
        String table = unique("j6_split");
        DBUtil.update("create table " + table + " (id int)");
        // Rows 1 to 5. The where clause below takes one parameter.
        DBUtil.update("insert into " + table + " values (1),(2),(3),(4),(5)");
        SimpleSplitSqlUtil util = new SimpleSplitSqlUtil().select("id").from(table).where("id > ?").orderBy("id").primaryKey("id");
        // The results show the arguments as extra condition, page, size and parameter: id > 0
        // keeps rows 1 to 5, and page 2 of size 2 holds rows 3 and 4.
        assertEquals("[3, 4]", ids(util.execute(null, 2, 2, 0)));
        // Page 3 of size 2 holds only the last row.
        assertEquals("[5]", ids(util.execute(null, 3, 2, 0)));
        // With page and size -1 there is no paging, so id > 1 gives rows 2 to 5.
        assertEquals("[2, 3, 4, 5]", ids(util.execute(null, -1, -1, 1)));
        // The extra condition joins the where clause: id > 0 and id >= 4 leaves rows 4 and 5.
        assertEquals("[4, 5]", ids(util.execute("id >= 4", 1, 10, 0)));
        // count applies the same conditions and gives 2.
        assertEquals(2, util.count("id >= 4", 0));
    }

    @Test
    void iconsAndNamesFollowTheKindOfSource() throws Exception {
        String name = unique("J6Icon");
        int id = uniqueId();
        form(-id, name + "_base", name + " base", false);
        form(-id - 1, name + "_virt", name + " virt", true);
        // The plain form -id gets two detail tables.
        DBUtil.update("insert into workflow_billdetailtable (id, billid, tablename, orderid) values (?,?,'dt1',1),(?,?,'dt2',2)", id, -id, id + 1, -id);
        JSONArray forms = list("cubeForm", "searchText", name).getJSONArray("datas");
        // The virtual form is listed first, and each kind of form has its own image.
        assertEquals("[<img src=\"/edc/imgs/virtualform.png\"></img>, <img src=\"/edc/imgs/basicform.png\"></img>]", column(forms, "imagetype"));
        // extra is the number of detail tables: empty for the virtual form, 2 for the plain one.
        assertEquals("[, 2]", column(forms, "extra"));

        DBUtil.update("insert into datasourcesetting (pointid, datasourcename, type, sortid, host) values (?,?,'Oracle 11g',5,'db.example')", name, name);
        // There is no search text, so every source is listed, the local pool among them.
        JSONArray sources = list("dataBase").getJSONArray("datas");
        List<String> ids = new ArrayList<>();
        sources.forEach(row -> ids.add(((JSONObject) row).getString("id")));
        JSONObject local = sources.getJSONObject(ids.indexOf("$ECOLOGY_SYS_LOCAL_POOLNAME"));
        JSONObject mine = sources.getJSONObject(ids.indexOf(name));
        // The local pool comes before the test's own source.
        assertTrue(ids.indexOf("$ECOLOGY_SYS_LOCAL_POOLNAME") < ids.indexOf(name));
        assertEquals("local(mysql)", local.getString("name"));
        assertEquals("<img src=\"/edc/imgs/mysql.png\"></img>", local.getString("imagetype"));
        // The description is the type, a bar and the host.
        assertEquals("Oracle 11g | db.example", mine.getString("description"));
        // A type that only begins with Oracle still gets the oracle image, with a width set.
        assertEquals("<img style=\"width:74px;height:auto;\" src=\"/edc/imgs/oracle.png\"></img>", mine.getString("imagetype"));

        DBUtil.update("insert into mobilemode_api (id, name, type, front_path, server_addr, server_path, is_enabled, create_time) values (?,?,'INTERNAL',?,'ECOLOGY','/in',1,'2024-01-01'),(?,?,'SOAP',?,'http://ws','/out',1,'2024-01-02')",
                id, name + " rest", "/" + name + "1", id + 1, name + " soap", "/" + name + "2");
        JSONArray apis = list("interfaces", "searchText", name).getJSONArray("datas");
        assertEquals("[<img src=\"/edc/imgs/webservices.png\"></img>, <img src=\"/edc/imgs/rest.png\" style=\"height:50px;\"></img>]", column(apis, "imagetype"));
        // An external api's description joins server_addr and server_path; the internal one shows
        // only its path.
        assertEquals("[http://ws/out, /in]", column(apis, "description"));
    }

    /** A paged listing, read as the host's table page reads it: {"datas": [...], "count": n}. */
    static JSONObject list(String path, String... form) throws IOException {
        // The data call answers with a session key for the listing.
        String key = ((JSONObject) data(path, form)).getString("sessionkey");
        // Reads the first page, of up to 1000 rows, for that key and parses the body as UTF-8
        // JSON.
        return JSONObject.parseObject(new String(read(open(null, "/host/table/datas?current=1&pageSize=1000&dataKey=" + key)), StandardCharsets.UTF_8));
    }

    static int uniqueId() {
        // nanoTime may be negative, and the modulo keeps the result within ±999,999,999, so id + 2
        // and the negatives that callers build still fit an int.
        return (int) (System.nanoTime() % 1_000_000_000);
    }

    /** A form (workflow_bill with a negative id) named by its label; a virtual one has its modeformextend row. */
    static void form(int id, String table, String label, boolean virtual) {
        // namelabel is -id, so a form of id -123 points at label 123.
        DBUtil.update("insert into workflow_bill (id, tablename, namelabel) values (?,?,?)", id, table, -id);
        // The label text is stored for language 7 under that index.
        DBUtil.update("insert into htmllabelinfo (indexid, languageid, labelname) values (?,7,?)", -id, label);
        if (virtual) {
            // isvirtualform 1 marks the form virtual, and the virtual tab and the form's image
            // follow that mark.
            DBUtil.update("insert into modeformextend (formid, isvirtualform, vdatasource) values (?,1,'')", id);
        }
    }

    private static String names(JSONObject list) {
        return column(list.getJSONArray("datas"), "name");
    }

    private static String column(JSONArray rows, String key) {
        // List.toString gives the "[a, b]" form that the assertions compare with; a missing key
        // prints as null.
        List<String> values = new ArrayList<>();
        rows.forEach(row -> values.add(((JSONObject) row).getString(key)));
        return values.toString();
    }

    private static String ids(List<Map> rows) {
        // Collects each row's id value in order and prints it the same way.
        List<Object> values = new ArrayList<>();
        rows.forEach(row -> values.add(row.get("id")));
        return values.toString();
    }
}
