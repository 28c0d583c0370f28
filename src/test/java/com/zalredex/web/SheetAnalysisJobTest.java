/*
 * Checks sheet analysis. The sheets and data sets are built with SheetFixture's static helpers and
 * run through board/analysis, board/getSplitData and board/getAllData4Print. Engine classes are
 * also called directly: DataSetEngine for grouping and counting, FormulaAnalysis, the cell-count
 * limit in AnalysisParams, Connect.queryForList for each kind of source, and the per-request
 * thread-local count. Inserting an edc_reportSheetSplit row for a sheet turns on paging for its
 * later analyses. sales() builds a fresh five-row table on each call, so tests don't share rows.
 */
package com.zalredex.web;

import static com.zalredex.web.SheetFixture.LOCAL;
import static com.zalredex.web.SheetFixture.cellAt;
import static com.zalredex.web.SheetFixture.dataSet;
import static com.zalredex.web.SheetFixture.field;
import static com.zalredex.web.SheetFixture.formula;
import static com.zalredex.web.SheetFixture.grid;
import static com.zalredex.web.SheetFixture.save;
import static com.zalredex.web.SheetFixture.sheet;
import static com.zalredex.web.SheetFixture.table;
import static com.zalredex.web.SheetFixture.text;
import static com.zalredex.web.SheetFixture.workbook;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.api.wbi.bus.impl.HostSettings;
import com.zalredex.action.ActionProcessor;
import com.zalredex.action.Params;
import com.zalredex.action.result.Result;
import com.zalredex.analysis.engine.DataSetEngine;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.bus.util.UserUtil;
import com.zalredex.core.biz.connect.analysis.AnalysisParams;
import com.zalredex.core.biz.connect.engine.Connect;
import com.zalredex.core.biz.connect.engine.impl.YunConnectThreadLocal;
import com.zalredex.core.consts.AnalysisDisplayType;
import com.zalredex.core.entity.AnalysisField;
import com.zalredex.core.formula.FormulaAnalysis;
import com.zalredex.util.ReportException;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

/** A saved sheet analysed over the web layer: expanded, summed, computed, paged, printed and drawn. */
class SheetAnalysisJobTest extends WebTestBase {

    /**
     * The regions first appear in the order North, South, East. Their sums are North 10 + 30 = 40,
     * South 20 + 50 = 70 and East 40.
     */
    private static String sales() throws Exception {
        return dataSet("DataBase", LOCAL, table("id int, region varchar(20), amount int",
                "1,North,10", "2,South,20", "3,North,30", "4,East,40", "5,South,50"));
    }

