/*
 * Covers the recycle bin for sheets and data sets: deleted items are listed through a session key
 * and the host's table page, checked for name clashes before restore, restored, and removed for
 * good. Helpers make a sheet, make a data set over a new local table, and read the recycle list,
 * the live sheet list, a row's isdeleted flag and its row count straight from the database. Names
 * come from unique, so each search sees only the test's own items.
 */
package com.zalredex.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.bus.util.DBUtil;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Deleted sheets and data sets in the recycle bin, listed, restored after a clash check, deleted for good. */
class RecycleBinJobTest extends WebTestBase {

    private static String newSheet(String name) throws Exception {
        // Answers the new sheet's id from the sheetid key.
        return ((JSONObject) data("board/saveCustomSheet", "name", name)).getString("sheetid");
    }

    /** A data set over a table of the local database, saved as the data set designer does; answers its id. */
    private static String newDataSet(String name) throws Exception {
        String table = unique("rb_table");
        DBUtil.update("create table " + table + " (id int, title varchar(50))");
        String tables = "[{\"tableName\":\"" + table + "\",\"name\":\"t1\",\"nameIndex\":\"1\",\"relatedFields\":[]}]";
        // The table list is sent Base64-encoded as UTF-8; the id is read back by name among rows
        // not deleted, so a deleted set of the same name is not picked.
        data("dataset/saveDataSet", "name", name, "template", "DataBase", "templateid", "$ECOLOGY_SYS_LOCAL_POOLNAME",
                "tables", Base64.getEncoder().encodeToString(tables.getBytes(StandardCharsets.UTF_8)));
        return DBUtil.queryForObject("select uuid from edc_reportDataSet where name = ? and isdeleted = 0", String.class, name);
    }

    /** The names in the recycle list of that type whose name holds search, read as the host's table page reads them. */
    private static List<String> recycled(String type, String search) throws Exception {
        // recycleList answers only a session key, and the rows are paged from the host's table
        // endpoint, first page of ten.
        String key = ((JSONObject) data("recycleList", "type", type, "searchValue", search)).getString("sessionkey");
        JSONObject page = JSONObject.parseObject(new String(post("1", "/host/table/datas?dataKey=" + key + "&current=1&pageSize=10"), StandardCharsets.UTF_8));
        return page.getJSONArray("datas").stream().map(row -> ((JSONObject) row).getString("name")).collect(Collectors.toList());
    }

    private static List<String> liveSheets(String search) throws Exception {
        return ((JSONArray) data("board/sheetList", "groupId", "all", "searchValue", search)).stream()
                .map(row -> ((JSONObject) row).getString("name")).collect(Collectors.toList());
    }

    /**
     * isdeleted is 1 for a row in the bin and 0 for a live row, as the asserts below expect.
     */
    private static int isDeleted(String table, String uuid) {
        return DBUtil.queryForObject("select isdeleted from " + table + " where uuid = ?", Integer.class, uuid);
    }

    /**
     * Counts rows by uuid, so 0 shows a row was removed for good rather than flagged.
     */
    private static int count(String table, String uuid) {
        return DBUtil.queryForObject("select count(1) from " + table + " where uuid = ?", Integer.class, uuid);
    }

