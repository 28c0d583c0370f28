/*
 * Covers data set filters from the web layer down to the WHERE clauses that Connect builds. It
 * also covers the SQL check, tables defined by user SQL, the table listing, and the table grants
 * that SourceRightsUtil checks. Each test builds its own sales table and data set. Filters are
 * saved either through saveFilter or directly through DataSetFilterBiz, and Connect is then asked
 * for its row conditions and its aggregate conditions. Grant rows are deleted in finally blocks,
 * so they stay out of later tests.
 */
package com.zalredex.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.bus.util.UserUtil;
import com.zalredex.consts.GCONST;
import com.zalredex.core.biz.connect.engine.Connect;
import com.zalredex.core.biz.dataset.DataSetFilterBiz;
import com.zalredex.core.entity.ReportDataSetFilter;
import com.zalredex.core.util.SourceRightsUtil;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Filters, the SQL check, SQL tables, table browsing and the table rights they rest on. */
class DataSetFilterJobTest extends WebTestBase {

    @Test
    void aFilterLimitsTheRowsAndASqlTableIsDefinedOverTheBrowsedTables() throws Exception {
        String sales = sales();
        String id = dataSet(sales);
        // An and of two parts: an or over two names, and a lower bound on amount.
        data("dataset/saveFilter", "dataSetId", id, "filters", "{type:'and',children:["
                + "{type:'or',children:[{fieldName:'t1_name',optionType:'Equals',value:'ann'},{fieldName:'t1_name',optionType:'Equals',value:'bob'}]},"
                + "{fieldName:'t1_amount',optionType:'Greater',value:'6'}]}");
        JSONObject filter = (JSONObject) data("dataset/filterInfo", "dataSetId", id);
        // The saved tree reads back with its nesting: the or's second child is bob.
        assertEquals("bob", filter.getJSONArray("children").getJSONObject(0).getJSONArray("children").getJSONObject(1).getString("value"));
        // ann 10 and bob 20 pass, ann 5 fails the amount and cid fails the names, which leaves ids
        // 1 and 2. They are sorted because the order is not fixed.
        assertEquals("1,2", rows((JSONObject) data("dataset/dataKey", "dataSetId", id, "tab", "2")).stream()
                .map(r -> ((JSONObject) r).getString("t1_id")).sorted().collect(Collectors.joining(",")));
        // flag 1 means the built SQL passed the check. The SQL itself comes back as base64.
        JSONObject check = (JSONObject) data("dataset/getCheckSql", "dataSetId", id, "showTab", "2");
        assertEquals("1", check.getString("flag"));
        // Values are compared as quoted text, here '6' for amount.
        assertTrue(fromBase64(check.getString("sql")).endsWith("where (( t1_name = 'ann'  or  t1_name = 'bob' ) and  t1_amount > '6' )"));

        // A quote in a value stays within the text that it is compared with.
        DBUtil.update("update " + sales + " set name = ? where id = 4", "o'hara");
        // The double-quoted value carries the quote through the relaxed JSON.
        data("dataset/saveFilter", "dataSetId", id, "filters", "{type:'and',children:[{fieldName:'t1_name',optionType:'Equals',value:\"o'hara\"}]}");
        assertEquals("1", ((JSONObject) data("dataset/getCheckSql", "dataSetId", id, "showTab", "2")).getString("flag"));
        // Only the renamed row matches.
        assertEquals("4", rows((JSONObject) data("dataset/dataKey", "dataSetId", id, "tab", "2")).getJSONObject(0).getString("t1_id"));

        JSONObject temp = (JSONObject) data("dataset/saveTempTable", "dataSetId", id, "name", "two",
                "sql", base64("select \"name\", amount from " + sales));
        // Its table name is the SQL in brackets, with the double quotes around name taken out.
        assertEquals("(select name, amount from " + sales + ")", temp.getString("tableName"));
        assertEquals(temp.getString("tableName"), ((JSONObject) data("dataset/tempTableInfo", "uuid", temp.getString("uuid"))).getString("tableName"));
        // Its fields are read by sending that bracketed SQL as the source.
        assertEquals("name,amount", ((JSONArray) data("dataset/getTableFields", "dataSetId", id, "source", base64(temp.getString("tableName"))))
                .stream().map(f -> ((JSONObject) f).getString("name")).collect(Collectors.joining(",")));
        String tables = ((JSONArray) data("dataset/listAllTables", "dataSetId", id)).toJSONString();
        // The listed tables hold the sales table by name and the temp table by its uuid.
        assertTrue(tables.contains("\"tableName\":\"" + sales + "\"") && tables.contains(temp.getString("uuid")));

        // A condition on a column that the data set lacks makes the check fail instead of the call.
        data("dataset/saveFilter", "dataSetId", id, "filters", JSON.toJSONString(customFilter("nosuch >= 7", "")));
        // flag 0 reports the failed check.
        assertEquals("0", ((JSONObject) data("dataset/getCheckSql", "dataSetId", id, "showTab", "2")).getString("flag"));
    }

