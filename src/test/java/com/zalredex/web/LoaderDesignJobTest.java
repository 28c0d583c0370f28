/*
 * Drives the loader web endpoints through the WebTestBase helpers data and call, and checks the
 * results directly in the database through DBUtil. The static helpers sourceTable, node, newLoader
 * and saveNodes build the fixtures each test needs. LoaderRunJobTest imports them too, so changing
 * their signatures or the four-row table affects both files. A loader has to be saved before its
 * nodes, because newLoader answers the uuid that saveNodes and the read, run and delete calls
 * take. Each test names its tables and loaders through unique.
 */
package com.zalredex.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.consts.GCONST;

import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Designing data loaders (nodes and their configs), listing, reading and deleting them. */
class LoaderDesignJobTest extends WebTestBase {

    /**
     * Local pool name, used as the data source of every source and target node here and expected
     * first in the data source list.
     */
    static final String LOCAL = GCONST.SYS_LOCAL_POOLNAME;

    /** A source table of four rows, named by the test. */
    static String sourceTable(String name) {
        // Four rows the other tests count on: city x holds codes a and c (amounts 1 and 3), y
        // holds b (2) and z holds d (4), so a city-x filter keeps two rows.
        DBUtil.update("create table " + name + " (code varchar(50), city varchar(50), amount int)");
        DBUtil.update("insert into " + name + " values ('a','x',1),('b','y',2),('c','x',3),('d','z',4)");
        return name;
    }

    /**
     * Builds one node as the page sends it, and the true flag keeps keys in insertion order.
     * Settings come as key, value pairs, so an odd count fails on settings[i + 1]. A String value
     * starting with [ is parsed as JSON, so a value such as ["a","b"] is stored as an array rather
     * than as text.
     */
    static JSONObject node(String id, String type, String source, String target, Object... settings) {
        JSONObject node = new JSONObject(true);
        node.put("id", id);
        node.put("type", type);
        // An empty link list has to become an empty array, because splitting "" would give one
        // empty id; "tr,c" becomes ["tr","c"].
        node.put("source", source.isEmpty() ? new String[0] : source.split(","));
        node.put("target", target.isEmpty() ? new String[0] : target.split(","));
        for (int i = 0; i < settings.length; i += 2) {
            node.put((String) settings[i], settings[i + 1] instanceof String && ((String) settings[i + 1]).startsWith("[")
                    ? JSON.parse((String) settings[i + 1]) : settings[i + 1]);
        }
        return node;
    }

    /** Saves a loader of that name and answers its uuid. */
    static String newLoader(String name, String groupId) throws Exception {
        // The list is searched by the name and the first match is taken, so names must be unique
        // for the right uuid to come back.
        data("loader/saveDataLoader", "name", name, "groupId", groupId);
        return ((JSONArray) data("loader/getDataLoaderList", "searchValue", name)).getJSONObject(0).getString("uuid");
    }

    static void saveNodes(String uuid, JSONObject... nodes) throws Exception {
        // graphXml is a fixed placeholder, and all the nodes are sent as one JSON array string.
        data("loader/saveDataLoaderConfig", "uuid", uuid, "graphXml", "<graph/>", "configs", JSON.toJSONString(nodes));
    }