    @Test
    void aDeletedSheetIsListedRestoredAndDeletedForGood() throws Exception {
        String name = unique("rb_sheet");
        String sheetId = newSheet(name);
        String dataSetId = newDataSet(name + "_ds");
        data("dataset/saveDataSetToSheet", "sheetId", sheetId, "dataSetId", dataSetId);
        // Deleting the sheet also puts its linked data set in the bin, as the next listings show.
        data("board/deleteSheet", "keys", sheetId);

        assertEquals("[" + name + "]", recycled("sheetList", name).toString());
        assertEquals("[" + name + "_ds]", recycled("dataSet", name).toString());
        assertTrue(liveSheets(name).isEmpty());

        // An empty nameList asks for the check without renames; flag true means no clash.
        JSONObject check = (JSONObject) data("resetCheck", "type", "sheetList", "keys", sheetId, "nameList", "[]");
        assertTrue(check.getBooleanValue("flag"));
        data("resetDelete", "type", "sheetList", "keys", sheetId);
        assertEquals("[" + name + "]", liveSheets(name).toString());
        // Restoring the sheet brings its data set back as well.
        assertEquals(0, isDeleted("edc_reportDataSet", dataSetId));
        assertTrue(recycled("sheetList", name).isEmpty());

        data("board/deleteSheet", "keys", sheetId);
        // While the sheet sits in the bin, deleting its data set alone is refused, with the set's
        // name in the message.
        JSONObject use = (JSONObject) data("deleteCheck", "type", "dataSet", "keys", dataSetId);
        assertFalse(use.getBooleanValue("flag"));
        assertTrue(use.getString("msg").contains(name + "_ds"));
        assertTrue(((JSONObject) data("deleteCheck", "type", "sheetList", "keys", sheetId)).getBooleanValue("flag"));
        // Deleting the sheet for good takes its data set with it, so both rows are gone.
        data("deleteForever", "type", "sheetList", "keys", sheetId);
        assertTrue(recycled("sheetList", name).isEmpty());
        assertTrue(recycled("dataSet", name).isEmpty());
        assertTrue(liveSheets(name).isEmpty());
        assertEquals(0, count("edc_reportSheet", sheetId) + count("edc_reportDataSet", dataSetId));
    }

    @Test
    void restoreIsRefusedWhileANameClashesUntilItIsRenamed() throws Exception {
        String name = unique("rb_clash");
        String deleted = newSheet(name);
        data("board/deleteSheet", "keys", deleted);
        // A live sheet now holds the deleted sheet's name.
        newSheet(name);
        JSONObject clash = (JSONObject) data("resetCheck", "type", "sheetList", "keys", deleted, "nameList", "[]");
        assertFalse(clash.getBooleanValue("flag"));
        // The clash names the deleted sheet's uuid, so the caller can send a new name for it.
        assertEquals(deleted, clash.getJSONArray("nameList").getJSONObject(0).getString("uuid"));

        JSONObject renamed = (JSONObject) data("resetCheck", "type", "sheetList", "keys", deleted,
                "nameList", "[{\"uuid\":\"" + deleted + "\",\"name\":\"" + name + "_2\"}]");
        assertTrue(renamed.getBooleanValue("flag"));
        assertEquals("[" + name + "_2]", recycled("sheetList", name).toString());

        // two deleted data sets of one name clash when restored together, not one alone
        String dsName = unique("rb_clashds");
        String first = newDataSet(dsName);
        data("dataset/delete", "keys", first);
        String second = newDataSet(dsName);
        data("dataset/delete", "keys", second);
        // Neither set clashes with a live one, but the two clash with each other, and both are
        // reported.
        JSONObject both = (JSONObject) data("resetCheck", "type", "dataSet", "keys", first + "," + second, "nameList", "[]");
        assertFalse(both.getBooleanValue("flag"));
        assertEquals(2, both.getJSONArray("nameList").size());
        // Alone, the second set passes the check and is restored, while the first stays in the
        // bin.
        assertTrue(((JSONObject) data("resetCheck", "type", "dataSet", "keys", second, "nameList", "[]")).getBooleanValue("flag"));
        data("resetDelete", "type", "dataSet", "keys", second);
        assertEquals(0, isDeleted("edc_reportDataSet", second));
        assertEquals(1, isDeleted("edc_reportDataSet", first));
    }

    @Test
    void deleteForeverKeepsTheSheetsDataSetThatABoardStillUses() throws Exception {
        String name = unique("rb_used");
        String sheetId = newSheet(name);
        String dataSetId = newDataSet(name + "_ds");
        data("dataset/saveDataSetToSheet", "sheetId", sheetId, "dataSetId", dataSetId);
        // A board widget row naming the data set marks the set as in use.
        DBUtil.update("insert into edc_board_widget (id, datamodel) values (?,?)", unique("widget"), dataSetId);
        data("board/deleteSheet", "keys", sheetId);

        // The sheet row is removed for good, but the data set stays flagged in the bin because the
        // widget still uses it.
        data("deleteForever", "type", "sheetList", "keys", sheetId);
        assertEquals(0, count("edc_reportSheet", sheetId));
        assertEquals(1, isDeleted("edc_reportDataSet", dataSetId));
        assertEquals("[" + name + "_ds]", recycled("dataSet", name).toString());
    }
}