    @Test
    void aSheetIsAnalysedPagedPrintedAndItsQrCellsDrawn() throws Exception {
        String ds = sales();
        // Cells are given as row, column, cell triples. Row 1 expands the regions downward, and
        // its amount sum, formula and QR cell all take (1,0) as their left parent. Row 2 holds the
        // grand totals.
        String sheet = save(sheet("Sheet1", 0,
                0, 0, text("Region"), 0, 1, text("Amount"), 0, 2, text("Double"),
                1, 0, field(ds, "region", "expandType", "Vertical"),
                1, 1, field(ds, "amount", "displayType", "Count", "countType", "sum", "leftX", 1, "leftY", 0),
                1, 2, formula("B2*2", "leftX", 1, "leftY", 0),
                1, 3, field(ds, "region", "leftX", 1, "leftY", 0, "qrcodeType", "qrcode"),
                2, 0, text("Total"), 2, 1, field(ds, "amount", "displayType", "Count", "countType", "sum"),
                2, 2, formula("SUM(C2)")));

        JSONObject wb = workbook((JSONObject) data("board/analysis", "sheetId", sheet));
        // The three regions expand into rows 1 to 3, and the total is 10 + 20 + 30 + 40 + 50 =
        // 150. In this workbook the formula cells show null, while their formulas are rewritten
        // per row.
        assertEquals("[[Region, Amount, Double], [North, 40, null, null], [South, 70, null, null], [East, 40, null, null], [Total, 150, null]]", grid(wb).toString());
        assertEquals("B3*2", cellAt(wb, 2, 2).getString("formula"));
        // The SUM over C2 in the total row is widened to cover the three expanded cells, C2 to C4.
        assertEquals("SUM(C2,C3,C4)", cellAt(wb, 4, 2).getString("formula"));
        String qr = cellAt(wb, 1, 3).getJSONObject("style").getString("backgroundImage");
        byte[] png = post("1", qr);
        // Bytes 1 to 3 of the PNG signature spell PNG, so these bytes show that the QR image path
        // served a PNG image.
        assertEquals("PNG", new String(png, 1, 3, "ISO-8859-1"));

        // Turns on row-and-column paging with 2 rows per page. The five grid rows (header, three
        // regions, total) then need 3 pages.
        DBUtil.update("insert into edc_reportSheetSplit (uuid, sheetId, sheetIndex, splitType, pageRowCount, pageColCount, splitPageEnable, dynamicSheetCell) values (?,?,?,?,?,?,?,?)",
                unique("split"), sheet, 0, "rowcol", 2, 0, 1, "");
        JSONObject paged = (JSONObject) data("board/analysis", "sheetId", sheet);
        assertEquals(3, paged.getIntValue("total"));
        String key = paged.getString("dataKey");
        // The print data holds every page as its own sheet, named Sheet1, Sheet1-1 and Sheet1-2.
        JSONObject print = JSONObject.parseObject(((JSONObject) data("board/getAllData4Print", "dataKey", key, "current", "3")).getString("json"));
        assertEquals(3, print.getIntValue("sheetCount"));
        assertEquals("[Sheet1, Sheet1-1, Sheet1-2]", print.getJSONObject("sheets").keySet().stream().sorted().collect(Collectors.toList()).toString());
        // Page numbers start at 0, so page 1 is grid rows 2 and 3. Here the formulas are computed,
        // as 70 * 2 = 140 and 40 * 2 = 80. Page 3 is past the last page, so it comes back empty.
        JSONObject second = (JSONObject) data("board/getSplitData", "dataKey", key, "current", "1");
        assertEquals("[[South, 70, 140, null], [East, 40, 80, null]]", grid(JSONObject.parseObject(second.getString("json"))).toString());
        JSONObject past = (JSONObject) data("board/getSplitData", "dataKey", key, "current", "3");
        assertTrue(past.getBooleanValue("empty"));
    }

    @Test
    void aVerticalAndAHorizontalGroupCrossInCellsThatSumEachPair() throws Exception {
        String ds = dataSet("DataBase", LOCAL, table("region varchar(5), q varchar(5), amount int",
                "N,Q2,2", "N,Q1,1", "S,Q1,4", "S,Q1,8", "E,Q3,16"));
        // The quarters run across in ascending order and the regions run down in descending order:
        // S, N, E. The amount cell takes both a left parent and a top parent, so each cell sums
        // the rows that match both. For example, S with Q1 gives 4 + 8 = 12, and any pair with no
        // rows shows 0.
        String sheet = save(sheet("Sheet1", 0,
                0, 1, field(ds, "q", "expandType", "Horizontal", "orderType", "asc"),
                1, 0, field(ds, "region", "expandType", "Vertical", "orderType", "desc"),
                1, 1, field(ds, "amount", "displayType", "Count", "countType", "sum", "leftX", 1, "leftY", 0, "topX", 0, "topY", 1)));

        assertEquals("[[null, Q1, Q2, Q3], [S, 12, 0, 0], [N, 1, 2, 0], [E, 0, 0, 16]]",
                grid(workbook((JSONObject) data("board/analysis", "sheetId", sheet))).toString());
    }

