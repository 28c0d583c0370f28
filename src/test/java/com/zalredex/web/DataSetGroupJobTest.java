/*
 * Checks the data set group endpoints through the inherited data helper: groups are created, data
 * sets are filed under them, and the group list, the list with data sets and the delete call are
 * compared with the rows the test put in place. Each test makes its own groups under names built
 * by unique, so every check looks a group up by uuid with find rather than by position, and other
 * groups in the shared lists do not disturb it.
 */
package com.zalredex.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.consts.GCONST;

import org.junit.jupiter.api.Test;

/** Data set groups, their listing with data sets, and the delete rule. */
class DataSetGroupJobTest extends WebTestBase {

    @Test
    void dataSetsAreFiledUnderGroupsAndOnlyAnEmptyGroupIsDeleted() throws Exception {
        // newDataSetGroup answers the new group's uuid as a plain string, which the lookups and
        // the data set's groupId below rely on.
        String full = (String) data("dataset/newDataSetGroup", "name", unique("full"));
        String empty = (String) data("dataset/newDataSetGroup", "name", unique("empty"));
        String dsName = unique("ds");
        data("dataset/newDataSet", "name", dsName, "template", "DataBase", "templateid", GCONST.SYS_LOCAL_POOLNAME, "groupId", full);

        JSONArray groups = (JSONArray) data("dataset/dataSetGroupList");
        // canDelete is 0 for the group that holds a data set and 1 for the empty one, and the
        // delete results further down must agree with these flags.
        assertEquals(0, find(groups, full).getIntValue("canDelete"));
        assertEquals(1, find(groups, empty).getIntValue("canDelete"));
        JSONArray withDs = (JSONArray) data("dataset/dataSetGroupWithDsList");
        assertEquals(dsName, find(withDs, full).getJSONArray("dataSetList").getJSONObject(0).getString("name"));
        // The listing with data sets leaves out a group with no data sets, so the empty group is
        // missing here although dataSetGroupList still shows it.
        assertNull(find(withDs, empty));

        // Deleting the group that holds a data set answers fail and leaves it listed, while the
        // empty group answers success and is gone from the next listing.
        assertEquals("fail", ((JSONObject) data("dataset/deleteGroup", "groupid", full)).getString("result"));
        assertEquals("success", ((JSONObject) data("dataset/deleteGroup", "groupid", empty)).getString("result"));
        groups = (JSONArray) data("dataset/dataSetGroupList");
        assertNotNull(find(groups, full));
        assertNull(find(groups, empty));
    }

    @Test
    void aGroupThatASheetOrADashboardUsesIsKept() throws Exception {
        String bySheet = (String) data("dataset/newDataSetGroup", "name", unique("bySheet"));
        String byBoard = (String) data("dataset/newDataSetGroup", "name", unique("byBoard"));
        // The rows are written straight into the sheet and dashboard tables and no data set is
        // filed under either group, so the refusal can come only from these references.
        DBUtil.update("insert into edc_reportSheet (uuid, name, groupId) values (?,?,?)", unique("sheet"), unique("sheet"), bySheet);
        DBUtil.update("insert into edc_board_dashboard (groupid) values (?)", byBoard);

        for (String group : new String[] {bySheet, byBoard}) {
            assertEquals("fail", ((JSONObject) data("dataset/deleteGroup", "groupid", group)).getString("result"));
            // The listing must report the same block as the refused delete for each kind of
            // reference.
            assertEquals(0, find((JSONArray) data("dataset/dataSetGroupList"), group).getIntValue("canDelete"));
        }
    }

    @Test
    void aGroupSharedAsAnAnalysisSourceIsListedOnlyForUsersGrantedIt() throws Exception {
        String group = (String) data("dataset/newDataSetGroup", "name", unique("shared"));
        data("dataset/newDataSet", "name", unique("ds"), "template", "DataBase", "templateid", GCONST.SYS_LOCAL_POOLNAME, "groupId", group);
        String setting = unique("setting");
        // The group is recorded as an analysis source under a setting, and the first right row
        // grants it to role id 2 of type hrm; the test expects the caller not to match that grant,
        // so both listings hide the group until a grant for role id 1 is added.
        DBUtil.update("insert into edc_appsresource (settinguuid, sourceid, sourcetype) values (?,?,'analysis')", setting, group);
        DBUtil.update("insert into edc_appsrgiht (settinguuid, roletype, roleid) values (?,'hrm',2)", setting);
        assertNull(find((JSONArray) data("dataset/dataSetGroupList"), group));
        assertNull(find((JSONArray) data("dataset/dataSetGroupWithDsList"), group));

        DBUtil.update("insert into edc_appsrgiht (settinguuid, roletype, roleid) values (?,'hrm',1)", setting);
        assertNotNull(find((JSONArray) data("dataset/dataSetGroupList"), group));
        assertNotNull(find((JSONArray) data("dataset/dataSetGroupWithDsList"), group));
    }

    /**
     * Scans the array in order and returns the first object whose uuid equals the given one, or
     * null when none does; uuid must not be null because equals is called on it.
     */
    private static JSONObject find(JSONArray groups, String uuid) {
        for (int i = 0; i < groups.size(); i++) {
            if (uuid.equals(groups.getJSONObject(i).getString("uuid"))) {
                return groups.getJSONObject(i);
            }
        }
        return null;
    }
}
