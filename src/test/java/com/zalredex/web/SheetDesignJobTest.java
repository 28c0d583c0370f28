/*
 * Drives the custom sheet designer endpoints against the live database. Each test builds a
 * workbook as base64-encoded JSON and saves it through board/saveCustomSheet. It then reads the
 * result back through the web layer, or counts rows in edc_reportSheetField directly. The private
 * helpers work as a chain: sheet puts field cells on row 1, workbook keys the sheets by name and
 * encodes them, save answers the new id, and fields and listed read back a sheet's field cells and
 * a group's sheets.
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

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Sheet designs saved, read, listed, copied and deleted over the web layer. */
class SheetDesignJobTest extends WebTestBase {

    @Test
    void aSheetDesignIsSavedReadListedCopiedAndDeleted() throws Exception {
        // A fresh group holds every sheet of this test, so the counts of 3 and then 2 below see
        // only these sheets.
        String group = (String) data("dataset/newDataSetGroup", "name", unique("sheets"));
        String name = unique("design");
        String wb = workbook(sheet("Sheet1", 0, "name", "amount"));
        String sheet = save("name", name, "groupId", group, "workbook", wb);

        // The helper put "name" at row 1 col 0 and "amount" at row 1 col 1, and the stored pairs
        // come back as 1,0 and 1,1, so a stored x is the row and y the column.
        assertEquals("[1,0,name, 1,1,amount]", fields(sheet).toString());
        assertTrue(((JSONArray) data("board/sheetGroupList")).toJSONString().contains(group));
        assertEquals("Sheet1", ((JSONObject) data("board/getAllSheet", "sheetId", sheet)).getJSONArray("sheets").getJSONObject(0).getString("name"));
        data("board/savePreviewImage", "sheetId", sheet, "previewImage", "data:image/png;base64,AAAA");
        // The preview image is saved by its own call and then shows on the sheet's entry in the
        // group list.
        assertEquals("data:image/png;base64,AAAA", listed(group).getJSONObject(sheet).getString("previewImage"));

        data("board/saveAsCustom", "name", name + "_as", "groupId", group, "workbook", wb);
        // Saving with the existing sheetId renames the original to name_re rather than adding a
        // sheet, so after the copy the group holds exactly three: name_as, name_re and the copy.
        data("board/sheet", "sheetId", sheet, "name", name + "_re", "groupId", group, "workbook", wb);
        data("board/copySheet", "keys", sheet);
        JSONObject list = listed(group);
        assertEquals(3, list.size());
        String copy = null;
        // Any entry that is neither name_as nor the original is taken as the copy, and its name
        // must begin with the renamed name followed by a full-width opening parenthesis.
        for (String id : list.keySet()) {
            String listedName = list.getJSONObject(id).getString("name");
            if (listedName.equals(name + "_as")) {
                assertEquals(fields(sheet), fields(id));
            } else if (!id.equals(sheet)) {
                assertTrue(listedName.startsWith(name + "_re（"));
                copy = id;
            }
        }
        assertEquals(fields(sheet), fields(copy));

        data("board/deleteSheet", "keys", sheet);
        assertEquals(2, listed(group).size());
        assertFalse(listed(group).containsKey(sheet));
    }

    @Test
    void aNameMustBeGivenAndFreeAmongLiveSheets() throws Exception {
        // call answers the whole reply, so its message can be read; an empty name is refused
        // before anything is stored.
        assertEquals("名称不能为空", call("board/saveCustomSheet", "name", "").getString("message"));
        String taken = unique("taken");
        String first = save("name", taken);
        assertEquals("名称不能重复", call("board/saveCustomSheet", "name", taken).getString("message"));

        String other = save("name", unique("other"));
        // Renaming another sheet onto a taken name is refused, yet resaving the holder under its
        // own name passes, so the check skips the sheet being saved.
        assertEquals("名称不能重复", call("board/saveCustomSheet", "sheetId", other, "name", taken).getString("message"));
        save("sheetId", first, "name", taken);

        data("board/deleteSheet", "keys", first);
        // Once the holder is deleted its name is free again, and the new sheet gets a new id
        // rather than the deleted one.
        assertNotEquals(first, save("name", taken));
    }

    @Test
    void twoFieldsInOneCellLeaveOneStoredField() throws Exception {
        // Sheets A and B each carry one field at row 1 col 0, and both map to x=1, y=0, yet only
        // one stored row results.
        String sheet = save("name", unique("cell"), "workbook", workbook(sheet("A", 0, "a"), sheet("B", 0, "b")));
        assertEquals(1, fieldsAt(sheet));

        // Resaving the same workbook must not add a second row at that spot, and sheetInfo must
        // also list one field.
        save("sheetId", sheet, "name", unique("cell"), "workbook", workbook(sheet("A", 0, "a"), sheet("B", 0, "b")));
        assertEquals(1, fieldsAt(sheet));
        assertEquals(1, ((JSONObject) data("board/sheetInfo", "sheetId", sheet)).getJSONArray("fields").size());
    }