    @Test
    void aFieldCountsOrGroupsItsRows() {
        List<Map> rows = rows("2", "", "4.5", "2");
        // The sum is 2 + 4.5 + 2 = 8.5. The average divides by the three non-empty values, 8.5 /
        // 3. The minimum counts the empty value as 0. count counts all four rows, and
        // distinctcount counts 2, the empty value and 4.5.
        assertEquals("[8.5]", keys(rows, AnalysisDisplayType.Count, "sum", null, "no"));
        assertEquals("[2.8333333333]", keys(rows, AnalysisDisplayType.Count, "avg", null, "no"));
        assertEquals("[0]", keys(rows, AnalysisDisplayType.Count, "min", null, "no"));
        assertEquals("[4]", keys(rows, AnalysisDisplayType.Count, "count", null, "no"));
        assertEquals("[3]", keys(rows, AnalysisDisplayType.Count, "distinctcount", null, "no"));
        // Group keeps one key per distinct value, here in descending order. Tree keeps one entry
        // per row, in input order.
        assertEquals("[4.5, 2, ]", keys(rows, AnalysisDisplayType.Group, null, null, "desc"));
        assertEquals("[2, , 4.5, 2]", keys(rows, AnalysisDisplayType.Tree, null, null, "no"));
        // With no rows, a sum gives 0.
        assertEquals("[0]", keys(new ArrayList<>(), AnalysisDisplayType.Count, "sum", null, "no"));

        List<Map> dates = rows("2024-03-01", "2024-07-02", "2025-01-09");
        // The year and yearmonth group types cut a date down to yyyy and yyyy-MM.
        assertEquals("[2024, 2025]", keys(dates, AnalysisDisplayType.Group, null, "year", "no"));
        assertEquals("[2024-03, 2024-07, 2025-01]", keys(dates, AnalysisDisplayType.Group, null, "yearmonth", "no"));
    }

    /**
     * Each row holds its value under t1_v, the column name that a field named v with nameIndex 1
     * is read from, in the same way as t1_region elsewhere.
     */
    private static List<Map> rows(String... values) {
        List<Map> rows = new ArrayList<>();
        for (String value : values) {
            Map<String, Object> row = new HashMap<>();
            row.put("t1_v", value);
            rows.add(row);
        }
        return rows;
    }

    /**
     * Builds the field from the given settings and answers the keys of the map that getListLikeMap
     * makes from the rows, in entry order.
     */
    private static String keys(List<Map> rows, AnalysisDisplayType displayType, String countType, String groupType, String orderType) {
        AnalysisField field = new AnalysisField();
        field.setName("v");
        field.setNameIndex("1");
        field.setDisplayType(displayType);
        field.setCountType(countType);
        field.setGroupType(groupType);
        field.setOrderType(orderType);
        return DataSetEngine.getListLikeMap(rows, field, null).entries(false).stream().map(e -> String.valueOf(e.getKey()))
                .collect(Collectors.toList()).toString();
    }