    @Test
    void aLoaderIsDesignedOverItsSourcesThenListedReadAndDeleted() throws Exception {
        String name = unique("j7design");
        String table = sourceTable(name);
        // The sort ids run opposite to insertion order, so the checks below pass only if the list
        // is ordered by sortid, after the local pool at index 0.
        DBUtil.update("insert into datasourcesetting (pointid, datasourcename, sortid) values (?,?,?),(?,?,?)",
                name + "_b", "second", 2, name + "_a", "first", 1);
        List<String> sources = ((JSONArray) data("loader/getDataSourceList")).stream()
                .map(d -> ((JSONObject) d).getString("uuid")).collect(Collectors.toList());
        assertEquals(LOCAL, sources.get(0));
        assertTrue(sources.indexOf(name + "_a") < sources.indexOf(name + "_b") && sources.indexOf(name + "_a") > 0);
        // The quotes make the table match as a whole element, not as part of a longer table name.
        assertTrue(((JSONArray) data("loader/getAllTables", "dataSource", LOCAL)).toJSONString().contains("\"" + table + "\""));
        assertEquals("[\"code\",\"city\",\"amount\"]", names(data("loader/getAllFields", "dataSource", LOCAL, "dataTable", table)));
        // Modulo 1e9 and then abs keep the id below 1,000,000,000, inside int range.
        int formId = (int) Math.abs(System.nanoTime() % 1_000_000_000);
        // The bill stores the table name upper-cased while getModeInfo is asked with the name as
        // created, so the lookup has to find it regardless of case.
        DBUtil.update("insert into workflow_bill (id, tablename) values (?,?)", formId, table.toUpperCase());
        DBUtil.update("insert into modeinfo (id, modename, formid) values (?,?,?)", formId, name, formId);
        assertEquals(name, ((JSONArray) data("loader/getModeInfo", "dataSource", LOCAL, "dataTable", table)).getJSONObject(0).getString("name"));

        // The data set joins one table under alias t1; the JSON is sent Base64-encoded, and its
        // fields come back prefixed with the alias, as in t1_code.
        String tables = "[{\"tableName\":\"" + table + "\",\"name\":\"t1\",\"nameIndex\":\"1\",\"joinTypeStr\":\"INNER\",\"relatedFields\":[]}]";
        data("dataset/saveDataSet", "name", name, "template", "DataBase", "templateid", LOCAL, "groupId", "default",
                "tables", Base64.getEncoder().encodeToString(tables.getBytes("UTF-8")));
        String dataSet = DBUtil.queryForObject("select uuid from edc_reportdataset where name = ?", String.class, name);
        assertEquals("[\"t1_code\",\"t1_city\",\"t1_amount\"]", names(data("loader/getDataSetFieldList", "dataSet", dataSet)));

        // "all" is no group of its own: the loader goes to the default group.
        String first = newLoader(name + "_one", "");
        String second = newLoader(name + "_two", "all");
        // Both loaders, one saved with an empty group and one with "all", are listed under
        // default.
        JSONArray listed = (JSONArray) data("loader/getDataLoaderList", "searchValue", name, "groupId", "default");
        assertEquals(2, listed.size());
        assertEquals("Admin", listed.getJSONObject(0).getString("creatorName"));

        // Chain s to f to t: a data set source, a city-x filter on the aliased field, and a target
        // keyed on code.
        saveNodes(first, node("s", "sourcedataset", "", "f", "dataSet", dataSet),
                node("f", "filter", "s", "t", "filterCondition", "[{\"field\":\"t1_city\",\"filterType\":\"Equals\",\"value\":\"x\"}]"),
                node("t", "targetconnect", "f", "", "dataSource", LOCAL, "dataTable", table,
                        "targetFieldMapping", "[{\"key\":\"code\",\"sourceField\":\"t1_code\",\"isKey\":\"1\"}]"));
        JSONObject read = (JSONObject) data("loader/getDataLoaderConfig", "uuid", first);
        assertEquals("<graph/>", read.getString("graphXml"));
        JSONArray nodes = read.getJSONArray("configs");
        // Nodes come back in the order they were saved, with their settings parsed back into
        // arrays.
        assertEquals("[\"s\",\"f\",\"t\"]", JSON.toJSONString(nodes.stream().map(d -> ((JSONObject) d).getString("id")).toArray()));
        assertEquals(dataSet, nodes.getJSONObject(0).getString("dataSet"));
        assertEquals("x", nodes.getJSONObject(1).getJSONArray("filterCondition").getJSONObject(0).getString("value"));
        assertEquals("1", nodes.getJSONObject(2).getJSONArray("targetFieldMapping").getJSONObject(0).getString("isKey"));
        assertEquals("[\"f\"]", nodes.getJSONObject(2).getJSONArray("source").toJSONString());

        JSONObject loader = (JSONObject) data("loader/getDataLoader", "uuid", first, "groupList", "true");
        assertEquals(name + "_one", loader.getString("name"));
        assertNotNull(loader.getJSONArray("groupList"));
        // Asking by a name rather than a uuid answers no data.
        assertNull(data("loader/getDataLoader", "uuid", name));

        data("loader/delDataLoader", "uuid", second);
        // names gives ["..._one"]; stripping the brackets and quotes leaves the bare name, so only
        // the first loader is left.
        assertEquals(name + "_one", names(data("loader/getDataLoaderList", "searchValue", name)).replaceAll("[\\[\\]\"]", ""));
    }

    static String names(Object list) {
        // Renders each object's name into one JSON array string, e.g. ["a","b"].
        return JSON.toJSONString(((JSONArray) list).stream().map(d -> ((JSONObject) d).getString("name")).toArray());
    }

    /** OrderedDataLoaderConfig's tree: roots are nodes without a source, children follow their parents' targets. */
    @Test
    void nodesRunInTheOrderOfTheirLinksWhateverTheOrderTheyWereSavedIn() throws Exception {
        String name = unique("j7order");
        String table = sourceTable(name);
        // One-column target table; every row that reaches t lands here.
        DBUtil.update("create table " + name + "_t (code varchar(50))");
        String uuid = newLoader(name, "");
        String mapping = "[{\"key\":\"code\",\"sourceField\":\"code\"}]";
        // Saved target first: the filter's rows (a, c) and the second root's rows (all four) both reach it.
        saveNodes(uuid, node("t", "targetconnect", "f,r", "", "dataSource", LOCAL, "dataTable", name + "_t", "targetFieldMapping", mapping),
                node("f", "filter", "s", "t", "filterCondition", "[{\"field\":\"city\",\"filterType\":\"Equals\",\"value\":\"x\"}]"),
                node("o", "targetconnect", "missing", "", "dataSource", LOCAL, "dataTable", name + "_t", "targetFieldMapping", mapping),
                node("s", "sourceconnect", "", "f", "dataSource", LOCAL, "dataTable", table),
                node("r", "sourceconnect", "", "t", "dataSource", LOCAL, "dataTable", table));

        // Roots s and r have no source. s passes its four rows to f, which keeps a and c, while r
        // passes all four straight to t, so t writes a, b, c, d plus a and c.
        JSONObject message = (JSONObject) data("loader/runDataLoader", "uuid", uuid);
        // The filter reports the 4 rows it received, not the 2 it kept.
        assertEquals("size:4;", message.getString("f"));
        // o names a source that no node has and is not a root, so it never runs and gets no entry.
        assertFalse(message.containsKey("o"));
        assertEquals("[a, a, b, c, c, d]", DBUtil.queryForList("select code from " + name + "_t order by code", String.class).toString());
    }

