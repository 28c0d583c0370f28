/*
 * Exports custom sheets to a zip through board/exportSheet, then imports the zip through a
 * multipart upload to board/uploadReport. The upload's appGroups parameter names the group the
 * imported sheets land in. Each test then checks the imported rows directly in the database and
 * through the import/export log lists. The helpers build the inputs: table makes a two-row table,
 * dataSet a DataBase data set over it, and sheet a two-field sheet linked to that data set. For
 * the calls, upload writes the multipart body by hand, uploaded requires api_status to be true,
 * and rows follows a list's sessionkey to its first page of rows. Each test finds its import by
 * the group name it chose.
 */
package com.zalredex.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/** Sheets exported to a zip, imported into a group, and the import/export log, over the web layer. */
class SheetImpExpJobTest extends WebTestBase {

    @Test
    void sheetsAreExportedImportedIntoAGroupAndLogged() throws Exception {
        String table = table();
        // Each sheet gets its own data set, though both data sets read the same table.
        String first = sheet(unique("exp"), dataSet(table)), second = sheet(unique("exp"), dataSet(table));
        // The reply body is the zip itself; keys holds the sheet ids joined by commas.
        byte[] zip = post("1", "/api/edc/report/board/exportSheet", "keys", first + "," + second);
        String group = unique("into");
        String fileName = unique("sheets") + ".zip";
        assertEquals("true", ((JSONObject) uploaded("board/uploadReport?appGroups=" + group, fileName, zip)).getString("status"));

        // The import makes the group named in appGroups; its uuid is looked up by that name.
        String groupId = DBUtil.queryForObject("select uuid from edc_reportDsGroup where name = ?", String.class, group);
        // Ordering by name lets index 0 pair with first and index 1 with second in the loop below.
        List<String> imported = DBUtil.queryForList("select uuid from edc_reportSheet where groupId = ? order by name", String.class, groupId);
        assertEquals(2, imported.size());
        for (int i = 0; i < 2; i++) {
            String original = i == 0 ? first : second, copy = imported.get(i);
            // A copy has the same cells as its original but a data set of its own, which still
            // reads the same table and sits in the target group.
            assertEquals(cells(original), cells(copy));
            String dataSet = dataSetOf(copy);
            assertNotEquals(dataSetOf(original), dataSet);
            assertEquals(table, DBUtil.queryForObject("select tableName from edc_reportDsTable where dataSetId = ?", String.class, dataSet));
            assertEquals(groupId, DBUtil.queryForObject("select groupId from edc_reportDataSet where uuid = ?", String.class, dataSet));
        }

        // Export log (type "0") looked up by the first sheet has one entry, and its appid also
        // names the second sheet, so one entry covers the whole export.
        JSONArray exports = rows(data("board/getImpExpLog", "type", "0", "appid", first));
        assertEquals(1, exports.size());
        assertTrue(exports.getJSONObject(0).getString("appid").contains(DBUtil.queryForObject("select name from edc_reportSheet where uuid = ?", String.class, second)));
        // The import log (type "1") is found through the second copy and records the uploaded file
        // name.
        JSONArray imports = rows(data("board/getImpExpLog", "type", "1", "appid", imported.get(1)));
        assertEquals(fileName, imports.getJSONObject(0).getString("filename"));
        String logId = DBUtil.queryForObject("select id from edc_impexp_report_log where filename = ?", String.class, fileName);
        JSONArray details = rows(data("board/getImpExpDetailLog", "logid", logId, "logtype", "0"));
        // Detail rows (logtype "0") of the import count one per sheet and one per data set, two of
        // each.
        assertEquals(2, details.stream().filter(d -> "edc_reportsheet".equals(((JSONObject) d).getString("tablename"))).count());
        assertEquals(2, details.stream().filter(d -> "edc_reportdataset".equals(((JSONObject) d).getString("tablename"))).count());

        // A non-zip upload into the same group is refused and adds no sheet, so the group still
        // holds two.
        assertFalse(upload("board/uploadReport?appGroups=" + group, "notes.txt", "not a zip".getBytes(StandardCharsets.UTF_8)).getBooleanValue("api_status"));
        assertEquals(2, DBUtil.queryForList("select uuid from edc_reportSheet where groupId = ?", String.class, groupId).size());
    }

