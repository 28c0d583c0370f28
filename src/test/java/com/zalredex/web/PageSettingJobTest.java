/*
 * Drives a sheet's page settings through the board endpoints and through the settings business
 * object directly. A sheet is given a split setting, its paging switch is turned on and off, and
 * the analysis answer is checked for the paging fields it then carries. Each test makes its own
 * sheet under a unique name, so the tests share no rows. Order inside a test matters: the switch
 * is refused before any setting is saved, and the analysis reports paging only while the switch is
 * on.
 */
package com.zalredex.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.core.biz.board.PageSettingBiz;
import com.zalredex.core.entity.PageSetting;
import com.zalredex.core.entity.PageSplitSetting;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.util.Util;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** A sheet's page settings, its paging switch and its custom code, over the web layer. */
class PageSettingJobTest extends WebTestBase {

    /**
     * Workbook of one sheet with four one-cell rows in column 0; at two rows per page it gives the
     * two pages the first test expects.
     */
    private static final String ROWS = "{\"sheets\":{\"Sheet1\":{\"index\":0,\"name\":\"Sheet1\",\"data\":{\"dataTable\":{"
            + "\"0\":{\"0\":{\"value\":\"a\",\"style\":{}}},\"1\":{\"0\":{\"value\":\"b\",\"style\":{}}},"
            + "\"2\":{\"0\":{\"value\":\"c\",\"style\":{}}},\"3\":{\"0\":{\"value\":\"d\",\"style\":{}}}}}}}}";

    @Test
    void pageSettingsAndTheSwitchPageTheAnalysisAndCodeIsKept() throws Exception {
        // The workbook is sent Base64-encoded, and the answer carries the new sheet's id under
        // sheetid.
        String sheet = ((JSONObject) data("board/saveCustomSheet", "name", unique("paged"), "workbook", Util.toBase64(ROWS))).getString("sheetid");
        // Turning paging on before any page setting exists is expected to be refused: enable comes
        // back false and an errMsg is present.
        JSONObject refused = (JSONObject) data("board/setSplitPageEnable", "sheetId", sheet, "enable", "1");
        assertFalse(refused.getBooleanValue("enable"));
        assertTrue(refused.containsKey("errMsg"));

        // A row-column split of two rows per page; the width and height are read back unchanged
        // below.
        data("board/savePageSetting", "sheetId", sheet, "pageSetting",
                "{\"sheetIndex\":0,\"split\":{\"splitType\":\"rowcol\",\"pageRowCount\":2,\"pageColCount\":5,\"width\":800,\"height\":600}}");
        JSONObject split = ((JSONObject) data("board/getPageSetting", "sheetId", sheet, "sheetIndex", "0")).getJSONObject("split");
        assertEquals("rowcol", split.getString("splitType"));
        assertEquals(2, split.getIntValue("pageRowCount"));
        assertEquals(800, split.getIntValue("width"));
        assertEquals("Sheet1", ((JSONObject) data("board/getAllSheet", "sheetId", sheet)).getJSONArray("sheets").getJSONObject(0).getString("name"));
        // A snapshot of a sheet with no dynamic cell is still stored and listed under its name.
        data("board/createSnapshot", "sheetId", sheet, "snapshotName", "no dynamic cell", "quickSearch", "{}", "advanced", "{}", "topSearch", "{}", "conditionGroup", "{}");
        assertEquals("no dynamic cell", ((JSONArray) data("board/getSnapshotDatas", "sheetId", sheet)).getJSONObject(0).getString("name"));
        // Saving settings alone leaves the switch off, so the analysis carries no splitPage key.
        assertFalse((Boolean) data("board/getSplitPageEnable", "sheetId", sheet));
        assertFalse(((JSONObject) data("board/analysis", "sheetId", sheet)).containsKey("splitPage"));

        // With settings in place, the request that was refused above now succeeds.
        assertTrue(((JSONObject) data("board/setSplitPageEnable", "sheetId", sheet, "enable", "1")).getBooleanValue("enable"));
        assertTrue((Boolean) data("board/getSplitPageEnable", "sheetId", sheet));
        JSONObject paged = (JSONObject) data("board/analysis", "sheetId", sheet);
        assertTrue(paged.getBooleanValue("splitPage"));
        // Four rows at two rows per page gives 4 / 2 = 2 pages in total.
        assertEquals(2, paged.getIntValue("total"));
        // Turning the switch off again removes splitPage from the next analysis.
        data("board/setSplitPageEnable", "sheetId", sheet, "enable", "0");
        assertFalse(((JSONObject) data("board/analysis", "sheetId", sheet)).containsKey("splitPage"));

        // Custom code is stored as given, quotes included, and read back verbatim.
        data("board/saveCustomCode", "sheetId", sheet, "content", "function total() { return 'a' + 1; }");
        assertEquals("function total() { return 'a' + 1; }", data("board/queryCustomCodeById", "sheetId", sheet));
    }

