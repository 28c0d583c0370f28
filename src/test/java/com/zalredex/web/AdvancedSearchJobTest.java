/*
 * Tests the advanced search panel a sheet answers, and the select options read from a workflow
 * form field, by calling endpoints through data and writing rows straight into the database with
 * DBUtil. A panel test makes a sheet with newSheet, saves query items with addItem, then asks
 * board/advanced and reads one group of the answer by label with items. The form tests insert
 * workflow rows with newForm, make a data set over the table with localDataSet, and read the
 * options with synch. Every test writes to the same database, so tables, sheets and forms take
 * fresh names from unique and ids from newId.
 */
package com.zalredex.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.entity.SearchConditionOption;
import com.zalredex.util.ConditionUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** A sheet's advanced search panel from its query items, and a workflow form field's options. */
class AdvancedSearchJobTest extends WebTestBase {

    private static String newSheet() throws Exception {
        return ((JSONObject) data("board/saveCustomSheet", "name", unique("adv"))).getString("sheetid");
    }

    /** Saves a query item labelled and named label, shown in the advanced search unless json says where. */
    private static void addItem(String sheetId, String label, String json) throws Exception {
        // The fragment is wrapped in braces, so callers write bare key-value pairs such as
        // "displayType":"text". The finished item is sent as a JSON string in curQueryItem.
        JSONObject item = JSONObject.parseObject("{" + json + "}");
        item.put("text", label);
        item.put("name", label);
        item.putIfAbsent("showWhere", "advancedSearch");
        data("board/saveQueryItem", "sheetId", sheetId, "curQueryItem", item.toJSONString());
    }

    /** The items of one of the answer's groups ("condition", "topSearch", "conditionGroup"), by label. */
    private static Map<String, JSONObject> items(JSONObject advanced, String group) {
        Map<String, JSONObject> map = new LinkedHashMap<>();
        // Only the first entry of the group's array is read. The LinkedHashMap keeps the answer's
        // order, so the keySet assertions check order too, and a repeated label would keep only
        // its last item.
        advanced.getJSONArray(group).getJSONObject(0).getJSONArray("items")
                .forEach(item -> map.put(((JSONObject) item).getString("label"), (JSONObject) item));
        return map;
    }

    private static List<String> keys(JSONArray options) {
        return options.stream().map(o -> ((JSONObject) o).getString("key")).collect(Collectors.toList());
    }

    /** A form (workflow_bill) with one main-table select field of that name and its options (value, name, ...). */
    private static void newForm(int id, String table, String field, Object... options) {
        DBUtil.update("insert into workflow_bill (id, tablename) values (?,?)", id, table);
        DBUtil.update("insert into workflow_billfield (id, billid, fieldname, fieldhtmltype, fielddbtype, type, viewtype) values (?,?,?,'5','int',1,0)", id + 1, id, field);
        for (int i = 0; i < options.length; i += 2) {
            // Options come as value-name pairs, so i steps by 2 and the pair at index i gets row
            // id + 2 + i. With id 500 and three pairs, the field is 501 and the options are 502,
            // 504 and 506, all below the next multiple of ten.
            DBUtil.update("insert into workflow_selectitem (id, fieldid, selectvalue, selectname) values (?,?,?,?)", id + 2 + i, id + 1, options[i], options[i + 1]);
        }
    }

    /** A data set over a table of the local database, made as the data set designer saves it; answers its id. */
    private static String localDataSet(String table) throws Exception {
        String name = unique("advds");
        String tables = "[{\"tableName\":\"" + table + "\",\"name\":\"t1\",\"nameIndex\":\"1\",\"relatedFields\":[]}]";
        // Mirrors the designer's save: the tables list holds one table aliased t1 with no related
        // fields, and is sent Base64-encoded from its UTF-8 bytes. The uuid is then looked up by
        // the unique name.
        data("dataset/saveDataSet", "name", name, "template", "DataBase", "templateid", "$ECOLOGY_SYS_LOCAL_POOLNAME",
                "tables", java.util.Base64.getEncoder().encodeToString(tables.getBytes("UTF-8")));
        return DBUtil.queryForObject("select uuid from edc_reportDataSet where name = ?", String.class, name);
    }