    @Test
    void importedRowsPointAtTheNewDataSetAndTheTargetsTemplate() throws Exception {
        String modeCode = unique("mode");
        int modeId = freeModeId();
        // The mode gets the next free id and a unique code.
        DBUtil.update("insert into modeinfo (id, modename, formid, modecode, modetype, isdelete) values (?,?,?,?,?,?)", modeId, "m", 0, modeCode, 0, 0);
        String dataSet = Util.getUUID(), table = Util.getUUID(), parent = Util.getUUID();
        // A CubeMode data set is built by direct inserts, with its templateId set to the mode id.
        // It has one table, one field row, a filter group and a filter item whose value is also
        // the mode id, so the import has several places to rewrite.
        DBUtil.update("insert into edc_reportDataSet (uuid, name, template, templateId, groupId, creator, createTime, isdeleted) values (?,?,?,?,?,?,?,?)",
                dataSet, unique("mode"), "CubeMode", String.valueOf(modeId), "default", 1, "2020-01-01 00:00:00", 0);
        DBUtil.update("insert into edc_reportDsTable (uuid, dataSetId, tableName, joinType, name, nameIndex, shortIndex) values (?,?,?,?,?,?,?)", table, dataSet, "t", "INNER", "t1", 1, 1);
        DBUtil.update("insert into edc_reportDsField (field1, field2, tableId) values (?,?,?)", "a", "b", table);
        DBUtil.update("insert into edc_reportDsFilter (uuid, dataSetId, type, fieldName, value) values (?,?,?,?,?)", parent, dataSet, "group", "", "");
        DBUtil.update("insert into edc_reportDsFilter (uuid, dataSetId, parentId, type, fieldName, value) values (?,?,?,?,?,?)", Util.getUUID(), dataSet, parent, "item", "t1.formmodeid", String.valueOf(modeId));
        String unknownForm = Util.getUUID();
        // A CubeForm data set whose templateId is -7 is also linked to the sheet, and the failure
        // log below must name it.
        DBUtil.update("insert into edc_reportDataSet (uuid, name, template, templateId, groupId, creator, createTime, isdeleted) values (?,?,?,?,?,?,?,?)",
                unknownForm, unique("form"), "CubeForm", "-7", "default", 1, "2020-01-01 00:00:00", 0);
        String sheet = sheet(unique("remap"), dataSet);
        data("dataset/saveDataSetToSheet", "sheetId", sheet, "dataSetId", unknownForm);
        // The query item refers to the data set both in dataSetId and as the key of fieldOptions,
        // and both must be rewritten on import.
        data("board/saveQueryItem", "sheetId", sheet, "curQueryItem", "{\"uuid\":\"\",\"dataSetId\":\"" + dataSet + "\",\"name\":\"name\",\"nameIndex\":1,"
                + "\"browserType\":[],\"selectOptions\":[],\"fieldOptions\":{\"" + dataSet + "\":\"name\"},\"sqlOptions\":{}}");
        byte[] zip = post("1", "/api/edc/report/board/exportSheet", "keys", sheet);

        int movedId = freeModeId(); // the target system knows the same mode under another id
        // The mode moves to a new id after the export, so the zip still carries the old id.
        DBUtil.update("update modeinfo set id = ? where id = ?", movedId, modeId);
        String group = unique("remap");
        uploaded("board/uploadReport?appGroups=" + group, unique("remap") + ".zip", zip);
        String copy = DBUtil.queryForObject("select uuid from edc_reportSheet where groupId = (select uuid from edc_reportDsGroup where name = ?)", String.class, group);

        // The copy is linked to more than one data set, so only the CubeMode one is picked.
        String newSet = DBUtil.queryForObject("select uuid from edc_reportDataSet where template = 'CubeMode' and uuid in (select dataSetId from edc_reportSheetDs where sheetId = ?)", String.class, copy);
        assertNotEquals(dataSet, newSet);
        // The new data set's templateId, the field cell's data set and the query item's dataSetId
        // and fieldOptions key must all point at the moved mode or the new data set.
        assertEquals(String.valueOf(movedId), DBUtil.queryForObject("select templateId from edc_reportDataSet where uuid = ?", String.class, newSet));
        assertEquals(newSet, DBUtil.queryForObject("select dataSetId from edc_reportSheetField where reportSheetId = ? and cellType = 'Field'", String.class, copy));
        Map query = DBUtil.queryForObject("select dataSetId, fieldOptions from edc_reportQueryField where sheetId = ?", Map.class, copy);
        assertEquals(newSet, query.get("dataSetId"));
        assertEquals("{\"" + newSet + "\":\"name\"}", query.get("fieldOptions"));
        // The filter item's value follows the moved mode, and its parentId points at a filter
        // group of the new data set, not the old one.
        Map filter = DBUtil.queryForObject("select parentId, value from edc_reportDsFilter where dataSetId = ? and fieldName = 't1.formmodeid'", Map.class, newSet);
        assertEquals(String.valueOf(movedId), filter.get("value"));
        assertEquals(newSet, DBUtil.queryForObject("select dataSetId from edc_reportDsFilter where uuid = ?", String.class, filter.get("parentId")));
        String newTable = DBUtil.queryForObject("select uuid from edc_reportDsTable where dataSetId = ?", String.class, newSet);
        // The table's field row is copied under the new table id.
        assertEquals("a", DBUtil.queryForObject("select field1 from edc_reportDsField where tableId = ?", String.class, newTable));

        String logId = DBUtil.queryForObject("select id from edc_impexp_report_log where appid = ?", String.class, copy);
        // The failure details (logtype "1") hold exactly one entry, and it mentions CubeForm.
        JSONArray failed = rows(data("board/getImpExpDetailLog", "logid", logId, "logtype", "1"));
        assertEquals(1, failed.size());
        assertTrue(failed.getJSONObject(0).getString("message").contains("CubeForm"));
    }

