package com.zalredex.web;

import static com.zalredex.web.SheetFixture.LOCAL;
import static com.zalredex.web.SheetFixture.dataSet;
import static com.zalredex.web.SheetFixture.field;
import static com.zalredex.web.SheetFixture.grid;
import static com.zalredex.web.SheetFixture.save;
import static com.zalredex.web.SheetFixture.sheet;
import static com.zalredex.web.SheetFixture.table;
import static com.zalredex.web.SheetFixture.workbook;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.util.ReportUtil;

import org.junit.jupiter.api.Test;

/** A sheet's analysed result frozen as a named snapshot, listed, and read back unchanged. */
class SnapshotJobTest extends WebTestBase {

    private static final String[] NO_CONDITIONS = {"quickSearch", "{}", "advanced", "{}", "topSearch", "{}", "conditionGroup", "{}"};

    /** A sheet of regions down with their summed amounts, and a text query field on the region. */
    private static String[] salesSheet() throws Exception {
        String table = table("region varchar(20), amount int", "North,10", "South,20", "North,30");
        String ds = dataSet("DataBase", LOCAL, table);
        String sheet = save(sheet("Sheet1", 0,
                0, 0, field(ds, "region", "expandType", "Vertical"),
                0, 1, field(ds, "amount", "displayType", "Count", "countType", "sum", "leftX", 0, "leftY", 0)));
        DBUtil.update("insert into edc_reportQueryField (uuid, sheetId, dataSetId, asNameIndex, nameIndex, name, text, displayType, filterType, fieldOptions, showOrder, browserType, selectOptions, sqlOptions) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                unique("qf"), sheet, ds, 1, 1, "region", "Region", "text", "default",
                "{\"" + ds + "\":[{\"dataSetField\":\"t1_region\",\"relation\":\"Equals\"}]}", 0, "[]", "[]", "{}");
        return new String[]{sheet, table};
    }

    private static String snapshot(String sheet, String... form) throws Exception {
        String[] all = new String[form.length + 2];
        all[0] = "sheetId";
        all[1] = sheet;
        System.arraycopy(form, 0, all, 2, form.length);
        data("board/createSnapshot", all);
        JSONArray list = (JSONArray) data("board/getSnapshotDatas", "sheetId", sheet);
        return list.getJSONObject(0).getString("uuid");
    }

    @Test
    void aSnapshotKeepsItsResultWhenTheDataChanges() throws Exception {
        String[] made = salesSheet();
        String sheet = made[0];
        String name = unique("snap");
        String[] form = {"snapshotName", name, "quickSearch", "{}", "advanced", "{}", "topSearch", "{}", "conditionGroup", "{}"};
        String snap = snapshot(sheet, form);
        assertEquals(name, ((JSONArray) data("board/getSnapshotDatas", "sheetId", sheet)).getJSONObject(0).getString("name"));

        DBUtil.update("insert into " + made[1] + " values (?,?)", "East", 5);
        JSONObject frozen = (JSONObject) data("board/analysis", "sheetId", sheet, "snapshotId", snap);
        assertEquals(name, frozen.getString("name"));
        assertEquals("[[North, 40], [South, 20]]", grid(workbook(frozen)).toString());
        assertEquals("[[North, 40], [South, 20], [East, 5]]", grid(workbook((JSONObject) data("board/analysis", "sheetId", sheet))).toString());

        data("board/saveSnapshotValue", "sheetId", sheet, "snapshotValues", "{\"searchfield001\":\"South\"}", "snapshotName", "daily-{lastname}");
        JSONObject values = (JSONObject) data("board/getSnapshotValue", "sheetId", sheet);
        assertEquals("daily-{lastname}", values.getString("snapshotName"));
        assertEquals("South", values.getJSONArray("topSearch").getJSONObject(0).getJSONArray("items").getJSONObject(0).getString("value"));

        JSONObject missing = (JSONObject) data("board/analysis", "sheetId", sheet, "snapshotId", unique("none"));
        assertEquals("snapshot is not exist", missing.getString("errMsg"));
    }