    private static int newId() {
        // The cast applies to the remainder before dividing, so /10*10 rounds down to a multiple
        // of ten. A remainder of 123,456,789 gives 123,456,780 and the id 223,456,780. That keeps
        // id + 1 to id + 9 clear of any other id from this method, for newForm's field and option
        // rows and the detail rows at + 5 to + 7.
        return 100_000_000 + (int) (System.nanoTime() % 800_000_000) / 10 * 10;
    }

    private static List<String> synch(String dataSetId, String table, String field) throws Exception {
        return ((JSONArray) data("board/synchFromWorkflowField", "dataSetId", dataSetId, "tableName", table, "name", field))
                .stream().map(o -> ((JSONObject) o).getString("value") + "=" + ((JSONObject) o).getString("name")).collect(Collectors.toList());
    }

    @Test
    void advancedSearchShowsTheItemsAndAFormFieldGivesItsOptions() throws Exception {
        String sheetId = newSheet();
        addItem(sheetId, "Name", "\"displayType\":\"text\",\"defaultValue\":\"abc\",\"advancedSearchType\":\"openCondition\"");
        // the third option lacks its name: it is left out
        addItem(sheetId, "Kind", "\"displayType\":\"select\",\"advancedSearchType\":\"openCondition\",\"showWhere\":\"advancedSearch,topSearch\",\"selectOptions\":"
                + "[{\"selectValue\":\"1\",\"selectName\":\"One\"},{\"selectValue\":\"2\",\"selectName\":\"Two\"},{\"selectValue\":\"3\"}]");

        JSONObject advanced = (JSONObject) data("board/advanced", "sheetId", sheetId);
        Map<String, JSONObject> condition = items(advanced, "condition");
        // Both items show in the advanced search, so both land in condition in the order saved,
        // and the text default comes back as the item's value.
        assertEquals("[Name, Kind]", condition.keySet().toString());
        assertEquals("INPUT", condition.get("Name").getString("conditionType"));
        assertEquals("abc", condition.get("Name").getString("value"));
        assertEquals("SELECT", condition.get("Kind").getString("conditionType"));
        assertEquals("[1, 2]", keys(condition.get("Kind").getJSONArray("options")).toString());
        // Only Kind lists topSearch in its showWhere, so only Kind also appears in that group.
        assertEquals("[Kind]", items(advanced, "topSearch").keySet().toString());
        assertTrue(advanced.getBooleanValue("isOpenCondition"));

        String table = unique("ft_adv");
        DBUtil.update("create table " + table + " (id int, status int)");
        newForm(newId(), table, "status", 2, "Closed", 0, "Open", 1, "Pending");
        // The options are inserted as 2, 0, 1 and come back in value order. The table is given in
        // upper case and the field as Status, yet both still match the lower-case names they were
        // created with.
        assertEquals("[0=Open, 1=Pending, 2=Closed]", synch(localDataSet(table), table.toUpperCase(), "Status").toString());
    }