    @Test
    void anImportKeepsTheExportedIdsWhereTheyAreFreeAndTakesNewOnesWhereTaken() throws Exception {
        String dataSet = dataSet(table());
        String sheet = sheet(unique("ids"), dataSet);
        byte[] zip = post("1", "/api/edc/report/board/exportSheet", "keys", sheet);

        String taken = unique("taken");
        uploaded("board/uploadReport?appGroups=" + taken, unique("taken") + ".zip", zip);
        String copy = DBUtil.queryForObject("select uuid from edc_reportSheet where groupId = (select uuid from edc_reportDsGroup where name = ?)", String.class, taken);
        // While the exported sheet and data set still exist, the import takes fresh ids for both.
        assertNotEquals(sheet, copy);
        assertNotEquals(dataSet, dataSetOf(copy));

        // Removing the original's rows from these four tables and its data set leaves the exported
        // ids free.
        for (String delete : new String[] {"delete from edc_reportSheet where uuid = ?", "delete from edc_reportSheetDs where sheetId = ?",
                "delete from edc_reportSheetField where reportSheetId = ?", "delete from edc_reportWorkbookProps where sheetId = ?"}) {
            DBUtil.update(delete, sheet);
        }
        DBUtil.update("delete from edc_reportDataSet where uuid = ?", dataSet);
        String free = unique("free");
        uploaded("board/uploadReport?appGroups=" + free, unique("free") + ".zip", zip);
        // The second import keeps the exported sheet and data set ids and stores the same cells as
        // the first copy.
        assertEquals(sheet, DBUtil.queryForObject("select uuid from edc_reportSheet where groupId = (select uuid from edc_reportDsGroup where name = ?)", String.class, free));
        assertEquals(dataSet, dataSetOf(sheet));
        assertEquals(cells(copy), cells(sheet));
    }