    @Test
    void aSavedFilterTreeGivesItsConditionsAndItsAggregateConditionsApart() throws Exception {
        String id = dataSet(sales());
        // The filter is saved through the biz directly, without the web layer.
        new DataSetFilterBiz().save(id, JSON.parseObject("{type:'and',children:["
                + "{type:'or',children:[{fieldName:'t1_name',optionType:'Equals',value:'bob'},{fieldName:'t1_name',optionType:'Null'}]},"
                + "{fieldName:'t1.amount',optionType:'Greater',value:'6'},{fieldName:'agg_t1_total',optionType:'Less',value:'30'}]}",
                ReportDataSetFilter.class));
        Connect connect = Connect.getInstance(id);
        // t1.amount becomes t1_amount, Null becomes is null, and the agg_ field is kept out of the
        // row conditions.
        assertEquals("(( t1_name = 'bob'  or  t1_name is null ) and  t1_amount > '6' )", connect.getSqlWhere(id));
        // The agg_ field moves to the aggregate conditions without its prefix.
        assertEquals("( t1_total < '30' )", connect.getAggSqlWhere(id));
    }

    @Test
    void aCustomSqlFilterGivesItsOwnConditionsOrNone() throws Exception {
        String id = dataSet(sales());
        // The same instance is asked again after each save and gives the new conditions.
        Connect connect = Connect.getInstance(id);
        new DataSetFilterBiz().save(id, customFilter("t1_amount >= 7", "agg_t1_total > 9"));
        // Custom SQL is used as written for the rows.
        assertEquals("t1_amount >= 7", connect.getSqlWhere(id));
        // For the aggregates the agg_ prefix is dropped.
        assertEquals("t1_total > 9", connect.getAggSqlWhere(id));
        new DataSetFilterBiz().save(id, customFilter("", ""));
        // Empty custom SQL gives 1=1 for both, a condition that keeps every row.
        assertEquals("1=1", connect.getSqlWhere(id));
        assertEquals("1=1", connect.getAggSqlWhere(id));
    }

    @Test
    void aTableThatNoGrantCoversIsNamedWhateverItsCaseOrSchema() throws Exception {
        String sales = sales();
        String id = dataSet(sales);
        String secret = unique("j5secret");
        DBUtil.update("create table " + secret + " (id int, v int)");
        String setting = unique("set");
        // The resource is registered in upper case and given no grant, while the table was created
        // in lower case.
        DBUtil.update("insert into edc_appsresource (settinguuid, sourceid, sourcetype) values (?,?,'dataset')", setting, secret.toUpperCase());
        try {
            // The secret table is named with a schema and in upper case, and {who} stays in the
            // text as written.
            String sql = "select s.name, x.v from " + sales + " s join edc." + secret.toUpperCase() + " x on x.id = s.id where s.name = '{who}'";
            JSONObject temp = (JSONObject) data("dataset/saveTempTable", "dataSetId", id, "name", "denied", "sql", base64(sql));
            // The error names the table as it is written in the SQL.
            assertTrue(temp.getString("errMsg").contains("edc." + secret.toUpperCase()));
            // No uuid comes back, so nothing was saved.
            assertEquals(null, temp.getString("uuid"));
            // The listed tables leave out the table that no grant covers.
            assertFalse(((JSONArray) data("dataset/listAllTables", "dataSetId", id)).toJSONString().contains("\"" + secret + "\""));
            // Text that is not a select names no table to refuse.
            assertEquals(Collections.emptyList(), SourceRightsUtil.checkSourceRight("not a select " + secret, UserUtil.getUser(1), null));
        } finally {
            // The resource row is deleted even when an assertion fails.
            DBUtil.update("delete from edc_appsresource where settinguuid = ?", setting);
        }
    }