    @Test
    void aSaveReplacesTheSettingsKeepsTheSwitchAndAFailedSaveKeepsTheOld() throws Exception {
        String sheet = ((JSONObject) data("board/saveCustomSheet", "name", unique("kept"))).getString("sheetid");
        PageSettingBiz biz = new PageSettingBiz();
        // The first save through the business object makes the row that the switch is then set on.
        biz.save(sheet, setting(10));
        data("board/setSplitPageEnable", "sheetId", sheet, "enable", "1");
        // A second save replaces the row count but is expected to keep the switch the web call
        // turned on.
        biz.save(sheet, setting(20));
        assertEquals(20, biz.get(sheet, 0).getSplit().getPageRowCount());
        assertTrue(biz.get(sheet, 0).isEnableSplit());

        PageSetting failing = setting(30);
        // A split whose getEmptyText throws makes the save fail part way, as if one value could
        // not be read.
        failing.setSplit(new PageSplitSetting() {
            @Override
            public String getEmptyText() {
                throw new IllegalStateException("unreadable");
            }
        });
        // The failure surfaces as a runtime exception, and the stored setting must still be the
        // 20-row one with the switch on, so a failed save leaves the earlier state in place.
        assertThrows(RuntimeException.class, () -> biz.save(sheet, failing));
        assertEquals(20, biz.get(sheet, 0).getSplit().getPageRowCount());
        assertTrue(biz.get(sheet, 0).isEnableSplit());
    }

    @Test
    void aDynamicCellWithNoValuesKeepsItsSheetAndTheNextCellStillSplitsItsOwn() throws Exception {
        // Two data sets over tables with one column a: the first has no rows, the second has rows
        // x and y.
        String none = SheetFixture.dataSet("DataBase", SheetFixture.LOCAL, SheetFixture.table("a varchar(9)"));
        String some = SheetFixture.dataSet("DataBase", SheetFixture.LOCAL, SheetFixture.table("a varchar(9)", "x", "y"));
        // Sheet Empty at index 0 reads the empty set; sheet Full at index 1 reads the filled one.
        String sheet = SheetFixture.save(SheetFixture.sheet("Empty", 0, 0, 0, SheetFixture.field(none, "a")),
                SheetFixture.sheet("Full", 1, 0, 0, SheetFixture.field(some, "a")));
        for (int index = 0; index < 2; index++) {
            // Each sheet gets a split row with A1 as its dynamic cell, written straight into the
            // table.
            DBUtil.update("insert into edc_reportSheetSplit (uuid, sheetId, sheetIndex, splitType, dynamicSheetCell) values (?,?,?,?,?)",
                    unique("split"), sheet, index, "rowcol", "A1");
        }
        JSONArray sheets = ((JSONObject) data("board/getAllSheet", "sheetId", sheet)).getJSONArray("sheets");
        // The empty cell yields no values, so its sheet keeps the name Empty; the next sheet is
        // split into one sheet per value, x and y, in place of Full.
        assertEquals("[Empty, x, y]", sheets.stream().map(s -> ((JSONObject) s).getString("name")).collect(Collectors.toList()).toString());
    }

    /**
     * Builds a setting with only a rowcol split of the given row count.
     */
    private static PageSetting setting(int rows) {
        PageSplitSetting split = new PageSplitSetting();
        split.setSplitType("rowcol");
        split.setPageRowCount(rows);
        PageSetting setting = new PageSetting();
        setting.setSplit(split);
        return setting;
    }
}