    @Test
    void twoParentsOverOneAncestorAreNoCycle() throws Exception {
        String ds = SheetFixture.dataSet("DataBase", SheetFixture.LOCAL, SheetFixture.table("a varchar(9), b varchar(9)", "x,y"));
        // Cells name parent cells by leftX/leftY and topX/topY. Cell (0,0) has parents (1,0) and
        // (0,1), both of those have parent (2,2), and (2,2) has parent (3,3). Two paths meet at
        // one ancestor without looping back.
        JSONObject sheet = SheetFixture.sheet("Sheet1", 0,
                0, 0, SheetFixture.field(ds, "b", "leftX", 1, "leftY", 0, "topX", 0, "topY", 1),
                0, 1, SheetFixture.field(ds, "b", "leftX", 2, "leftY", 2),
                1, 0, SheetFixture.field(ds, "a", "topX", 2, "topY", 2),
                2, 2, SheetFixture.field(ds, "a", "topX", 3, "topY", 3),
                3, 3, SheetFixture.field(ds, "a"));
        String workbook = Util.toBase64(new JSONObject().fluentPut("sheets", new JSONObject().fluentPut("Sheet1", sheet)).toJSONString());
        // Deleting first keeps the insert below from clashing with a row already present.
        DBUtil.update("delete from htmllabelinfo where indexid = 528436"); // the label of the cycle message
        DBUtil.update("insert into htmllabelinfo (indexid, languageid, labelname) values (528436,7,'cycle')");
        // The diamond must save with no errMsg in the reply.
        assertFalse(((JSONObject) data("board/saveCustomSheet", "name", unique("diamond"), "groupId", "default", "workbook", workbook)).containsKey("errMsg"));
    }

    private static int fieldsAt(String sheet) {
        // x=1, y=0 is where both helper sheets put their single field.
        return DBUtil.queryForObject("select count(1) from edc_reportSheetField where reportSheetId = ? and x = 1 and y = 0", Integer.class, sheet);
    }

    private static String save(String... form) throws Exception {
        // form is name, value pairs; the reply's "sheetid" is the saved sheet's id.
        return ((JSONObject) data("board/saveCustomSheet", form)).getString("sheetid");
    }

    /** Each stored field cell as "x,y,name", sorted. */
    private static List<String> fields(String sheet) throws Exception {
        JSONArray fields = ((JSONObject) data("board/sheetInfo", "sheetId", sheet)).getJSONArray("fields");
        // Sorting both sides lets two sheets compare equal whatever order sheetInfo lists their
        // fields in.
        return fields.stream().map(f -> (JSONObject) f).map(f -> f.getIntValue("x") + "," + f.getIntValue("y") + "," + f.getString("name"))
                .sorted().collect(Collectors.toList());
    }

    /** The group's listed sheets by id. */
    private static JSONObject listed(String group) throws Exception {
        JSONObject byId = new JSONObject();
        ((JSONArray) data("board/sheetList", "groupId", group)).forEach(s -> byId.put(((JSONObject) s).getString("uuid"), s));
        return byId;
    }

    /** A sheet whose row 1 holds one data set field cell per name, from column 0 on. */
    private static JSONObject sheet(String name, int index, String... fieldNames) {
        JSONObject row = new JSONObject();
        for (int col = 0; col < fieldNames.length; col++) {
            JSONObject cellType = new JSONObject();
            cellType.put("cellType", "Field");
            cellType.put("expandType", "Vertical");
            cellType.put("displayType", "Group");
            cellType.put("name", fieldNames[col]);
            // Every cell uses nameIndex "1" and the literal data set id "ds"; no data set of that
            // id is made here.
            cellType.put("nameIndex", "1");
            cellType.put("dataSetId", "ds");
            row.put(String.valueOf(col), new JSONObject().fluentPut("style", new JSONObject().fluentPut("cellType", cellType)));
        }
        // Cells always sit under row key "1", so index only orders the sheets and never moves a
        // cell.
        return new JSONObject().fluentPut("index", index).fluentPut("name", name)
                .fluentPut("data", new JSONObject().fluentPut("dataTable", new JSONObject().fluentPut("1", row)));
    }

    private static String workbook(JSONObject... sheets) {
        JSONObject all = new JSONObject();
        for (JSONObject sheet : sheets) {
            // Sheets are keyed by name, so two sheets of one name would leave only the later one.
            all.put(sheet.getString("name"), sheet);
        }
        return Util.toBase64(new JSONObject().fluentPut("sheets", all).toJSONString());
    }
}