    @Test
    void aGrantToTheUserOrToARoleOfTheUserLiftsTheCheck() {
        String secret = unique("j5secret");
        String setting = unique("set");
        // nanoTime modulo 10^8, plus 10^8, gives a role id above 0 and below 200,000,000 that
        // differs from run to run.
        int role = (int) (System.nanoTime() % 100000000) + 100000000;
        String sql = "select * from " + secret;
        // Registering the table as a resource means that a grant is needed to use it.
        DBUtil.update("insert into edc_appsresource (settinguuid, sourceid, sourcetype) values (?,?,'dataset')", setting, secret);
        try {
            // A grant to user 1 directly, with roletype hrm.
            DBUtil.update("insert into edc_appsrgiht (settinguuid, roletype, roleid) values (?,'hrm',1)", setting);
            assertEquals(Collections.emptyList(), SourceRightsUtil.checkSourceRight(sql, UserUtil.getUser(1), null));
            // User 2 is still refused, and the refused table is returned by name.
            assertEquals(Collections.singletonList(secret), SourceRightsUtil.checkSourceRight(sql, UserUtil.getUser(2), null));

            // A grant to the role, with user 2 added as a member of that role.
            DBUtil.update("insert into edc_appsrgiht (settinguuid, roletype, roleid) values (?,'roles',?)", setting, role);
            DBUtil.update("insert into hrmrolemembers (roleid, resourceid, resourcetype) values (?,2,1)", role);
            // The role's grant now lifts the check for user 2.
            assertEquals(Collections.emptyList(), SourceRightsUtil.checkSourceRight(sql, UserUtil.getUser(2), null));
        } finally {
            // All three kinds of row are deleted whatever the outcome.
            DBUtil.update("delete from edc_appsresource where settinguuid = ?", setting);
            DBUtil.update("delete from edc_appsrgiht where settinguuid = ?", setting);
            DBUtil.update("delete from hrmrolemembers where roleid = ?", role);
        }
    }

    /** A filter of custom SQL (condition type 2): the conditions of the rows and of the aggregates. */
    private static ReportDataSetFilter customFilter(String cusSql, String aggSql) {
        ReportDataSetFilter filter = new ReportDataSetFilter();
        filter.setType("and");
        filter.setConditionType("2");
        JSONObject sql = new JSONObject();
        // Both conditions are stored as base64 inside the JSON of conditionSql.
        sql.put("cusSql", base64(cusSql));
        sql.put("aggSql", base64(aggSql));
        filter.setConditionSql(sql.toJSONString());
        return filter;
    }

    /** A table of four sales: ann 10 and 5, bob 20, cid 7. */
    private static String sales() {
        String name = unique("j5sales");
        DBUtil.update("create table " + name + " (id int, name varchar(50), amount decimal(10,2), creator int)");
        DBUtil.update("insert into " + name + " values (1,'ann',10,1),(2,'bob',20,2),(3,'ann',5,1),(4,'cid',7,1)");
        return name;
    }

    /** A data set of the local pool over the one table. */
    private static String dataSet(String table) throws Exception {
        String name = unique("ds");
        // newDataSet on the local pool answers with the new id under datasetId.
        String id = ((JSONObject) data("dataset/newDataSet", "name", name, "template", "DataBase",
                "templateid", GCONST.SYS_LOCAL_POOLNAME, "groupId", "default")).getString("datasetId");
        String tables = "[{tableName:'" + table + "',name:'" + table + "',nameIndex:'1',refTable:'0',relatedFields:[]}]";
        // Parsing and reprinting turns the relaxed single-quoted text into plain JSON before it is
        // encoded.
        data("dataset/saveDataSet", "dataSetId", id, "name", name, "tables", base64(JSONArray.parseArray(tables).toJSONString()));
        return id;
    }

    private static String base64(String text) {
        // Encodes the text's UTF-8 bytes as standard base64, the form in which SQL, tables and
        // conditions are sent.
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String fromBase64(String text) {
        // Decodes base64 back to UTF-8 text, as the sql from getCheckSql needs.
        return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
    }

    /** The rows of a paged list, read from the host's table stand-in. */
    private static JSONArray rows(JSONObject list) throws Exception {
        // The first page, of up to 100 rows, for the list's session key.
        String path = "/host/table/datas?current=1&pageSize=100&dataKey=" + list.getString("sessionkey");
        // The body is parsed as UTF-8 JSON, and only its datas array is returned.
        return JSONObject.parseObject(new String(post("1", path), StandardCharsets.UTF_8)).getJSONArray("datas");
    }
}
