/*
 * Checks the resource and template endpoints through the request helpers that WebTestBase provides
 * (data, call, unique). The first test saves two data sets into a group of their own, then lists,
 * reads and deletes them. It also inserts one form, one interface and one data source row under a
 * fresh name, and each of these shows up in its template list. The second test seeds two or more
 * sources for each template type and checks how the detailType filter narrows each list, and that
 * an unknown type fails. The private helpers build the getTemplateList form and flatten one key of
 * the returned templateList into a bracketed string that can be compared.
 */
package com.zalredex.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.bus.util.DBUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Data sets and reports as resources, and the templates a data set is built on. */
class ResourceTemplateJobTest extends WebTestBase {

    @Test
    void dataSetsAreSavedListedReadAndDeletedAsResources() throws Exception {
        // The group name is unique to this run, so the group holds only the two data sets saved
        // below and the count of 2 can't be upset by data left over from earlier runs.
        String group = unique("j6group");
        String first = saveDataset(unique("j6res"), group);
        String second = saveDataset(unique("j6res"), group);
        JSONObject resources = (JSONObject) data("resource/getResourceList", "resourceType", "dataset", "groupId", group, "current", "1", "pageSize", "10");
        assertEquals(2, resources.getIntValue("dataSetCount"));
        assertEquals("Admin", resources.getJSONArray("resourceList").getJSONObject(0).getString("creator"));
        // saveDataset always passes the DataBase template, so reading the first data set back must
        // report that as its connectTemplate.
        assertEquals("DataBase", ((JSONObject) data("resource/getDataSet", "dataSetId", first)).getString("connectTemplate"));

        String name = unique("J6Tpl");
        // The form gets the negated unique id, and its third argument is the name that the
        // CubeForm list shows.
        int id = DataConnectListingsJobTest.uniqueId();
        DataConnectListingsJobTest.form(-id, name + "_t", name, false);
        // searchText is the unique name, so each template list holds exactly the one row inserted
        // for it and prints as "[name]".
        assertEquals("[" + name + "]", names(templates("CubeForm", name)));
        // The interface row is INTERNAL and enabled, and its front_path is made unique by the
        // name.
        DBUtil.update("insert into mobilemode_api (id, name, type, front_path, is_enabled, create_time) values (?,?,'INTERNAL',?,1,'2024-01-01')", id, name, "/" + name);
        assertEquals("[" + name + "]", names(templates("Interfaces", name)));
        // The data source's pointid and its display name are both the unique name.
        DBUtil.update("insert into datasourcesetting (pointid, datasourcename, type, sortid, host) values (?,?,'mysql',1,'h')", name, name);
        assertEquals("[" + name + "]", names(templates("DataBase", name)));

        // The keys parameter takes the uuid of the data set to delete, here only the first one.
        assertEquals(true, data("resource/deleteResource", "resourceType", "dataset", "keys", first));
        JSONArray left = ((JSONObject) data("resource/getResourceList", "resourceType", "dataset", "groupId", group)).getJSONArray("resourceList");
        assertEquals(1, left.size());
        // Only the second data set is left in the group, found by its uuid.
        assertEquals(second, left.getJSONObject(0).getString("uuid"));
        // a harmless mistake: a data set without a name is refused
        assertEquals("名称不能为空", call("resource/saveDataset", "name", "", "template", "DataBase", "templateid", "x").getString("message"));
    }

