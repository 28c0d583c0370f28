/*
 * Exercises quick analysis: one-field arrays for the x, y and z axes are sent as JSON, the
 * workbook answered is flattened into a grid and compared, and the same fields are saved as a
 * quick sheet that is then listed and reopened. line builds each array, and sum adds props that
 * total the amount column. The second test checks that the layout follows which axes are filled,
 * and that quick and custom sheets differ in listing and in what they open with.
 */
package com.zalredex.web;

import static com.zalredex.web.SheetFixture.LOCAL;
import static com.zalredex.web.SheetFixture.cellAt;
import static com.zalredex.web.SheetFixture.dataSet;
import static com.zalredex.web.SheetFixture.field;
import static com.zalredex.web.SheetFixture.grid;
import static com.zalredex.web.SheetFixture.save;
import static com.zalredex.web.SheetFixture.sheet;
import static com.zalredex.web.SheetFixture.table;
import static com.zalredex.web.SheetFixture.workbook;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** A data set's fields analysed at once, saved as a quick sheet, listed and opened by id. */
class QuickAnalysisJobTest extends WebTestBase {

    private static String sales() throws Exception {
        // North appears twice, so grouping by region sums 10 and 30 into 40.
        return dataSet("DataBase", LOCAL, table("region varchar(20), amount int", "North,10", "South,20", "North,30", "East,40"));
    }

    /**
     * props is pasted after the text key, so when not empty it must begin with a comma.
     */
    private static String line(String ds, String name, String props) {
        return "[{\"name\":\"" + name + "\",\"nameIndex\":\"1\",\"dataSetId\":\"" + ds + "\",\"text\":\"" + name + "\"" + props + "}]";
    }

    private static String sum(String ds) {
        return line(ds, "amount", ",\"fieldProps\":{\"displayType\":\"Count\",\"countType\":\"sum\",\"displayTitle\":\"Sum\",\"style\":{}}");
    }

    @Test
    void aQuickAnalysisIsSavedListedAndOpenedById() throws Exception {
        String ds = sales();
        String y = line(ds, "region", "");
        JSONObject quick = (JSONObject) data("quickAnalysis", "xFields", "[]", "yFields", y, "zFields", sum(ds));
        // With only y and z, regions form the rows in first-seen order and the header's first cell
        // is blank.
        assertEquals("[[ , Sum], [North, 40], [South, 20], [East, 40]]", grid(workbook(quick)).toString());

        // A save without a name is refused with a message in place of data.
        assertEquals("名称不能为空", call("quickSaveReportSheet", "dataSetId", ds, "xFields", "[]", "yFields", y, "zFields", sum(ds)).getString("message"));
        String name = unique("quick");
        // The save answers the new sheet's id.
        String sheet = (String) data("quickSaveReportSheet", "name", name, "dataSetId", ds, "xFields", "[]", "yFields", y, "zFields", sum(ds));

        // Listing by the unique name finds exactly the sheet just saved.
        assertEquals("[" + sheet + "]", listed(name).toString());
        JSONObject opened = (JSONObject) data("getReportSheetById", "sheetId", sheet);
        // A sheet saved from y and z fields opens as GroupCross, carrying the fields it was saved
        // from.
        assertEquals("GroupCross", opened.getString("quickType"));
        assertEquals("region", opened.getJSONArray("yFields").getJSONObject(0).getString("name"));
        assertEquals("Sum", opened.getJSONArray("zFields").getJSONObject(0).getJSONObject("fieldProps").getString("displayTitle"));
        // The saved sheet's analysis heads the row column with the field name, where the ad hoc
        // analysis left it blank.
        assertEquals("[[region, Sum], [North, 40], [South, 20], [East, 40]]",
                grid(workbook((JSONObject) data("board/analysis", "sheetId", sheet))).toString());

        // a line field draws the code its props ask for, whatever its order
        JSONObject qr = workbook((JSONObject) data("quickAnalysis", "xFields", "[]", "yFields",
                line(ds, "region", ",\"fieldProps\":{\"displayType\":\"Group\",\"orderType\":\"asc\",\"qrcodeType\":\"qrcode\",\"style\":{}}"), "zFields", sum(ds)));
        // Row 1, column 0 holds the first region, and its background image URL names the requested
        // code type.
        assertTrue(cellAt(qr, 1, 0).getJSONObject("style").getString("backgroundImage").contains("type=qrcode"));
        // a field that cannot be stored fails the save instead of reporting it done
        assertFalse(call("quickSaveReportSheet", "name", unique("broken"), "dataSetId", ds, "xFields", "[]",
                "yFields", line(ds, "region", ",\"fieldProps\":{\"orderType\":\"asc\"}"), "zFields", sum(ds)).getBooleanValue("api_status"));
    }

    /**
     * The uuids are sorted so the comparison ignores listing order.
     */
    private static List<String> listed(String searchValue) throws Exception {
        return ((JSONArray) data("listReportSheet", "searchValue", searchValue)).stream()
                .map(s -> ((JSONObject) s).getString("uuid")).sorted().collect(Collectors.toList());
    }

    @Test
    void theQuickTypeDecidesLayoutListingAndWhatASheetOpensWith() throws Exception {
        // Q1 sums N's 1 and S's 4 into 5, and Q2 has only N's 2.
        String ds = dataSet("DataBase", LOCAL, table("region varchar(5), q varchar(5), amount int", "N,Q1,1", "N,Q2,2", "S,Q1,4"));
        String x = line(ds, "q", "");
        // With only x fields the values run across: field values head the columns, a Sum title row
        // follows, then the totals.
        assertEquals("[[Q1, Q2], [Sum, Sum], [5, 2]]",
                grid(workbook((JSONObject) data("quickAnalysis", "xFields", x, "yFields", "[]", "zFields", sum(ds)))).toString());
        // With both axes filled the grid is a cross table, and S, having no Q2 row, shows 0.
        assertEquals("[[ , Q1, Q2], [N, 1, 2], [S, 4, 0]]",
                grid(workbook((JSONObject) data("quickAnalysis", "xFields", x, "yFields", line(ds, "region", ""), "zFields", sum(ds)))).toString());

        String name = unique("twice");
        // Two saves under one name both succeed and make two quick sheets.
        String first = (String) data("quickSaveReportSheet", "name", name, "dataSetId", ds, "xFields", x, "yFields", "[]", "zFields", sum(ds));
        String second = (String) data("quickSaveReportSheet", "name", name, "dataSetId", ds, "xFields", x, "yFields", "[]", "zFields", sum(ds));
        // A custom sheet built from the fixture, then renamed so its name holds the same prefix.
        String custom = save(sheet("Sheet1", 0, 0, 0, field(ds, "region", "expandType", "Vertical")));
        data("board/saveCustomSheet", "sheetId", custom, "name", name + "_custom", "groupId", "default");

        // The search matches name_custom too, yet only the two quick sheets come back.
        List<String> quick = listed(name);
        assertEquals(2, quick.size());
        assertEquals(Arrays.asList(first, second).stream().sorted().collect(Collectors.toList()), quick);
        JSONObject opened = (JSONObject) data("getReportSheetById", "sheetId", custom);
        // A custom sheet opens with its fields list and no xFields, while a quick sheet has no
        // fields key.
        assertEquals("Custom", opened.getString("quickType"));
        assertEquals(1, opened.getJSONArray("fields").size());
        assertNull(opened.get("xFields"));
        assertNull(((JSONObject) data("getReportSheetById", "sheetId", first)).get("fields"));
    }
}
