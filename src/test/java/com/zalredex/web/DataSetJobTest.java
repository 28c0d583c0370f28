/*
 * Drives the data set endpoints end to end over tables the tests create themselves: a data set is
 * made with newDataSet, its tables and joins are sent to saveDataSet as base64 JSON, and the
 * result is read back through dataSetInfo, the listings, the log list and the delete checks. Rows
 * inserted straight into the sheet, board, field assignment and temp table tables stand in for
 * other users of a data set, so the delete checks can be tested without building those objects.
 * The helpers at the end create the real tables, build the base64 tables parameter and read paged
 * list rows.
 */
package com.zalredex.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.api.wbi.bus.impl.HostSettings;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.consts.GCONST;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/** Create, save, read and delete data sets; the join rules and the delete checks. */
class DataSetJobTest extends WebTestBase {

    /**
     * Connection template id of the local pool, passed as templateid for every DataBase data set
     * here.
     */
    private static final String LOCAL = GCONST.SYS_LOCAL_POOLNAME;

    @Test
    void aDataSetOverTwoJoinedTablesIsSavedReadListedLoggedAndDeleted() throws Exception {
        String cust = customers();
        String ord = orders();
        String group = (String) data("dataset/newDataSetGroup", "name", unique("g"));
        String name = unique("ds");
        String id = newDataSet(name, "DataBase", LOCAL, group);
        // The second table refers to the first through refTable '1', the first table's nameIndex,
        // and joins it LEFT on the pair id = custid.
        data("dataset/saveDataSet", "dataSetId", id, "name", name, "tables", tables(
                "{tableName:'" + cust + "',name:'t1',nameIndex:'1',refTable:'',relatedFields:[]}",
                "{tableName:'" + ord + "',name:'t2',nameIndex:'2',joinType:'LEFT',refTable:'1',relatedFields:[['id','custid']]}"));

        JSONObject info = (JSONObject) data("dataset/dataSetInfo", "dataSetId", id);
        JSONArray tables = info.getJSONArray("tables");
        assertEquals(cust, tables.getJSONObject(0).getString("tableName"));
        assertEquals(ord, tables.getJSONObject(1).getString("tableName"));
        assertEquals("LEFT", tables.getJSONObject(1).getString("joinTypeStr"));
        assertEquals("1", tables.getJSONObject(1).getString("refTable"));
        assertEquals("[[\"id\",\"custid\"]]", tables.getJSONObject(1).getJSONArray("relatedFields").toJSONString());
        // Five fields follow from the two tables: id and cname of the customers plus id, custid
        // and amount of the orders.
        assertEquals(5, info.getJSONArray("showFields").size());
        assertEquals(name, ((JSONArray) data("dataset/dataSetList", "groupId", group)).getJSONObject(0).getString("name"));

        // The log list is read through rows, which fetches the page by the list's sessionkey; the
        // two entries are the create and the save of this data set.
        JSONArray logs = rows((JSONObject) data("dataset/getLogList", "targetid", id, "createDateType", "1"));
        assertEquals(2, logs.size());
        assertTrue(logs.toJSONString().contains("\"operate\":\"newDataSet\"") && logs.toJSONString().contains("\"operate\":\"saveDataSet\""));

        data("dataset/delete", "keys", id);
        // After the delete the id must be gone from the group listing and the group's own data set
        // list must be empty.
        assertFalse(((JSONArray) data("dataset/dataSetGroupWithDsList")).toJSONString().contains(id));
        assertEquals(0, ((JSONArray) data("dataset/dataSetList", "groupId", group)).size());
    }

    @Test
    void aNameMustBeGivenAndNotTakenByAnUndeletedDataSet() throws Exception {
        String taken = unique("taken");
        String takenId = newDataSet(taken, "DataBase", LOCAL, "default");
        // call is used where the request is meant to be refused and its message read; the two
        // messages are the empty-name and the duplicate-name errors.
        assertEquals("名称不能为空", call("dataset/newDataSet", "name", "", "template", "DataBase", "templateid", LOCAL).getString("message"));
        assertEquals("名称不能重复", call("dataset/newDataSet", "name", taken, "template", "DataBase", "templateid", LOCAL).getString("message"));

        String other = unique("other");
        String otherId = newDataSet(other, "DataBase", LOCAL, "default");
        // Saving another data set under the taken name is refused too, while saving it under its
        // own name passes, so the duplicate check leaves out the data set being saved.
        assertEquals("名称不能重复", call("dataset/saveDataSet", "dataSetId", otherId, "name", taken, "tables", tables()).getString("message"));
        data("dataset/saveDataSet", "dataSetId", otherId, "name", other, "tables", tables());

        // Once the first data set is deleted its name can be used again, so the duplicate check
        // counts only undeleted data sets.
        data("dataset/delete", "keys", takenId);
        newDataSet(taken, "DataBase", LOCAL, "default");
    }