    @Test
    void eachDisplayAndBrowserTypeGetsItsConditionType() throws Exception {
        String sheetId = newSheet();
        addItem(sheetId, "text", "\"displayType\":\"text\"");
        addItem(sheetId, "number", "\"displayType\":\"number\",\"defaultValue\":\"3,9\"");
        addItem(sheetId, "date", "\"displayType\":\"date\"");
        addItem(sheetId, "users", "\"displayType\":\"browser\",\"browserType\":[{},{\"value\":\"1\"}],\"defaultValue\":\"1,2\"");
        addItem(sheetId, "day", "\"displayType\":\"browser\",\"browserType\":[{},{\"value\":\"2\"}]");
        addItem(sheetId, "time", "\"displayType\":\"browser\",\"browserType\":[{},{\"value\":\"19\"}],\"defaultValue\":\"08:00,\"");
        addItem(sheetId, "moment", "\"displayType\":\"browser\",\"browserType\":[{},{\"value\":\"290\"}]");
        addItem(sheetId, "year", "\"displayType\":\"browser\",\"browserType\":[{},{\"value\":\"402\"}]");
        addItem(sheetId, "month", "\"displayType\":\"browser\",\"browserType\":[{},{\"value\":\"403\"}]");
        addItem(sheetId, "flows", "\"displayType\":\"browser\",\"browserType\":[{},{\"value\":\"22\"}]");

        Map<String, JSONObject> items = items((JSONObject) data("board/advanced", "sheetId", sheetId), "condition");
        Map<String, String> types = new LinkedHashMap<>();
        items.forEach((label, item) -> types.put(label, item.getString("conditionType")));
        // Records what each displayType turns into, and for browser items what the value in the
        // second browserType entry turns into. Text, number and date each have their own type,
        // while the browser values split between BROWSER and the date and time pickers.
        assertEquals("{text=INPUT, number=SCOPE, date=SELECT_LINKAGE, users=BROWSER, day=DATEPICKER, time=TIMERANGEPICKER,"
                + " moment=RANGEPICKER, year=DATEPICKER, month=DATEPICKER, flows=BROWSER}", types.toString());
        // The number default 3,9 splits at the comma into the two-element value array.
        assertEquals("[\"3\",\"9\"]", items.get("number").getJSONArray("value").toJSONString());
        assertEquals("08:00", items.get("time").getString("startValue"));
        assertEquals("", items.get("time").getString("endValue"));
        JSONObject users = items.get("users").getJSONObject("browserConditionParam");
        // The users default 1,2 comes back as replaceDatas whose first entry carries the name
        // asserted here. This browser value adds no type to dataParams, unlike day.
        assertEquals("Admin Guest", users.getJSONArray("replaceDatas").getJSONObject(0).getString("name"));
        assertFalse(users.getJSONObject("dataParams").containsKey("type"));
        assertEquals("2", items.get("day").getJSONObject("browserConditionParam").getJSONObject("dataParams").getString("type"));
        assertTrue(items.get("moment").getJSONObject("otherParams").getBooleanValue("showTime"));
        assertEquals("YYYY", items.get("year").getJSONObject("otherParams").getString("format"));
        assertEquals("YYYY-MM", items.get("month").getJSONObject("otherParams").getString("format"));
        // The flows item is answered with type 222, not its stored 22, and a browser param with
        // two tabs.
        assertEquals("222", items.get("flows").getString("type"));
        assertEquals(2, items.get("flows").getJSONObject("browserConditionParam").getJSONArray("tabs").size());

        // With ismobile=1 the date browsers change: year and month gain a mode, and day loses the
        // type in its dataParams that the desktop answer had.
        Map<String, JSONObject> mobile = items((JSONObject) data("board/advanced", "sheetId", sheetId, "ismobile", "1"), "condition");
        assertEquals("year", mobile.get("year").getString("mode"));
        assertEquals("month", mobile.get("month").getString("mode"));
        assertFalse(mobile.get("day").getJSONObject("browserConditionParam").getJSONObject("dataParams").containsKey("type"));
    }