    @Test
    void formulasAreParsedAndComputedOverExpandedCells() throws Exception {
        // Numeric results come back as doubles, for example SUM(1,2)*2+ABS(-1) = 6 + 1 = 7.0. In
        // SUMIF and COUNTIF the last argument is the condition: 5 + 9 = 14.0 exceeds 4, and two
        // fives equal 5. An unknown function gives the empty string. AVERAGE skips the empty
        // argument, (1 + 3) / 2. LEFT with a count longer than the text returns the whole text.
        FormulaAnalysis parser = new FormulaAnalysis();
        assertEquals("big", parser.formulaAnalysis("IF(SUM(1,2)>2,\"big\",\"small\")"));
        assertEquals("yes", parser.formulaAnalysis("IF(2=2,\"yes\",\"no\")"));
        assertEquals("7.0", parser.formulaAnalysis("SUM(1,2)*2+ABS(-1)"));
        assertEquals("9.0", parser.formulaAnalysis("MAX(3,SUM(4,5))"));
        assertEquals("14.0", parser.formulaAnalysis("SUMIF(1,5,9,>4)"));
        assertEquals("2", parser.formulaAnalysis("COUNTIF(1,5,5,=5)"));
        assertEquals("", parser.formulaAnalysis("NOSUCH(1)"));
        assertEquals("2.0", parser.formulaAnalysis("AVERAGE(1,,3)"));
        assertEquals("1.23", parser.formulaAnalysis("ROUND(1.2345, 2)"));
        assertEquals("yes", parser.formulaAnalysis("IF(2 = 2.0,\"yes\",\"no\")"));
        assertEquals("ab", parser.formulaAnalysis("LEFT(ab,5)"));

        String ds = sales();
        // Row 0 expands the regions, sums the amounts and labels each sum against 50. The cell
        // below the amounts halves the sum of all the expanded amounts.
        String sheet = save(sheet("Sheet1", 0,
                0, 0, field(ds, "region", "expandType", "Vertical"),
                0, 1, field(ds, "amount", "displayType", "Count", "countType", "sum", "leftX", 0, "leftY", 0),
                0, 2, formula("IF(B1>50,\"high\",\"low\")", "leftX", 0, "leftY", 0),
                1, 1, formula("SUM(B1)/2")));
        JSONArray cells = workbook((JSONObject) data("board/analysis", "sheetId", sheet, "displayType", "html")).getJSONArray("dataSource");
        List<String> values = cells.stream().map(c -> ((JSONObject) c).getString("value")).collect(Collectors.toList());
        // The html display type returns computed values in dataSource. Only South's 70 exceeds 50,
        // and (40 + 70 + 40) / 2 = 75.0.
        assertEquals("[North, 40, low, South, 70, high, East, 40, low, 75.0]", values.toString());

        // MID counts from position 1, so MID("abcdef",2,3) is bcd, and LEFT takes the first 3
        // characters, abc.
        String texts = save(sheet("Sheet1", 0, 0, 0, text("abcdef"), 0, 1, formula("MID(A1,2,3)"), 0, 2, formula("LEFT(A1,3)")));
        cells = workbook((JSONObject) data("board/analysis", "sheetId", texts, "displayType", "html")).getJSONArray("dataSource");
        assertEquals("[abcdef, bcd, abc]", cells.stream().map(c -> ((JSONObject) c).getString("value")).collect(Collectors.toList()).toString());
        DBUtil.update("insert into edc_reportSheetSplit (uuid, sheetId, sheetIndex, splitType, pageRowCount, pageColCount, splitPageEnable, dynamicSheetCell) values (?,?,?,?,?,?,?,?)",
                unique("split"), texts, 0, "rowcol", 2, 0, 1, "");
        // The text sheet is a single row, so page 0 of a 2-row split holds that row, with its
        // formulas computed.
        JSONObject page = (JSONObject) data("board/getSplitData", "dataKey", ((JSONObject) data("board/analysis", "sheetId", texts)).getString("dataKey"), "current", "0");
        assertEquals("[[abcdef, bcd, abc]]", grid(JSONObject.parseObject(page.getString("json"))).toString());
    }

    @Test
    void theCellCountStopsAnAnalysisButNotAnExport() {
        // The map has empty x, y and z field lists for AnalysisParams to read.
        Map<String, Object> map = new HashMap<>();
        map.put("xFields", "[]");
        map.put("yFields", "[]");
        map.put("zFields", "[]");
        AnalysisParams params = new AnalysisParams(new Params<>(map, UserUtil.getUser(1)));
        params.setCountAndCheck(AnalysisParams.DEFAULT_MAX_CELL_COUNT - 1);
        // (max - 1) + 1 reaches the limit exactly. One more cell throws, and the count stays at
        // the limit.
        params.setCountAndCheck(1);
        assertThrows(ReportException.class, () -> params.setCountAndCheck(1));
        assertEquals(AnalysisParams.DEFAULT_MAX_CELL_COUNT, params.getCount());

        map.put("isExport", "1");
        AnalysisParams export = new AnalysisParams(new Params<>(map, UserUtil.getUser(1)));
        // With isExport set to 1, the same limit is passed without an exception and the count goes
        // on past it.
        export.setCountAndCheck(AnalysisParams.DEFAULT_MAX_CELL_COUNT + 1);
        assertEquals(AnalysisParams.DEFAULT_MAX_CELL_COUNT + 1, export.getCount());
    }