    @Test
    void eachTemplateTypeListsItsOwnSourcesAndNarrowsByDetailType() throws Exception {
        String name = unique("J6Kind");
        int id = DataConnectListingsJobTest.uniqueId();
        // Two forms with neighbouring negative ids. The one whose last argument is true is listed
        // with the virtualtable image.
        DataConnectListingsJobTest.form(-id, name + "_base", name + " base", false);
        DataConnectListingsJobTest.form(-id - 1, name + "_virt", name + " virt", true);
        // A detail table row for the base form (billid -id). After it, the base form's extra value
        // reads 1 and the virtual form's reads empty.
        DBUtil.update("insert into workflow_billdetailtable (id, billid, tablename, orderid) values (?,?,'dt1',1)", id, -id);
        JSONArray forms = templates("CubeForm", name).getJSONArray("templateList");
        assertEquals("[virtualtable, dbtable]", column(forms, "image"));
        assertEquals("[, 1]", column(forms, "extra"));
        // The base detail type leaves out the virtual form.
        assertEquals("[" + name + " base]", names(templates("CubeForm", name, "detailType", "base")));

        // A mode built on the base form. The CubeMode list describes it by the form's table name,
        // name_base.
        DBUtil.update("insert into modeinfo (id, modename, formid, modetype, isdelete, dsporder) values (?,?,?,1,0,1)", id, name + " mode", -id);
        assertEquals("[" + name + "_base]", column(templates("CubeMode", name).getJSONArray("templateList"), "description"));

        // One FORM app and one EXCEL app. The html detail type keeps only the FORM app.
        DBUtil.update("insert into edc_app (id, uuid, name, displayType, isdeleted, createdate, createtime) values (?,?,?,'FORM',0,'2024-01-01','10:00'),(?,?,?,'EXCEL',0,'2024-01-02','10:00')",
                id, name + "a1", name + " form app", id + 1, name + "a2", name + " excel app");
        assertEquals("[" + name + " form app]", names(templates("EdcApps", name, "detailType", "html")));
        // The task on the EXCEL app (id + 1) is live, and the task on the FORM app is marked
        // deleted. So the EdcTask list holds one row, described by the name of the app it belongs
        // to.
        DBUtil.update("insert into edc_task (id, uuid, name, appid, isdelete, createdate, createtime) values (?,?,?,?,0,'2024-01-01','10:00'),(?,?,?,?,1,'2024-01-02','10:00')",
                id, name + "t1", name + " task", id + 1, id + 1, name + "t2", name + " gone", id);
        assertEquals("[" + name + " excel app]", column(templates("EdcTask", name).getJSONArray("templateList"), "description"));

        DBUtil.update("insert into datasourcesetting (pointid, datasourcename, type, sortid, host) values (?,?,'oracle',1,'h'),(?,?,'db2',2,'h')",
                name + "o", name + " oracle", name + "d", name + " db2");
        // The oracle filter matches only the oracle source. The db2 source matches only the other
        // filter, as the next line shows.
        assertEquals("[" + name + " oracle]", names(templates("DataBase", name, "detailType", "oracle")));
        assertEquals("[" + name + " db2]", names(templates("DataBase", name, "detailType", "other")));

        DBUtil.update("insert into mobilemode_api (id, name, type, front_path, is_enabled, create_time) values (?,?,'INTERNAL',?,1,'2024-01-01'),(?,?,'EXTERNAL',?,1,'2024-01-02')",
                id, name + " in", "/" + name + "1", id + 1, name + " out", "/" + name + "2");
        // Of one INTERNAL and one EXTERNAL interface, the EXTERNAL filter keeps only the second.
        assertEquals("[" + name + " out]", names(templates("Interfaces", name, "detailType", "EXTERNAL")));

        // call returns the whole response rather than its data, so the api_status flag can be read
        // for a template type the server doesn't know.
        JSONObject unknown = call("resource/getTemplateList", "templateType", "Nothing");
        assertFalse(unknown.getBooleanValue("api_status"));
    }

    /**
     * Saves a DataBase data set on the pool id passed as templateid and answers the new datasetId.
     */
    private static String saveDataset(String name, String group) throws IOException {
        return ((JSONObject) data("resource/saveDataset", "name", name, "template", "DataBase", "templateid", "$ECOLOGY_SYS_LOCAL_POOLNAME", "groupId", group)).getString("datasetId");
    }

    /**
     * Puts eight fixed entries first (type, search text, page 1 and page size 10), then any extra
     * key-value pairs. For example, templates("DataBase", n, "detailType", "oracle") sends ten
     * strings, so the array is sized form.length + 8.
     */
    private static JSONObject templates(String type, String searchText, String... form) throws IOException {
        String[] all = new String[form.length + 8];
        String[] head = {"templateType", type, "searchText", searchText, "current", "1", "pageSize", "10"};
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(form, 0, all, head.length, form.length);
        return (JSONObject) data("resource/getTemplateList", all);
    }

    private static String names(JSONObject templates) {
        return column(templates.getJSONArray("templateList"), "name");
    }

    /**
     * Reads the key from each row in list order and joins the values with List.toString. An empty
     * value leaves a gap, as in "[, 1]", and a missing key prints null.
     */
    private static String column(JSONArray rows, String key) {
        List<String> values = new ArrayList<>();
        rows.forEach(row -> values.add(((JSONObject) row).getString(key)));
        return values.toString();
    }
}
