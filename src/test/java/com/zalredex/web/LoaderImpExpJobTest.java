/*
 * Exports loaders to a zip through the export endpoint, uploads that zip into a group named by the
 * test, and checks the copies in the database. SheetImpExpJobTest supplies the table, data set,
 * zip and upload helpers. loader saves nodes as raw JSON strings. nodes renders a loader's nodes
 * without their ids, so an original and its copy can be compared. The second test deletes the data
 * source before uploading, so the import has to recreate it from the zip.
 */
package com.zalredex.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.util.Util;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Data loaders exported to a zip and imported into a group, over the web layer. */
class LoaderImpExpJobTest extends WebTestBase {

    @Test
    void loadersAreExportedAndImportedIntoAGroup() throws Exception {
        String table = SheetImpExpJobTest.table();
        String point = unique("o'point"); // a quote in a stored id is a value, not SQL
        // A full mysql setting for the point, which the export carries; the point still exists at
        // import time.
        DBUtil.update("insert into datasourcesetting (pointid, datasourcename, type, host, port, dbname, username, password) values (?,?,?,?,?,?,?,?)",
                point, point, "mysql", "localhost", 3306, "edc", "edc", "edc");
        // Three nodes, from a data set source to a filter to a target on the point; the second
        // loader has two.
        String first = loader(unique("first"), "{\"id\":\"n1\",\"type\":\"sourcedataset\",\"dataSet\":\"" + SheetImpExpJobTest.dataSet(table) + "\",\"source\":[],\"target\":[\"n2\"]}",
                "{\"id\":\"n2\",\"type\":\"filter\",\"filterCondition\":[{\"field\":\"amount\",\"filterType\":\"gt\",\"value\":\"5\"}],\"source\":[\"n1\"],\"target\":[\"n3\"]}",
                "{\"id\":\"n3\",\"type\":\"targetconnect\",\"dataSource\":\"" + point + "\",\"dataTable\":\"" + table + "\",\"targetFieldMapping\":[],\"source\":[\"n2\"],\"target\":[]}");
        String second = loader(unique("second"), "{\"id\":\"s1\",\"type\":\"sourcedataset\",\"dataSet\":\"" + SheetImpExpJobTest.dataSet(table) + "\",\"source\":[],\"target\":[\"s2\"]}",
                "{\"id\":\"s2\",\"type\":\"targetconnect\",\"dataSource\":\"" + point + "\",\"dataTable\":\"" + table + "\",\"source\":[\"s1\"],\"target\":[]}");
        // Both uuids go comma-separated into one export, which is answered as the zip's bytes.
        byte[] zip = post("1", "/api/edc/report/loader/exportLoader", "uuid", first + "," + second);
        String group = unique("into");
        // groupId carries a group name here, and the group is then found by that name in
        // edc_reportDsGroup.
        SheetImpExpJobTest.uploaded("loader/uploadLoader?groupId=" + group, "loaders.zip", zip);

        String groupId = DBUtil.queryForObject("select uuid from edc_reportDsGroup where name = ?", String.class, group);
        JSONArray listed = (JSONArray) data("loader/getDataLoaderList", "groupId", groupId);
        assertEquals(2, listed.size());
        for (Object item : listed) {
            String copy = ((JSONObject) item).getString("uuid"), name = ((JSONObject) item).getString("name");
            // A copy whose name begins with the first loader's name and an underscore came from
            // it; any other came from the second.
            String original = name.startsWith(name(first) + "_") ? first : second;
            assertNotEquals(original, copy);
            // The node lists are equal once uuids are dropped and data sets are shown by table
            // name.
            assertEquals(nodes(original), nodes(copy));
            // The copy's source data set sits in the new group.
            String dataSet = DBUtil.queryForObject("select dataSet from edc_reportDLNode where dataLoaderId = ? and type = 'sourcedataset'", String.class, copy);
            assertEquals(groupId, DBUtil.queryForObject("select groupId from edc_reportDataSet where uuid = ?", String.class, dataSet));
        }
        // The point existed before the import, and it is still one row.
        assertEquals(1, (int) DBUtil.queryForObject("select count(1) from datasourcesetting where pointid = ?", Integer.class, point));

        // A zip holding a report export, marked by its operateType, is refused by the loader
        // upload.
        JSONObject sheets = SheetImpExpJobTest.upload("loader/uploadLoader?groupId=" + group, "sheets.zip",
                SheetImpExpJobTest.zip("a.json", "{\"operateType\":\"uploadReport\"}"));
        assertFalse(sheets.getBooleanValue("api_status"));
        // A file that is not a zip is refused too, and neither refusal adds a loader.
        assertFalse(SheetImpExpJobTest.upload("loader/uploadLoader?groupId=" + group, "notes.txt", "not a zip".getBytes(StandardCharsets.UTF_8)).getBooleanValue("api_status"));
        assertEquals(2, ((JSONArray) data("loader/getDataLoaderList", "groupId", groupId)).size());
    }