    @Test
    void eachDataConnectReadsItsOwnSource() throws Exception {
        String table = table("id int, region varchar(20)", "1,North", "2,South");
        // The form gets a negative id and the mode a positive one, each offset by a million and
        // varied by the clock.
        String form = String.valueOf(-Math.abs(System.nanoTime() % 1000000) - 1000000);
        String mode = String.valueOf(Math.abs(System.nanoTime() % 1000000) + 1000000);
        String good = unique("pool");
        String bad = unique("pool");
        // Both pools use the configured host, port and credentials. The good pool names the
        // configured database and the bad one names no_such_db.
        for (String[] pool : new String[][]{{good, HostSettings.get("db.name")}, {bad, "no_such_db"}}) {
            DBUtil.update("insert into datasourcesetting (pointid, datasourcename, type, host, port, dbname, username, password) values (?,?,?,?,?,?,?,?)",
                    pool[0], pool[0], "mysql", HostSettings.get("db.host"), HostSettings.get("db.port"), pool[1], HostSettings.get("db.user"), HostSettings.get("db.password"));
        }
        // The workflow_bill row ties the form to the table, and the modeinfo row ties the mode to
        // that form.
        DBUtil.update("insert into workflow_bill (id, tablename, namelabel) values (?,?,?)", form, table, 0);
        DBUtil.update("insert into modeinfo (id, modename, formid) values (?,?,?)", mode, "j2mode", form);

        for (String[] source : new String[][]{{"DataBase", LOCAL}, {"DataBase", good}, {"CubeForm", form}, {"CubeMode", mode}}) {
            // The local pool, the good pool, the form and the mode all read the same two regions.
            // The third argument names the template in the failure message.
            assertEquals("[North, South]", regions(dataSet(source[0], source[1], table)), source[0]);
        }
        String externalToNowhere = dataSet("DataBase", good, table);
        // The data set is pointed at the bad pool after it has been saved. The next read must use
        // the pool stored at that time.
        DBUtil.update("update edc_reportDataSet set templateId = ? where uuid = ?", bad, externalToNowhere);
        assertReadsFromNowhere(externalToNowhere);

        String formSet = dataSet("CubeForm", form, table);
        String modeSet = dataSet("CubeMode", mode, table);
        // Marks the form as virtual with the bad pool as its data source. Both data sets were made
        // earlier, yet both now fail, so the form's source is looked up when each read happens.
        DBUtil.update("insert into modeformextend (formid, isvirtualform, vdatasource) values (?,?,?)", form, 1, bad);
        assertReadsFromNowhere(formSet);
        assertReadsFromNowhere(modeSet);
    }

    private static void assertReadsFromNowhere(String dataSetId) {
        // The error is walked down to its root cause, whose message must name the missing
        // database.
        Throwable e = assertThrows(RuntimeException.class, () -> regions(dataSetId));
        while (e.getCause() != null) {
            e = e.getCause();
        }
        assertTrue(e.getMessage().contains("no_such_db"), e.getMessage());
    }

    private static String regions(String dataSetId) {
        Params<Object> params = new Params<>(new HashMap<>(), UserUtil.getUser(1));
        // Each row's t1_region value is mapped to a string and listed in the order the rows come
        // back.
        return Connect.queryForList(dataSetId, params, 1, -1).stream().map(row -> String.valueOf(row.get("t1_region")))
                .collect(Collectors.toList()).toString();
    }

    @Test
    void valuesAreTranslatedByTheCellsOptionsOrTheFormsSelectItems() throws Exception {
        // The status values 0, 1, 0 group into two rows. The form field with html type 5 has
        // select items Open for 0 and Closed for 1.
        String table = table("id int, status int", "1,0", "2,1", "3,0");
        long form = -(System.nanoTime() % 1000000) - 2000000;
        long item = System.nanoTime() % 1000000 + 2000000;
        DBUtil.update("insert into workflow_bill (id, tablename, namelabel) values (?,?,?)", form, table, 0);
        DBUtil.update("insert into workflow_billfield (id, billid, fieldname, fieldhtmltype, fielddbtype, type, viewtype) values (?,?,?,?,?,?,?)",
                item, form, "status", "5", "int", 1, 0);
        DBUtil.update("insert into workflow_selectitem (id, fieldid, selectvalue, selectname) values (?,?,?,?), (?,?,?,?)",
                item, item, 0, "Open", item + 1, item, 1, "Closed");
        String ds = dataSet("CubeForm", String.valueOf(form), table);
        String sheet = save(sheet("Sheet1", 0,
                0, 0, field(ds, "status", "expandType", "Vertical"),
                0, 1, field(ds, "status", "leftX", 0, "leftY", 0, "transType", "select",
                        "transSelectOptions", JSONArray.parseArray("[{\"selectValue\":\"0\",\"selectName\":\"zero\"}]"))));

        // The first column takes its labels from the form's select items. The second uses only its
        // own option list, which has no entry for 1, so that cell is null.
        assertEquals("[[Open, zero], [Closed, null]]", grid(workbook((JSONObject) data("board/analysis", "sheetId", sheet))).toString());
    }

