/*
 * Checks right tables end to end. Before each test a fresh form is made over a new mode table, and
 * a second user is created with the EDC:ReportDesign right. After each test the form, user and
 * right rows are removed, but the mode table is left in place. Each test saves a right table that
 * calls the getModeRightSql endpoint, places it in a data set's table layout, and then previews
 * the data set as user 1 and as the second user to compare the ids each one can see. The helpers
 * create the data set, save its layout Base64-encoded, and fetch preview rows through a session
 * key in the way a signed-in page does.
 */
package com.zalredex.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.consts.GCONST;
import com.zalredex.core.biz.dataset.DataSetRightTableBiz;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Right tables, which limit a data set's rows to those of the calling user. Each test has
 * a form whose rows of mode 77 belong to user 1 (ids 1, 2) and to a user of its own (id 3), and one
 * row of mode 78.
 */
class RightTableJobTest extends WebTestBase {

    /**
     * The form id set before each test. Its neighbour, stored in other, is used as the second
     * user's id.
     */
    private int form;
    private int other;
    private String mode;

    @BeforeEach
    void formOfTwoUsers() {
        // For example, nanoTime 123456789012 % 100000000 is 56789012, which gives form 156789012
        // and other 156789013. The offset keeps the ids well above small fixed ids such as user 1.
        form = (int) (System.nanoTime() % 100000000) + 100000000;
        other = form + 1;
        mode = unique("j5mode");
        DBUtil.update("create table " + mode + " (id int, formmodeid int, modedatacreater int, name varchar(20))");
        // The owner of row 3 is bound as a parameter because it is the second user's id.
        DBUtil.update("insert into " + mode + " values (1,77,1,'a1'),(2,77,1,'a2'),(3,77,?,'b1'),(4,78,1,'c1')", other);
        // The workflow_bill row ties the form id to the mode table. The right tables below are
        // given this form id.
        DBUtil.update("insert into workflow_bill (id, tablename) values (?,?)", form, mode);
        DBUtil.update("insert into hrmresource (id, lastname) values (?,'j5')", other);
        // The second user has to exist as an hrmresource and hold this right key before previews
        // can be made as that user.
        DBUtil.update("insert into hrm_right (userid, rightkey) values (?,'EDC:ReportDesign')", other);
    }

    @AfterEach
    void dropUser() {
        DBUtil.update("delete from workflow_bill where id = ?", form);
        DBUtil.update("delete from hrmresource where id = ?", other);
        DBUtil.update("delete from hrm_right where userid = ?", other);
    }

    @Test
    void aModeRightTableJoinedToTheFormShowsEachUserTheirOwnRows() throws Exception {
        String id = dataSet();
        // The right table posts formId and modeId 77 to its server path. Its one field, id, is
        // what the data set joins on.
        JSONObject right = (JSONObject) data("dataset/saveRightTable", "dataSetId", id, "name", "mine", "rightTableType", "mode",
                "methodType", "post", "serverPath", "/api/edc/report/dataset/getModeRightSql",
                "paramDatas", "[{paramName:'formId',paramValue:'" + form + "'},{paramName:'modeId',paramValue:'77'}]",
                "rightTableFields", "[{fieldName:'id',remark:'ID'}]");
        String table = right.getString("tableName");
        // The right table's physical name is derived from its uuid, and listAllTables shows that
        // name once the right table is saved.
        assertEquals("edc_rightsql_" + right.getString("uuid"), table);
        assertEquals("ID", ((JSONObject) data("dataset/rightTableInfo", "uuid", right.getString("uuid")))
                .getJSONArray("rightTablefieldsArr").getJSONObject(0).getString("remark"));
        assertTrue(((JSONArray) data("dataset/listAllTables", "dataSetId", id)).toJSONString().contains(table));

        // The mode table is t1 and the right table is t2, joined INNER on id = id. So a row stays
        // only where the right table gives that user its id.
        save(id, "{tableName:'" + mode + "',name:'form',nameIndex:'1',refTable:'0',relatedFields:[]},"
                + "{tableName:'" + table + "',name:'mine',nameIndex:'2',refTable:'1',joinType:'INNER',relatedFields:[['id','id']]}");
        // User 1 sees rows 1 and 2, and the second user sees row 3. Row 4 belongs to mode 78 and
        // is left out for both.
        assertEquals("1,2", ids(1, id, "t1_id"));
        assertEquals("3", ids(other, id, "t1_id"));

        // Without a form the mode gives no right SQL.
        assertEquals("", ((JSONObject) data("dataset/getModeRightSql", "modeId", "77")).getString("rightSql"));

        // Deleting by uuid also removes the table from the data set's list of tables.
        data("dataset/doDeleteRightSql", "uuid", right.getString("uuid"));
        assertFalse(((JSONArray) data("dataset/listAllTables", "dataSetId", id)).toJSONString().contains(table));
    }