    @Test
    void onlyPairsJoinATableAndASaveReplacesTheTablesAndTheirJoins() throws Exception {
        String cust = customers();
        String ord = orders();
        String name = unique("ds");
        String id = newDataSet(name, "DataBase", LOCAL, "default");
        data("dataset/saveDataSet", "dataSetId", id, "name", name, "tables", tables(
                "{tableName:'" + cust + "',name:'t1',nameIndex:'1',refTable:'',relatedFields:[]}",
                "{tableName:'" + ord + "',name:'t2',nameIndex:'2',joinType:'INNER',refTable:'1',relatedFields:[['id','custid'],['amount']]}"));
        JSONArray tables = ((JSONObject) data("dataset/dataSetInfo", "dataSetId", id)).getJSONArray("tables");
        // The first table's empty refTable is read back as "0".
        assertEquals("0", tables.getJSONObject(0).getString("refTable"));
        assertEquals("[[\"id\",\"custid\"]]", tables.getJSONObject(1).getJSONArray("relatedFields").toJSONString());
        // The joined table's uuid is kept to prove that its field rows go away when a later save
        // drops the table.
        String joined = tables.getJSONObject(1).getString("uuid");

        // A save replaces the whole table list: only the orders table is sent, now as the first
        // table.
        data("dataset/saveDataSet", "dataSetId", id, "name", name, "tables", tables(
                "{tableName:'" + ord + "',name:'t1',nameIndex:'1',refTable:'',relatedFields:[]}"));
        tables = ((JSONObject) data("dataset/dataSetInfo", "dataSetId", id)).getJSONArray("tables");
        assertEquals(1, tables.size());
        assertEquals(ord, tables.getJSONObject(0).getString("tableName"));
        // No field row may still point at the dropped table, so the save also clears the old
        // table's fields.
        assertEquals(0, (int) DBUtil.queryForObject("select count(1) from edc_reportDsField where tableId = ?", Integer.class, joined));
    }

    @Test
    void aTempTableCanBeDeletedOnlyWhenNoDataSetTableUsesIt() throws Exception {
        String cust = customers();
        String name = unique("ds");
        String id = newDataSet(name, "DataBase", LOCAL, "default");
        String temp = unique("temp");
        // The temp table's SQL, in parentheses, is what the data set table carries as its
        // tableName, next to the tempTableId that links it to the temp table row.
        String sql = "(select id from " + cust + ")";
        DBUtil.update("insert into edc_reportDsTempTable (uuid, dataSetId, name, sqltext) values (?,?,?,?)", temp, id, "tmp", sql);
        data("dataset/saveDataSet", "dataSetId", id, "name", name, "tables", tables(
                "{tableName:'" + sql + "',tempTableId:'" + temp + "',name:'tmp',nameIndex:'1',refTable:'',relatedFields:[]}"));
        // deleteCheck answers flag false while a data set table still refers to the temp table.
        assertFalse(((JSONObject) data("dataset/deleteCheck", "uuid", temp)).getBooleanValue("flag"));

        data("dataset/saveDataSet", "dataSetId", id, "name", name, "tables", tables(
                "{tableName:'" + cust + "',name:'t1',nameIndex:'1',refTable:'',relatedFields:[]}"));
        // Once a save has replaced that table with a plain one, the check passes and doDelete
        // removes the temp table row.
        assertTrue(((JSONObject) data("dataset/deleteCheck", "uuid", temp)).getBooleanValue("flag"));
        data("dataset/doDelete", "uuid", temp);
        assertEquals(0, (int) DBUtil.queryForObject("select count(1) from edc_reportDsTempTable where uuid = ?", Integer.class, temp));
    }

    @Test
    void aDataSetThatASheetABoardOrAFieldParameterUsesFailsTheDeleteCheck() throws Exception {
        String free = newDataSet(unique("free"), "DataBase", LOCAL, "default");
        // Three kinds of use: a sheet link, a board widget whose datamodel is the data set, and a
        // page field assignment; each statement takes the used data set's id as its one parameter.
        String[] uses = {
                "insert into edc_reportsheetds (uuid, sheetId, dataSetId) values ('" + unique("u") + "','" + unique("sheet") + "',?)",
                "insert into edc_board_widget (id, datamodel) values ('" + unique("w") + "',?)",
                "insert into edc_page_fieldassign (dsid) values (?)"};
        for (String use : uses) {
            String usedName = unique("used");
            String used = newDataSet(usedName, "DataBase", LOCAL, "default");
            DBUtil.update(use, used);
            // The keys hold an unused and a used data set; the check fails as a whole and its
            // message names the used one in square brackets, while the unused one alone passes at
            // the end.
            JSONObject check = (JSONObject) data("deleteCheck", "type", "dataSet", "keys", free + "," + used);
            assertFalse(check.getBooleanValue("flag"));
            assertTrue(check.getString("msg").contains("[" + usedName + "]"));
        }
        assertTrue(((JSONObject) data("deleteCheck", "type", "dataSet", "keys", free)).getBooleanValue("flag"));
    }