    @Test
    void theSchedulersJobTakesTheSavedValuesAndName() throws Exception {
        String sheet = salesSheet()[0];
        data("board/saveSnapshotValue", "sheetId", sheet, "snapshotValues", "{\"searchfield001\":\"South\"}", "snapshotName", "daily-{lastname}");
        post(null, "/host/snapshotJob", "sheetId", sheet);

        JSONObject made = ((JSONArray) data("board/getSnapshotDatas", "sheetId", sheet)).getJSONObject(0);
        assertEquals("daily-Admin", made.getString("name"));
        assertEquals("[[South, 20]]", grid(workbook((JSONObject) data("board/analysis", "sheetId", sheet, "snapshotId", made.getString("uuid")))).toString());
    }

    @Test
    void aSnapshotKeepsTheConditionsAndPagesItWasTakenWith() throws Exception {
        String sheet = salesSheet()[0];
        DBUtil.update("insert into edc_reportSheetSplit (uuid, sheetId, sheetIndex, splitType, pageRowCount, pageColCount, splitPageEnable, dynamicSheetCell) values (?,?,?,?,?,?,?,?)",
                unique("split"), sheet, 0, "rowcol", 1, 0, 1, "");
        String snap = snapshot(sheet, "quickSearch", "{\"searchfield001\":\"North\"}", "advanced", "{}", "topSearch", "{}", "conditionGroup", "{}");

        JSONObject frozen = (JSONObject) data("board/analysis", "sheetId", sheet, "snapshotId", snap);
        assertTrue(frozen.getBooleanValue("splitPage"));
        assertEquals(1, frozen.getIntValue("total"));
        assertNull(frozen.get("json"));
        JSONObject page = (JSONObject) data("board/getSplitData", "dataKey", frozen.getString("dataKey"), "current", "0");
        assertEquals("[[North, 40]]", grid(JSONObject.parseObject(page.getString("json"))).toString());

        // a split by a cell that holds no field fails its tab, which is then left out, not stored without pages
        String byField = salesSheet()[0];
        DBUtil.update("insert into edc_reportSheetSplit (uuid, sheetId, sheetIndex, splitType, pageRowCount, pageColCount, splitPageEnable, mainFieldName, splitFieldName) values (?,?,?,?,?,?,?,?,?)",
                unique("split"), byField, 0, "field", 0, 0, 1, "D9", "E9");
        String failed = snapshot(byField, NO_CONDITIONS);
        assertEquals("snapshot is not exist", ((JSONObject) data("board/analysis", "sheetId", byField, "snapshotId", failed)).getString("errMsg"));
    }

    @Test
    void aCompressedWorkbookComesBackWholeAcrossItsChunks() throws Exception {
        String text = "{\"name\":\"汇总-Σ\",\"bytes\":\"\u00ff\u0000\"}";
        assertEquals(text, ReportUtil.uncompress(ReportUtil.compress(text)));
        assertEquals("", ReportUtil.uncompress("not gzip"));

        String table = unique("j2t");
        DBUtil.update("create table " + table + " as select seq as id, sha2(concat('a', seq), 256) as h1, sha2(concat('b', seq), 256) as h2,"
                + " sha2(concat('c', seq), 256) as h3 from seq_1_to_800");
        String ds = dataSet("DataBase", LOCAL, table);
        String sheet = save(sheet("Sheet1", 0,
                0, 0, field(ds, "id", "expandType", "Vertical"),
                0, 1, field(ds, "h1", "leftX", 0, "leftY", 0),
                0, 2, field(ds, "h2", "leftX", 0, "leftY", 0),
                0, 3, field(ds, "h3", "leftX", 0, "leftY", 0)));
        String snap = snapshot(sheet, NO_CONDITIONS);

        JSONObject frozen = (JSONObject) data("board/analysis", "sheetId", sheet, "snapshotId", snap);
        assertTrue(frozen.getJSONArray("json").size() > 1);
        assertEquals(grid(workbook((JSONObject) data("board/analysis", "sheetId", sheet))), grid(workbook(frozen)));
        assertEquals(800, grid(workbook(frozen)).size());
    }
}