    @Test
    void aRightTableAsksItsServerPathByGetWithItsParametersAsTheCallingUser() throws Exception {
        String id = dataSet();
        // This right table asks by GET for mode 78 and is the data set's only table. It is read as
        // t1, so its ids come back under t1_id.
        JSONObject right = (JSONObject) data("dataset/saveRightTable", "dataSetId", id, "name", "mine", "rightTableType", "mode",
                "methodType", "get", "serverPath", "/api/edc/report/dataset/getModeRightSql",
                "paramDatas", "[{paramName:'formId',paramValue:'" + form + "'},{paramName:'modeId',paramValue:'78'}]",
                "rightTableFields", "[{fieldName:'id'}]");
        save(id, "{tableName:'" + right.getString("tableName") + "',name:'mine',nameIndex:'1',refTable:'0',relatedFields:[]}");
        // Row 4 of mode 78 was created by user 1, so the second user gets no rows and the joined
        // string is empty.
        assertEquals("4", ids(1, id, "t1_id"));
        assertEquals("", ids(other, id, "t1_id"));
        assertEquals("", new DataSetRightTableBiz().getRealTable(mode, null));
    }

    /**
     * Creates an empty DataBase data set on the local pool in the default group and answers its
     * id.
     */
    private static String dataSet() throws Exception {
        return ((JSONObject) data("dataset/newDataSet", "name", unique("ds"), "template", "DataBase",
                "templateid", GCONST.SYS_LOCAL_POOLNAME, "groupId", "default")).getString("datasetId");
    }

    private static void save(String id, String tables) throws Exception {
        // The table list is written in lenient single-quoted form. Parsing it with fastjson and
        // writing it out again turns it into standard JSON before it is Base64-encoded as UTF-8.
        String json = JSONArray.parseArray("[" + tables + "]").toJSONString();
        data("dataset/saveDataSet", "dataSetId", id, "name", unique("ds"), "tables",
                Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
    }

    /** The sorted values of one column of the data set's preview, as the user sees it. */
    private static String ids(int userId, String id, String column) throws Exception {
        // Tab 2 asks for a preview key as the given user. The rows are then fetched through the
        // session key it returns, as that same user.
        JSONObject preview = pageCall("" + userId, "/api/edc/report/dataset/dataKey", "dataSetId", id, "tab", "2");
        String path = "/host/table/datas?current=1&pageSize=100&dataKey=" + preview.getJSONObject("data").getString("sessionkey");
        // The values are sorted so that row order doesn't matter. No rows joins to the empty
        // string.
        return JSONObject.parseObject(new String(post("" + userId, path), StandardCharsets.UTF_8)).getJSONArray("datas").stream()
                .map(r -> ((JSONObject) r).getString(column)).sorted().collect(Collectors.joining(","));
    }

    /** A POST as a signed-in page sends it: with the session's cookie. */
    private static JSONObject pageCall(String userId, String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        // The form is read as key-value pairs, so an odd length throws on form[i + 1]. Values are
        // URL-encoded and keys are not.
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = open(userId, path);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // Each call sends a fresh, unique session cookie, so no session state carries over from
        // one call to the next.
        connection.setRequestProperty("Cookie", "JSESSIONID=" + unique("page"));
        // The body is written, and the stream closed, before read asks for the response.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return JSONObject.parseObject(new String(read(connection), StandardCharsets.UTF_8));
    }
}