    @Test
    void anImportedSheetTakesItsOwnPlaceOnTheBoardAndLeavesTheOthersAlone() throws Exception {
        String dataSet = dataSet(table());
        String placed = sheet(unique("placed"), dataSet), other = sheet(unique("other"), dataSet);
        String board = (String) data("board/newBoard", "groupId", "default", "name", unique("board"));
        // The board holds placed at x 0, width 4, and other at x 4, width 5.
        data("board/saveLayouts", "boardId", board, "layouts", "{\"pc\":[{\"i\":\"" + placed + "\",\"w\":4,\"h\":3,\"x\":0,\"y\":0},"
                + "{\"i\":\"" + other + "\",\"w\":5,\"h\":2,\"x\":4,\"y\":0}]}");
        byte[] zip = post("1", "/api/edc/report/board/exportSheet", "keys", placed);
        String group = unique("board");
        uploaded("board/uploadReport?appGroups=" + group, unique("board") + ".zip", zip);
        String copy = DBUtil.queryForObject("select uuid from edc_reportSheet where groupId = (select uuid from edc_reportDsGroup where name = ?)", String.class, group);

        List<String> places = ((JSONObject) data("board/layouts", "boardId", board)).getJSONArray("pc").stream().map(l -> (JSONObject) l)
                .map(l -> l.getString("i") + "@" + l.getIntValue("x") + "," + l.getIntValue("w")).sorted().collect(Collectors.toList());
        // After the import the board lists the copy at placed's x and width, beside both untouched
        // entries; both sides are sorted, so list order doesn't matter.
        assertEquals(Arrays.asList(copy + "@0,4", other + "@4,5", placed + "@0,4").stream().sorted().collect(Collectors.toList()), places);
    }

    @Test
    void anUploadThatImportsNoSheetIsRefusedAndAFailedSheetIsStillLogged() throws Exception {
        // A zip whose entry declares operateType uploadLoader instead of uploadReport is refused.
        JSONObject notSheets = upload("board/uploadReport", unique("other") + ".zip", zip("a.json", "{\"operateType\":\"uploadLoader\"}"));
        assertFalse(notSheets.getBooleanValue("api_status"));

        String fileName = unique("broken") + ".zip";
        // An uploadReport entry whose edc_reportsheet value is "x" is refused too, yet it still
        // leaves a log row whose appid is "-1".
        JSONObject broken = upload("board/uploadReport", fileName, zip("a.json", "{\"operateType\":\"uploadReport\",\"edc_reportsheet\":\"x\"}"));
        assertFalse(broken.getBooleanValue("api_status"));
        assertEquals("-1", DBUtil.queryForObject("select appid from edc_impexp_report_log where filename = ?", String.class, fileName));
    }

    /** The data of a multipart upload (field "file") that must succeed. */
    static Object uploaded(String path, String fileName, byte[] content) throws IOException {
        JSONObject result = upload(path, fileName, content);
        // Throwing with the whole reply puts the server's answer in the test failure.
        if (!result.getBooleanValue("api_status")) {
            throw new AssertionError(path + " answered " + result);
        }
        return result.get("data");
    }

    /** POSTs the content as the file of a multipart form, field "file", as user 1. */
    static JSONObject upload(String path, String fileName, byte[] content) throws IOException {
        // The nanoTime suffix makes the boundary differ from call to call.
        String boundary = "----edc" + System.nanoTime();
        HttpURLConnection connection = open("1", "/api/edc/report/" + path);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = connection.getOutputStream()) {
            // One part, named "file", always sent as application/zip, even for a text file.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                    + "\"\r\nContent-Type: application/zip\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(content);
            // The boundary followed by "--" ends the body.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        return JSONObject.parseObject(new String(read(connection), StandardCharsets.UTF_8));
    }