    @Test
    void dateDefaultsSelectTheirChoiceAmongTheDateOptions() throws Exception {
        String sheetId = newSheet();
        addItem(sheetId, "none", "\"displayType\":\"date\"");
        // A default of type default carries the chosen option key first, then the range for key 6.
        // A custom default carries only the range, start then end.
        addItem(sheetId, "range", "\"displayType\":\"date\",\"defaultValueType\":\"default\",\"defaultValue\":\"6,2024-01-01,2024-02-01\"");
        addItem(sheetId, "month", "\"displayType\":\"date\",\"defaultValueType\":\"default\",\"defaultValue\":\"3\"");
        addItem(sheetId, "custom", "\"displayType\":\"date\",\"defaultValueType\":\"custom\",\"defaultValue\":\"2024-03-01,\"");

        Map<String, JSONObject> items = items((JSONObject) data("board/advanced", "sheetId", sheetId), "condition");
        Map<String, String> selected = new LinkedHashMap<>();
        Map<String, String> ranges = new LinkedHashMap<>();
        items.forEach((label, item) -> {
            JSONArray options = item.getJSONArray("options");
            // Every date item, with or without a default, offers the same thirteen keys in this
            // display order.
            assertEquals("[0, 9, 10, 11, 12, 1, 2, 3, 7, 4, 5, 8, 6]", keys(options).toString());
            selected.put(label, options.stream().filter(o -> ((JSONObject) o).getBooleanValue("selected"))
                    .map(o -> ((JSONObject) o).getString("key")).collect(Collectors.joining(",")));
            JSONObject picker = item.getJSONObject("selectLinkageDatas").getJSONObject("6");
            ranges.put(label, picker.getString("startValue") + ".." + picker.getString("endValue"));
        });
        // An item without a default selects key 0, and a custom range selects 6 although its
        // default names no key. For month, key 3 is selected but the picker of option 6 stays
        // empty.
        assertEquals("{none=0, range=6, month=3, custom=6}", selected.toString());
        assertEquals("{none=null..null, range=2024-01-01..2024-02-01, month=null..null, custom=2024-03-01..}", ranges.toString());
    }

    @Test
    void conditionUtilGivesTheDateChoicesInDisplayOrder() {
        // With both flags false there are eight keys and only 0 is selected. With both true, 7
        // goes after 3 and 8 after 5, giving ten keys. Neither list has 9, 10 or 11, which the
        // board's date items add.
        List<SearchConditionOption> plain = ConditionUtil.getDateSelectOption(7, false, false);
        assertEquals("[0, 12, 1, 2, 3, 4, 5, 6]", plain.stream().map(SearchConditionOption::getKey).collect(Collectors.toList()).toString());
        assertEquals("[0]", plain.stream().filter(SearchConditionOption::isSelected).map(SearchConditionOption::getKey).collect(Collectors.toList()).toString());
        assertEquals("[0, 12, 1, 2, 3, 7, 4, 5, 8, 6]", ConditionUtil.getDateSelectOption(7, true, true).stream()
                .map(SearchConditionOption::getKey).collect(Collectors.toList()).toString());
    }

    @Test
    void selectsFromATableFollowTheirParentAndCondition() throws Exception {
        String parents = unique("advp");
        String children = unique("advc");
        DBUtil.update("create table " + parents + " (id varchar(10), nm varchar(20))");
        DBUtil.update("insert into " + parents + " values ('a','A'),('b','B'),('c',null)");
        DBUtil.update("create table " + children + " (id varchar(10), nm varchar(20), pid varchar(10), owner int)");
        // Only child 1 points at a listed parent and has owner 1. Child 2 points at b but has
        // owner 2, child 3 points at z, and child 4 has no parent key.
        DBUtil.update("insert into " + children + " values ('1','c1','a',1),('2','c2','b',2),('3','c3','z',1),('4','c4',null,1)");
        String sheetId = newSheet();
        addItem(sheetId, "parent", "\"displayType\":\"select\",\"selectedKey\":1,\"selectTableName\":\"" + parents
                + "\",\"selectDataField\":\"id\",\"selectNameField\":\"nm\"");
        String parentUuid = DBUtil.queryForObject("select uuid from edc_reportQueryField where sheetId = ?", String.class, sheetId);
        addItem(sheetId, "child", "\"displayType\":\"select\",\"selectedKey\":1,\"selectTableName\":\"" + children
                + "\",\"selectDataField\":\"id\",\"selectNameField\":\"nm\",\"selectAboutField\":\"pid\",\"selectParentUuid\":\""
                + parentUuid + "\",\"selectParentField\":\"id\",\"selectParentCondition\":\"owner = {userid}\"");

        Map<String, JSONObject> items = items((JSONObject) data("board/advanced", "sheetId", sheetId), "condition");
        // Parent c has a null name but is still listed.
        assertEquals("[a, b, c]", keys(items.get("parent").getJSONArray("options")).toString());
        JSONObject child = items.get("child").getJSONArray("options").getJSONObject(0);
        // A single child option is left, so the parent condition drops child 2 and the parent link
        // drops children 3 and 4.
        assertEquals(1, items.get("child").getJSONArray("options").size());
        assertEquals("1/c1/a", child.getString("key") + "/" + child.getString("showname") + "/" + child.getString("parentKey"));
        // Fields are named searchfield001 and searchfield002 in the order saved. Each side of the
        // link names the other: the parent lists its child and the child lists its parent.
        assertEquals("[\"searchfield002\"]", items.get("parent").getJSONArray("childrenField").toJSONString());
        assertEquals("[\"searchfield001\"]", items.get("child").getJSONArray("parentField").toJSONString());
    }