    /** Settings kept in the node's own columns or packed into its params read back the same. */
    @Test
    void eachNodeTypesSettingsAreStoredAndReadBackAndAFailedSaveKeepsTheOldNodes() throws Exception {
        // Nine node types chained from sp to ms; only their storage is checked here, and the
        // loader is not run.
        String uuid = newLoader(unique("j7store"), "");
        saveNodes(uuid,
                node("sp", "split", "", "mg", "splitField", "code", "splitFlag", "custom", "splitCustomFlag", "#", "splitFields", "[\"a\",\"b\"]"),
                node("mg", "merge", "sp", "rc", "mergeField", "[\"a\",\"b\"]", "mergeFlag", "space", "targetField", "m"),
                node("rc", "rowColConvert", "mg", "sn", "rowField", "[\"a\"]", "rowNum", "5"),
                node("sn", "snapshot", "rc", "ct", "snapshotTableName", "snap", "snapshotType", "newTable"),
                node("ct", "count", "sn", "tr", "countGroupField", "[\"a\"]", "countField", "[{\"field\":\"b\",\"countType\":\"concat\",\"columnName\":\"c\",\"concatFlag\":\";\"}]"),
                node("tr", "trans", "ct", "sq", "transField", "a", "transDataMap", "[{\"oldValue\":\"1\",\"newValue\":\"one\"}]"),
                node("sq", "addSeq", "tr", "dml", "seqName", "no"),
                node("dml", "sqlAction", "sq", "ms", "dmlType", "2", "dmlSql", "c2VsZWN0IDE="),
                node("ms", "modeSave", "dml", "", "modeId", "7"));
        JSONArray nodes = ((JSONObject) data("loader/getDataLoaderConfig", "uuid", uuid)).getJSONArray("configs");
        assertEquals(9, nodes.size());
        // Nodes are read back in saved order, so each index names one node: 0 split, 1 merge, 2
        // row/column.
        JSONObject split = nodes.getJSONObject(0), merge = nodes.getJSONObject(1), rowCol = nodes.getJSONObject(2);
        assertEquals("code|custom|#|[\"a\",\"b\"]", split.getString("splitField") + "|" + split.getString("splitFlag") + "|"
                + split.getString("splitCustomFlag") + "|" + split.getJSONArray("splitFields").toJSONString());
        assertEquals("[\"a\",\"b\"] space m", merge.getJSONArray("mergeField").toJSONString() + " " + merge.getString("mergeFlag") + " " + merge.getString("targetField"));
        assertEquals("[\"a\"] 5", rowCol.getJSONArray("rowField").toJSONString() + " " + rowCol.getString("rowNum"));
        assertEquals("snap newTable", nodes.getJSONObject(3).getString("snapshotTableName") + " " + nodes.getJSONObject(3).getString("snapshotType"));
        JSONObject count = nodes.getJSONObject(4).getJSONArray("countField").getJSONObject(0);
        assertEquals("[\"a\"] concat c ;", nodes.getJSONObject(4).getJSONArray("countGroupField").toJSONString() + " "
                + count.getString("countType") + " " + count.getString("columnName") + " " + count.getString("concatFlag"));
        assertEquals("a one", nodes.getJSONObject(5).getString("transField") + " " + nodes.getJSONObject(5).getJSONArray("transDataMap").getJSONObject(0).getString("newValue"));
        assertEquals("no", nodes.getJSONObject(6).getString("seqName"));
        // dmlSql is stored and read back as the same Base64 text.
        assertEquals("2 c2VsZWN0IDE=", nodes.getJSONObject(7).getString("dmlType") + " " + nodes.getJSONObject(7).getString("dmlSql"));
        assertEquals("7 [\"dml\"]", nodes.getJSONObject(8).getString("modeId") + " " + nodes.getJSONObject(8).getJSONArray("source").toJSONString());

        // A node of a type the loader doesn't know fails the save, which is rolled back whole.
        assertFalse(call("loader/saveDataLoaderConfig", "uuid", uuid, "graphXml", "<graph/>", "configs",
                JSON.toJSONString(new JSONObject[] {node("x", "nosuchtype", "", "")})).getBooleanValue("api_status"));
        // Still nine, so the nodes saved before are intact.
        assertEquals(9, ((JSONObject) data("loader/getDataLoaderConfig", "uuid", uuid)).getJSONArray("configs").size());
    }
}