    @Test
    void highlightAndProgressStyleOnlyTheirOwnCells() throws Exception {
        String ds = sales();
        String sheet = save(sheet("Sheet1", 0,
                0, 0, field(ds, "region", "expandType", "Vertical"),
                0, 1, field(ds, "amount", "displayType", "Count", "countType", "sum", "leftX", 0, "leftY", 0,
                        "styleTransType", "highlight", "highlightDatas", JSONArray.parseArray("[{\"type\":\"Greater\",\"value\":\"50\",\"color\":\"#f00\"}]")),
                0, 2, field(ds, "amount", "displayType", "Count", "countType", "sum", "leftX", 0, "leftY", 0,
                        "styleTransType", "progress", "progressBaseValue", 200, "progressColor", "#0f0")));

        JSONObject wb = workbook((JSONObject) data("board/analysis", "sheetId", sheet));
        // Only South's 70 is greater than 50, so only that cell takes the highlight colour.
        // North's style stays a string rather than a style object.
        assertEquals("#f00", cellAt(wb, 1, 1).getJSONObject("style").getString("foreColor"));
        assertTrue(cellAt(wb, 0, 1).get("style") instanceof String);
        // The progress share is the value divided by the base: 70 / 200 = 0.35.
        assertEquals("0.35", cellAt(wb, 1, 2).getJSONObject("style").getJSONObject("cellType").getString("percent"));
        // a percentage is already the share of the bar, whatever the base
        String shares = dataSet("DataBase", LOCAL, table("share varchar(5)", "45%"));
        JSONObject percent = workbook((JSONObject) data("board/analysis", "sheetId", save(sheet("Sheet1", 0,
                0, 0, field(shares, "share", "expandType", "Vertical", "styleTransType", "progress", "progressBaseValue", 200)))));
        // 45% gives a share of 0.45, even though the base is 200.
        assertEquals("0.45", cellAt(percent, 0, 0).getJSONObject("style").getJSONObject("cellType").getString("percent"));
    }

    @Test
    void aDataRowPageCountFollowsTheRowsAndNoRequestLeavesItBehind() throws Exception {
        String sheet = save(sheet("Sheet1", 0, 0, 0, field(sales(), "region", "expandType", "Vertical")));
        DBUtil.update("insert into edc_reportSheetSplit (uuid, sheetId, sheetIndex, splitType, pageRowCount, pageColCount, splitPageEnable, dynamicSheetCell) values (?,?,?,?,?,?,?,?)",
                unique("split"), sheet, 0, "dataRow", 2, 0, 1, "");
        JSONObject page = (JSONObject) data("board/analysis", "sheetId", sheet, "pageNum", "3");
        assertEquals(3, page.getIntValue("total"));
        assertEquals("[[South]]", grid(workbook(page)).toString());

        // A request proxy that answers "1" to every getHeader call and null to every other method.
        // This is enough for ActionProcessor.handle to run outside a servlet container.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HttpServletRequest.class}, (proxy, method, args) -> "getHeader".equals(method.getName()) ? "1" : null);
        ActionProcessor.handle(request, user -> {
            YunConnectThreadLocal.setMaxCount(250);
            return Result.ok();
        });
        // The handler set the maximum count to 250, yet it reads 0 once handle returns, so handle
        // resets this thread-local after each request.
        assertEquals(0, YunConnectThreadLocal.getMaxCount());
    }
}