    @Test
    void anImportPointsTheNodesAtNewDataSetsAndKeepsWhatIsNotAnId() throws Exception {
        // An Esb data set built by hand: its templateId and its params' tableid hold the event
        // name rather than a uuid, while the interface table and its field link by uuid.
        String dataSet = Util.getUUID(), infTable = Util.getUUID(), event = unique("event");
        DBUtil.update("insert into edc_reportDataSet (uuid, name, template, templateId, groupId, creator, createTime, isdeleted) values (?,?,?,?,?,?,?,?)",
                dataSet, unique("esb"), "Esb", event, "default", 1, "2020-01-01 00:00:00", 0);
        DBUtil.update("insert into edc_reportDsInfTable (uuid, dataSetId, name, remark) values (?,?,?,?)", infTable, dataSet, "out", "o");
        DBUtil.update("insert into edc_reportDsInfField (uuid, dataSetId, tableId, name, remark) values (?,?,?,?,?)", Util.getUUID(), dataSet, infTable, "f1", "F1");
        DBUtil.update("insert into edc_reportDsInfParams (id, dataSetId, tableid, paramName, paramValue) values (?,?,?,?,?)", Util.getUUID(), dataSet, event, "p1", "v1");
        String point = unique("point");
        DBUtil.update("insert into datasourcesetting (pointid, datasourcename, type, dbname) values (?,?,?,?)", point, point, "mysql", "edc");
        String loader = loader(unique("remap"), "{\"id\":\"n1\",\"type\":\"sourcedataset\",\"dataSet\":\"" + dataSet + "\",\"source\":[],\"target\":[\"n2\"]}",
                "{\"id\":\"n2\",\"type\":\"targetconnect\",\"dataSource\":\"" + point + "\",\"dataTable\":\"t\",\"source\":[\"n1\"],\"target\":[]}");
        byte[] zip = post("1", "/api/edc/report/loader/exportLoader", "uuid", loader);
        DBUtil.update("delete from datasourcesetting where pointid = ?", point); // the target system lacks the data source

        String group = unique("remap");
        SheetImpExpJobTest.uploaded("loader/uploadLoader?groupId=" + group, "remap.zip", zip);
        // The only loader in the new group is the copy.
        String copy = DBUtil.queryForObject("select t1.uuid from edc_reportDataLoader t1, edc_reportDsGroup t2 where t1.groupId = t2.uuid and t2.name = ?", String.class, group);
        List<Map> nodes = DBUtil.queryForList("select dataLoaderId, dataSet from edc_reportDLNode where dataLoaderId = ? and type = 'sourcedataset'", Map.class, copy);
        String newSet = (String) nodes.get(0).get("dataSet");
        // The copied node points at a new data set.
        assertNotEquals(dataSet, newSet);
        // The event name is kept both in templateId and in the params' tableid, since it is not an
        // id.
        assertEquals(event, DBUtil.queryForObject("select templateId from edc_reportDataSet where uuid = ?", String.class, newSet));
        assertEquals(event, DBUtil.queryForObject("select tableid from edc_reportDsInfParams where dataSetId = ?", String.class, newSet));
        String newTable = DBUtil.queryForObject("select uuid from edc_reportDsInfTable where dataSetId = ?", String.class, newSet);
        // The interface table gets a new uuid, and its field's tableId follows it.
        assertNotEquals(infTable, newTable);
        assertEquals(newTable, DBUtil.queryForObject("select tableId from edc_reportDsInfField where dataSetId = ?", String.class, newSet));
        // The deleted data source is made again from the zip, with its dbname.
        assertEquals("edc", DBUtil.queryForObject("select dbname from datasourcesetting where pointid = ?", String.class, point));
    }

    /** Saves a loader of that name with the nodes (JSON objects) and answers its uuid. */
    private static String loader(String name, String... nodes) throws Exception {
        // Saved with an empty group, then found by name directly in the table, which relies on
        // names from unique.
        data("loader/saveDataLoader", "name", name, "groupId", "");
        String uuid = DBUtil.queryForObject("select uuid from edc_reportDataLoader where name = ?", String.class, name);
        // Nodes are sent as given, joined into one JSON array.
        data("loader/saveDataLoaderConfig", "uuid", uuid, "graphXml", "<graph/>", "configs", "[" + String.join(",", nodes) + "]");
        return uuid;
    }

    private static String name(String loader) {
        return DBUtil.queryForObject("select name from edc_reportDataLoader where uuid = ?", String.class, loader);
    }

    /** Each node as read back by the page, with its data set shown by its table's name. */
    private static List<String> nodes(String loader) throws Exception {
        // uuid and dataLoaderId are removed, and the data set uuid is swapped for its table name,
        // because these differ between a loader and its copy. The strings are sorted so that node
        // order does not matter.
        JSONArray configs = ((JSONObject) data("loader/getDataLoaderConfig", "uuid", loader)).getJSONArray("configs");
        return configs.stream().map(c -> (JSONObject) c).map(c -> {
            String table = DBUtil.queryForObject("select tableName from edc_reportDsTable where dataSetId = ?", String.class, c.getString("dataSet"));
            c.remove("uuid");
            c.remove("dataLoaderId");
            c.put("dataSet", table);
            return c.toJSONString();
        }).sorted().collect(Collectors.toList());
    }
}