    /** A zip of one entry. */
    static byte[] zip(String entry, String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the ZipOutputStream writes the archive's end before toByteArray; reading the
        // bytes inside the try would give an incomplete zip.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** The rows of a paged list, read from the host's table servlet. */
    static JSONArray rows(Object list) throws IOException {
        String key = ((JSONObject) list).getString("sessionkey");
        // Only page 1 with up to 100 rows is read, so a longer list would come back cut.
        return JSONObject.parseObject(new String(post("1", "/host/table/datas", "dataKey", key, "current", "1", "pageSize", "100"),
                StandardCharsets.UTF_8)).getJSONArray("datas");
    }

    /** A data table of the test's own, with two rows. */
    static String table() {
        String table = unique("src");
        DBUtil.update("create table " + table + " (id int, name varchar(50), amount int)");
        // Two rows: (1,'a',10) and (2,'b',20).
        DBUtil.update("insert into " + table + " values (1, 'a', 10), (2, 'b', 20)");
        return table;
    }

    /** A data set over the local table. */
    static String dataSet(String table) throws IOException {
        String name = unique("ds");
        // The table is aliased t1, with nameIndex "1" and an INNER join.
        String tables = "[{\"tableName\":\"" + table + "\",\"name\":\"t1\",\"nameIndex\":\"1\",\"shortIndex\":1,\"joinType\":\"INNER\",\"relatedFields\":[]}]";
        data("dataset/saveDataSet", "name", name, "template", "DataBase", "templateid", "", "groupId", "default", "tables", Util.toBase64(tables));
        return DBUtil.queryForObject("select uuid from edc_reportDataSet where name = ?", String.class, name);
    }

    /** A sheet with a title cell and a name and an amount cell of the data set, linked to it. */
    private static String sheet(String name, String dataSet) throws IOException {
        String field = "{\"style\":{\"cellType\":{\"cellType\":\"Field\",\"expandType\":\"Vertical\",\"displayType\":\"Group\",\"Thumbnail\":\"NoDisplay\","
                + "\"nameIndex\":\"1\",\"dataSetId\":\"" + dataSet + "\",\"name\":\"";
        // Row 0 holds the text "Name" at col 0, and row 1 holds field cells for name at col 0 and
        // amount at col 1.
        String workbook = "{\"sheets\":{\"Sheet1\":{\"name\":\"Sheet1\",\"index\":0,\"data\":{\"dataTable\":{\"0\":{\"0\":{\"value\":\"Name\",\"style\":{}}},"
                + "\"1\":{\"0\":" + field + "name\"}}},\"1\":" + field + "amount\"}}}}}},\"spans\":[]}}}";
        String sheet = ((JSONObject) data("board/saveCustomSheet", "name", name, "groupId", "default", "workbook", Util.toBase64(workbook))).getString("sheetid");
        // Linking the data set to the sheet is what gives dataSetOf a row to find.
        data("dataset/saveDataSetToSheet", "sheetId", sheet, "dataSetId", dataSet);
        return sheet;
    }

    /** Each stored cell as "x,y,cellType,name,text". */
    private static List<String> cells(String sheet) {
        // Rows are ordered by x, y and carry no ids, so an original and its copy compare equal
        // when their cells match.
        return DBUtil.queryForList("select x, y, cellType, name, cellText from edc_reportSheetField where reportSheetId = ? order by x, y", Map.class, sheet)
                .stream().map(m -> m.get("x") + "," + m.get("y") + "," + m.get("cellType") + "," + m.get("name") + "," + m.get("cellText"))
                .collect(Collectors.toList());
    }

    private static String dataSetOf(String sheet) {
        // queryForObject expects one row, so this suits sheets linked to a single data set.
        return DBUtil.queryForObject("select dataSetId from edc_reportSheetDs where sheetId = ?", String.class, sheet);
    }

    private static int freeModeId() {
        // One above the highest id, or 1 when modeinfo is empty.
        return DBUtil.queryForObject("select coalesce(max(id), 0) + 1 from modeinfo", Integer.class);
    }
}
