/*
 * Checks the edc_log change log and its rollback, through the dataset and logger endpoints and by
 * reading edc_log directly. A rollback is refused while a later log of the same type is still
 * active. A successful rollback moves the entry from the base tab to the redo tab and writes a
 * type-9 log whose logref is the rolled-back logid, with the undo and redo SQL swapped. The
 * helpers write log rows of the test's own, read a tab of the log list through its session key,
 * and find a row by its logref.
 */
package com.zalredex.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.util.DateUtil;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The change log of new data set groups and its rollback. */
class RollbackLogJobTest extends WebTestBase {

    @Test
    void theNewerOfTwoNewGroupsIsRolledBackFirstAndTheRollbackIsLoggedThenTheOlder() throws Exception {
        // The groups are created in this order, so the newer group's log is the later one.
        String older = (String) data("dataset/newDataSetGroup", "name", unique("older"));
        String newer = (String) data("dataset/newDataSetGroup", "name", unique("newer"));
        JSONArray base = logs("base");
        JSONObject olderLog = byRef(base, older);
        JSONObject newerLog = byRef(base, newer);
        assertEquals(1, newerLog.getIntValue("logtype"));
        assertEquals(4, newerLog.getIntValue("logreftype"));

        // The older log is refused while the newer, uncancelled log of the same type still stands.
        // Rolling back the newer one answers null, which means it succeeded.
        assertEquals("请先撤销晚于当前操作的修改", data("logger/rollback", "logid", olderLog.getString("logid")));
        assertNull(data("logger/rollback", "logid", newerLog.getString("logid")));

        String groups = ((JSONArray) data("dataset/dataSetGroupList")).toJSONString();
        assertTrue(groups.contains(older));
        assertFalse(groups.contains(newer));
        // After its rollback, the newer log is listed on the redo tab and no longer on the base
        // tab.
        assertNotNull(byRef(logs("redo"), newer));
        base = logs("base");
        assertNull(byRef(base, newer));
        // The rollback's own log is found by the original logid, which it stores as its logref.
        JSONObject undo = byRef(base, newerLog.getString("logid"));
        assertEquals(9, undo.getIntValue("logtype"));
        assertEquals(5, undo.getIntValue("logreftype"));

        // With the newer change undone, nothing later blocks the older one any more.
        assertNull(data("logger/rollback", "logid", olderLog.getString("logid")));
        assertFalse(((JSONArray) data("dataset/dataSetGroupList")).toJSONString().contains(older));
    }

    @Test
    void aGroupsLogKeepsItsUndoSqlAndItsRollbackKeepsThatAsRedo() throws Exception {
        String group = (String) data("dataset/newDataSetGroup", "name", unique("group"));
        // The map keys are read in lower case, as the row map comes back, even though the query
        // names the columns in mixed case.
        Map log = DBUtil.queryForObject("select logid, rollbackSql, redoSql from edc_log where logRef = ?", Map.class, group);
        // rollbackSql is a JSON array of SQL strings. For a new group it holds one delete of the
        // group row by its uuid.
        assertEquals("[\" delete from edc_reportDsGroup where uuid = '" + group + "' \"]", log.get("rollbacksql"));

        data("logger/rollback", "logid", "" + log.get("logid"));
        Map undo = DBUtil.queryForObject("select rollbackSql, redoSql from edc_log where logRef = ? and logType = 9", Map.class, "" + log.get("logid"));
        // The type-9 log swaps the two lists: the original undo becomes its redo, and the original
        // redo becomes its undo.
        assertEquals(log.get("rollbacksql"), undo.get("redosql"));
        assertEquals(log.get("redosql"), undo.get("rollbacksql"));
    }

    @Test
    void laterLogsThatAreCancelledOrOfAnotherTypeDoNotBlockARollback() throws Exception {
        String table = unique("j4undo");
        DBUtil.update("create table " + table + " (id int)");
        DBUtil.update("insert into " + table + " (id) values (1)");
        // The log to roll back deletes every row of the scratch table. After it come a cancelled
        // log of the same type and an active log of type 2. The rollback succeeds, so neither of
        // these blocks it.
        String logId = log(1, 0, "[\"delete from " + table + "\"]");
        log(1, 1, "[]");
        log(2, 0, "[]");

        assertNull(data("logger/rollback", "logid", logId));
        // A count of 0 shows that the stored rollback SQL really ran.
        assertEquals(0, (int) DBUtil.queryForObject("select count(1) from " + table, Integer.class));

        // A change that is rolled back already is not rolled back again.
        DBUtil.update("insert into " + table + " (id) values (2)");
        // Row 2 was added after the first rollback. It survives, because the second attempt is
        // refused and its SQL doesn't run.
        assertEquals("该操作已撤销", data("logger/rollback", "logid", logId));
        assertEquals(1, (int) DBUtil.queryForObject("select count(1) from " + table, Integer.class));
    }

    /** Writes an edc_log row of the test's own and answers its logid. */
    private static String log(int type, int isCancel, String rollbackSql) {
        // The uuid is used both as the row's uuid and as its logRef. The logid is then looked up
        // by that uuid.
        String uuid = unique("log");
        DBUtil.update("insert into edc_log (uuid, logtype, logRef, logRefType, logcontent, operatorName, operateDatetime, isCancel, rollbackSql, redoSql) values (?,?,?,4,'test','Admin',?,?,?,'[]')",
                uuid, type, uuid, DateUtil.getCurDateTime(), isCancel, rollbackSql);
        return DBUtil.queryForObject("select logid from edc_log where uuid = ?", String.class, uuid);
    }

    private static JSONArray logs(String tab) throws Exception {
        JSONObject list = (JSONObject) data("logger/getLoggerList", "loggerTab", tab);
        // A page size of 100 covers the rows this test needs to find. The list is fetched as user
        // 1.
        String path = "/host/table/datas?current=1&pageSize=100&dataKey=" + list.getString("sessionkey");
        return JSONObject.parseObject(new String(post("1", path), StandardCharsets.UTF_8)).getJSONArray("datas");
    }

    /**
     * Answers the first row whose logref equals ref, or null when none does. ref must not be null.
     */
    private static JSONObject byRef(JSONArray logs, String ref) {
        for (int i = 0; i < logs.size(); i++) {
            if (ref.equals(logs.getJSONObject(i).getString("logref"))) {
                return logs.getJSONObject(i);
            }
        }
        return null;
    }
}