    @Test
    void aSnapshotAnswersItsStoredSearchOrSaysItIsMissing() throws Exception {
        String sheetId = newSheet();
        String snapshotId = unique("snap");
        DBUtil.update("insert into edc_reportsheetsnapshot (uuid, sheetId, name, advanced) values (?,?,?,?)",
                snapshotId, sheetId, "kept", "{\"isOpenCondition\":true,\"quickSearch\":{\"value\":\"x\"}}");
        JSONObject kept = (JSONObject) data("board/advanced", "sheetId", sheetId, "snapshotId", snapshotId);
        // An existing snapshot's stored advanced text is answered as it stands: exactly its two
        // keys, with nothing from the sheet's items merged in.
        assertEquals(2, kept.size());
        assertTrue(kept.getBooleanValue("isOpenCondition"));
        assertEquals("x", kept.getJSONObject("quickSearch").getString("value"));

        JSONObject missing = (JSONObject) data("board/advanced", "sheetId", sheetId, "snapshotId", unique("nosnap"));
        // An unknown snapshot id gives this msg next to an empty condition group rather than
        // failing the call.
        assertEquals("snapshot is not exist", missing.getString("msg"));
        assertTrue(items(missing, "condition").isEmpty());
    }

    @Test
    void formOptionsComeFromTheNamedFormsOwnFieldOnly() throws Exception {
        String table = unique("ft_own");
        DBUtil.update("create table " + table + " (id int, status int)");
        String dataSetId = localDataSet(table);
        int other = newId();
        // A second form over another table also has a status field. Its option 9 does not appear
        // in the answer, so the lookup goes by the data set's table and not by the field name
        // alone.
        newForm(other, unique("ft_other"), "status", 9, "Other");
        int form = newId();
        newForm(form, table, "status", 1, "Mine");
        assertEquals("[1=Mine]", synch(dataSetId, table, "status").toString());

        // a detail table of the form: its field of that name in that detail table
        String detail = table + "_dt1";
        DBUtil.update("insert into workflow_billdetailtable (id, billid, tablename) values (?,?,?)", form + 5, form, detail);
        DBUtil.update("insert into workflow_billfield (id, billid, fieldname, fieldhtmltype, fielddbtype, type, viewtype, detailtable) values (?,?,'status','5','int',1,1,?)", form + 6, form, detail);
        DBUtil.update("insert into workflow_selectitem (id, fieldid, selectvalue, selectname) values (?,?,5,'Detail')", form + 7, form + 6);
        assertEquals("[5=Detail]", synch(dataSetId, detail, "status").toString());

        // An unknown data set id or field name gives an empty list rather than an error.
        assertEquals("[]", synch(unique("nods"), table, "status").toString());
        assertEquals("[]", synch(dataSetId, table, "nosuchfield").toString());
    }
}