    @Test
    void aDataSetOnAFormAModeOrAnExternalSourceStartsWithItsTables() throws Exception {
        String form = unique("j4form");
        DBUtil.update("create table " + form + " (id int, amt decimal(10,2))");
        // Negative id from the clock, e.g. a nanoTime ending in 123456789 gives -123456789; the
        // remainder is below one billion, so the value fits in an int.
        int formId = -(int) (System.nanoTime() % 1000000000);
        // The workflow_bill row ties the form id to the new table, and the modeinfo row gives a
        // mode with the same id over that form, so both templates can take formId as their
        // templateid.
        DBUtil.update("insert into workflow_bill (id, tablename, namelabel) values (?,?,0)", formId, form);
        DBUtil.update("insert into modeinfo (id, modename, formid, isdelete) values (?,?,?,0)", formId, unique("mode"), formId);
        for (String template : new String[] {"CubeForm", "CubeMode"}) {
            String id = newDataSet(unique("ds"), template, "" + formId, "default");
            JSONObject table = ((JSONObject) data("dataset/dataSetInfo", "dataSetId", id)).getJSONArray("tables").getJSONObject(0);
            assertEquals(form, table.getString("tableName"));
            // A form or mode data set is created already holding its form's table, with the join
            // type INNER.
            assertEquals("INNER", table.getString("joinTypeStr"));
        }

        String point = unique("ext");
        // The external source points at the same database through the HostSettings values, so the
        // table created above can be read through it.
        DBUtil.update("insert into datasourcesetting (pointid, datasourcename, type, host, port, dbname, username, password) values (?,?,'mysql',?,?,?,?,?)", point, point,
                HostSettings.get("db.host"), HostSettings.get("db.port"), HostSettings.get("db.name"), HostSettings.get("db.user"), HostSettings.get("db.password"));
        String name = unique("ds");
        String id = newDataSet(name, "DataBase", point, "default");
        data("dataset/saveDataSet", "dataSetId", id, "name", name, "tables", tables("{tableName:'" + form + "',name:'t1',nameIndex:'1',refTable:'',relatedFields:[]}"));
        JSONObject info = (JSONObject) data("dataset/dataSetInfo", "dataSetId", id);
        assertEquals(point, info.getString("connectTemplateName"));
        // The two fields are the form table's id and amt columns, read through the external
        // source.
        assertEquals(2, info.getJSONArray("tables").getJSONObject(0).getJSONArray("fields").size());

        String sheetName = unique("sheet");
        // newDefaultDataSet answers the new uuid; the data set is named after the sheet followed
        // by a hyphen, filed under the default group and bound to the local pool.
        String byDefault = (String) data("dataset/newDefaultDataSet", "sheetName", sheetName);
        info = (JSONObject) data("dataset/dataSetInfo", "dataSetId", byDefault);
        assertTrue(info.getString("name").startsWith(sheetName + "-"));
        assertEquals("default", info.getString("groupId"));
        assertEquals(LOCAL, info.getString("connectTemplateId"));
    }

    private static String newDataSet(String name, String template, String templateId, String groupId) throws Exception {
        // Creates a data set with the given template, template id and group and returns the
        // datasetId from the reply.
        return ((JSONObject) data("dataset/newDataSet", "name", name, "template", template, "templateid", templateId, "groupId", groupId)).getString("datasetId");
    }

    private static String customers() {
        String name = unique("j4cust");
        // A real table under a unique name, whose id column the orders' custid refers to in the
        // join tests.
        DBUtil.update("create table " + name + " (id int, cname varchar(50))");
        return name;
    }

    private static String orders() {
        String name = unique("j4ord");
        // A real orders table whose custid column joins the customers' id.
        DBUtil.update("create table " + name + " (id int, custid int, amount decimal(10,2))");
        return name;
    }

    /** The tables parameter: a JSON array of the given objects, in base64. */
    private static String tables(String... tables) {
        // Parsing and writing the array again turns the single-quoted JSON of the callers into
        // standard JSON before encoding; with no arguments the result is the encoding of [].
        String json = JSONArray.parseArray("[" + String.join(",", tables) + "]").toJSONString();
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    /** The rows of a paged list, read from the host's table stand-in. */
    private static JSONArray rows(JSONObject list) throws Exception {
        // Fetches page 1 with at most 100 rows of the list stored under the reply's sessionkey and
        // returns its datas array.
        String path = "/host/table/datas?current=1&pageSize=100&dataKey=" + list.getString("sessionkey");
        return JSONObject.parseObject(new String(post("1", path), StandardCharsets.UTF_8)).getJSONArray("datas");
    }
}
