/*
 * Runs loaders end to end through the web layer, and also calls the workers directly through
 * DataLoaderWorker.getInstance with rows parsed from fastjson text. config, rows and run build a
 * node and feed it rows without a saved loader. show and table render rows or query results as one
 * space-separated string for comparison. The loader fixtures come from LoaderDesignJobTest's
 * static helpers. Several workers change the rows they are given in place, so the tests check the
 * same list after a run.
 */
package com.zalredex.web;

import static com.zalredex.web.LoaderDesignJobTest.LOCAL;
import static com.zalredex.web.LoaderDesignJobTest.newLoader;
import static com.zalredex.web.LoaderDesignJobTest.node;
import static com.zalredex.web.LoaderDesignJobTest.saveNodes;
import static com.zalredex.web.LoaderDesignJobTest.sourceTable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.loader.DataLoaderCalcCountUtil;
import com.zalredex.core.biz.loader.DataLoaderCalcFilterUtil;
import com.zalredex.core.biz.loader.DataLoaderWorker;
import com.zalredex.core.entity.DataLoaderConfig;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Running a data loader, its status, and the rule of each kind of worker. */
class LoaderRunJobTest extends WebTestBase {

    /** A node config as the page sends it (fastjson, single quotes allowed). */
    static DataLoaderConfig config(String json, String params) {
        // Each call gets a fresh uuid. params is the raw JSON string that split, merge,
        // rowColConvert and snapshot below read their settings from.
        DataLoaderConfig config = JSON.parseObject(json, DataLoaderConfig.class);
        config.setUuid(unique("node"));
        config.setParams(params);
        return config;
    }

    static List<Map> rows(String json) {
        return JSON.parseArray(json, Map.class);
    }

    static List<Map> run(DataLoaderConfig config, List<Map> rows) {
        // Passes no second config and the full range 0 to rows.size(). It answers what the worker
        // returns, and several workers change the given rows in place.
        return DataLoaderWorker.getInstance(config, null, 0, rows.size()).get(rows);
    }

    /** The given fields of each row, joined: "a/x b/y". */
    static String show(List<Map> rows, String... fields) {
        // A missing field shows as null through String.valueOf and an empty one as nothing:
        // {code:a} shown with code and city gives a/null.
        return rows.stream().map(r -> Arrays.stream(fields).map(f -> String.valueOf(r.get(f)))
                .collect(Collectors.joining("/"))).collect(Collectors.joining(" "));
    }

    /** The rows of a one-column select, joined. */
    static String table(String sql) {
        return String.join(" ", DBUtil.queryForList(sql, String.class));
    }

    @Test
    void aLoaderMovesFilteredAndCountedRowsToItsTargetsAndReportsItsStatus() throws Exception {
        String name = unique("j7run");
        // Source rows are a/x/1, b/y/2, c/x/3 and d/z/4; s feeds both the trans branch and the
        // count branch.
        String table = sourceTable(name);
        DBUtil.update("create table " + name + "_a (code varchar(50), city varchar(50), amount int)");
        DBUtil.update("create table " + name + "_b (city varchar(50), total decimal(10,2), n int)");
        String uuid = newLoader(name, "");
        // The filter's second condition lacks its comparison and value: it is left out.
        saveNodes(uuid, node("s", "sourceconnect", "", "tr,c", "dataSource", LOCAL, "dataTable", table),
                node("tr", "trans", "s", "f", "transField", "code", "transDataMap", "[{\"oldValue\":\"a\",\"newValue\":\"A\"}]"),
                node("f", "filter", "tr", "ta", "filterCondition", "[{\"field\":\"city\",\"filterType\":\"Equals\",\"value\":\"x\"},{\"field\":\"code\"}]"),
                node("ta", "targetconnect", "f", "", "dataSource", LOCAL, "dataTable", name + "_a", "targetFieldMapping",
                        "[{\"key\":\"code\",\"sourceField\":\"code\"},{\"key\":\"city\",\"sourceField\":\"city\"},{\"key\":\"amount\",\"sourceField\":\"amount\"}]"),
                node("c", "count", "s", "tb", "countGroupField", "[\"city\"]",
                        "countField", "[{\"field\":\"amount\",\"countType\":\"sum\",\"columnName\":\"total\"},{\"countType\":\"count\",\"columnName\":\"n\"}]"),
                node("tb", "targetconnect", "c", "", "dataSource", LOCAL, "dataTable", name + "_b", "targetFieldMapping",
                        "[{\"key\":\"city\",\"sourceField\":\"city\"},{\"key\":\"total\",\"sourceField\":\"total\"},{\"key\":\"n\",\"sourceField\":\"n\"}]"));
        // Before any run the status holds only process 0.
        assertEquals("{\"process\":0}", JSON.toJSONString(data("loader/getRunStatus", "uuid", uuid)));

        JSONObject message = (JSONObject) data("loader/runDataLoader", "uuid", uuid);
        // f got all 4 rows, and ta got the 2 with city x.
        assertEquals("size:4;", message.getString("f"));
        assertEquals("size:2;", message.getString("ta"));
        // trans turned a into A before the filter; b and d fail city x.
        assertEquals("A/x/1 c/x/3", table("select concat_ws('/', code, city, amount) from " + name + "_a order by code"));
        // Grouped by city, x sums 1+3 to 4.00 over 2 rows, and y and z have one row each. The
        // decimal column adds the two places, and n counts rows with no field named.
        assertEquals("x/4.00/2 y/2.00/1 z/4.00/1", table("select concat_ws('/', city, total, n) from " + name + "_b order by city"));
        JSONObject status = (JSONObject) data("loader/getRunStatus", "uuid", uuid);
        // After a run the status is finish at 100.
        assertEquals("finish 100", status.getString("status") + " " + status.getString("process"));

        // Reset clears the status and sets process back to 0.
        data("loader/resetStatus", "uuid", uuid);
        status = (JSONObject) data("loader/getRunStatus", "uuid", uuid);
        assertNull(status.get("status"));
        assertEquals(0, status.getIntValue("process"));
    }

    /** Each target of a node that forks gets its own copy of the rows. */
    @Test
    void aBranchChangingItsRowsLeavesTheOtherBranchsRowsAsTheyWere() throws Exception {
        String name = unique("j7fork");
        DBUtil.update("create table " + name + " (code varchar(50))");
        DBUtil.update("insert into " + name + " values ('a'),('b')");
        DBUtil.update("create table " + name + "_a (code varchar(50))");
        DBUtil.update("create table " + name + "_b (code varchar(50))");
        String uuid = newLoader(name, "");
        String mapping = "[{\"key\":\"code\",\"sourceField\":\"code\"}]";
        saveNodes(uuid, node("s", "sourceconnect", "", "tr,tb", "dataSource", LOCAL, "dataTable", name),
                node("tr", "trans", "s", "ta", "transField", "code", "transDataMap", "[{\"oldValue\":\"a\",\"newValue\":\"A\"}]"),
                node("ta", "targetconnect", "tr", "", "dataSource", LOCAL, "dataTable", name + "_a", "targetFieldMapping", mapping),
                node("tb", "targetconnect", "s", "", "dataSource", LOCAL, "dataTable", name + "_b", "targetFieldMapping", mapping));

        // tr turns a into A on its copy only; had the rows been shared, tb would also write A.
        data("loader/runDataLoader", "uuid", uuid);
        assertEquals("A b", table("select code from " + name + "_a order by code"));
        assertEquals("a b", table("select code from " + name + "_b order by code"));
    }

    @Test
    void filterKeepsRowsPassingEveryFullConditionAndCountAggregatesEachGroup() {
        // Rows are a/x/1, b/x/2, a/x/3 and c/y with an empty amount.
        List<Map> data = rows("[{'code':'a','city':'x','kind':'p','amount':1},{'code':'b','city':'x','kind':'q','amount':2},"
                + "{'code':'a','city':'x','kind':'p','amount':3},{'code':'c','city':'y','kind':'p','amount':''}]");
        // The third condition has no filterType, so it is not applied, and b passes even though
        // its code is not a.
        DataLoaderCalcFilterUtil filter = new DataLoaderCalcFilterUtil(config("{'filterCondition':[{'field':'city','filterType':'Equals','value':'x'},"
                + "{'field':'amount','filterType':'Greater','value':'1'},{'field':'code','value':'a'}]}", null));
        // Row 1 fails amount > 1 and row 4 fails city x, which leaves b and a in input order.
        assertEquals("b a", show(data.stream().filter(filter::match).collect(Collectors.toList()), "code"));
        // An empty condition list keeps every row.
        assertEquals(4, data.stream().filter(new DataLoaderCalcFilterUtil(config("{'filterCondition':[]}", null))::match).count());

        // Groups by city and kind with each count kind over amount or code; codes uses the default
        // comma and semi a custom ;.
        DataLoaderConfig count = config("{'countGroupField':['city','kind'],'countField':["
                + "{'field':'amount','countType':'sum','columnName':'sum'},{'field':'amount','countType':'avg','columnName':'avg'},"
                + "{'field':'amount','countType':'max','columnName':'max'},{'field':'amount','countType':'min','columnName':'min'},"
                + "{'countType':'count','columnName':'n'},{'field':'code','countType':'distinctcount','columnName':'dc'},"
                + "{'field':'code','countType':'concat','columnName':'codes'},{'field':'code','countType':'concat','columnName':'semi','concatFlag':';'},"
                + "{'field':'code','countType':'median','columnName':'med'}]}", null);
        List<Map> groups = new DataLoaderCalcCountUtil().groupBy(data, count, 0, data.size());
        // x/p holds amounts 1 and 3: sum 4.00, avg 2.00, max 3.00, min 1.00, 2 rows, 1 distinct
        // code and codes a,a. The empty amount of y/p counts as 0.00, and med shows null in each
        // group.
        assertEquals("x/p/4.00/2.00/3.00/1.00/2/1/a,a/a;a/null x/q/2.00/2.00/2.00/2.00/1/1/b/b/null y/p/0.00/0.00/0.00/0.00/1/1/c/c/null",
                show(groups, "city", "kind", "sum", "avg", "max", "min", "n", "dc", "codes", "semi", "med"));
        // A count node without group fields hands its rows on as they are.
        assertSame(data, run(config("{'type':'count','countGroupField':[]}", null), data));
    }

    @Test
    void transformSplitMergeAndRowColumnWorkersReshapeRows() {
        // Rows: code a,b,x,y with city x and amount 1; code d,e with an empty city and amount 2;
        // code p q r with city z and amount 3.
        List<Map> data = rows("[{'code':'a,b,x,y','city':'x','amount':1},{'code':'d,e','city':'','amount':2},{'code':'p q r','city':'z','amount':3}]");
        // Values match as text, so 1 and 3 are mapped, while 2 has no mapping and stays.
        run(config("{'type':'trans','transField':'amount','transDataMap':[{'oldValue':'1','newValue':'one'},{'oldValue':'3','newValue':'three'}]}", null), data);
        assertEquals("one 2 three", show(data, "amount"));

        // Fields past the pieces are set to empty strings, not left out: d,e fills f3 and f4 with
        // nothing, and p q r, which holds no comma, goes whole into f1.
        run(config("{'type':'split'}", "{'splitField':'code','splitFlag':',','splitFields':['f1','f2','f3','f4']}"), data);
        assertEquals("a/b/x/y d/e// p q r///", show(data, "f1", "f2", "f3", "f4"));
        // The last field takes whatever is left.
        run(config("{'type':'split'}", "{'splitField':'code','splitFlag':'space','splitFields':['s1','s2']}"), data);
        assertEquals("p/q r", show(data.subList(2, 3), "s1", "s2"));

        run(config("{'type':'merge'}", "{'mergeField':['f1','city','f2'],'mergeFlag':'custom','mergeCustomFlag':'-','targetField':'m'}"), data);
        // Empty fields keep their place, so row 2 merges d, the empty city and e into d--e.
        assertEquals("a-x-b d--e p q r-z-", show(data, "m"));

        // Each row field becomes one output row, with the first rowNum rows' values in field1 and
        // field2. f1 gives a/d, city gives x and an empty value, and field3 is absent.
        List<Map> turned = run(config("{'type':'rowColConvert'}", "{'rowField':['f1','city'],'rowNum':'2'}"), data);
        assertEquals("a/d/null x//null", show(turned, "field1", "field2", "field3"));
    }

    @Test
    void sequenceSqlActionAndKeyedTargetWorkersWriteToTheDatabase() {
        String name = unique("j7write");
        DataLoaderConfig seq = config("{'type':'addSeq','seqName':'no'}", null);
        // The same node config, run again, continues the count from 3.
        assertEquals("1 2", show(run(seq, rows("[{},{}]")), "no"));
        assertEquals("3 4 5", show(run(seq, rows("[{},{},{}]")), "no"));

        DBUtil.update("create table " + name + " (v varchar(50))");
        // The SQL is sent Base64-encoded. dmlType 1 runs it once, and 2 runs it once per row with
        // {code} replaced by that row's code.
        String once = Base64.getEncoder().encodeToString(("insert into " + name + " values ('once')").getBytes());
        String each = Base64.getEncoder().encodeToString(("insert into " + name + " values ('{code}')").getBytes());
        List<Map> data = rows("[{'code':'a','city':'x'},{'code':'b','city':'toolong'}]");
        run(config("{'type':'sqlAction','dmlType':'1','dmlSql':'" + once + "'}", null), data);
        run(config("{'type':'sqlAction','dmlType':'2','dmlSql':'" + each + "'}", null), data);
        // Empty SQL does nothing and hands back the same list.
        assertSame(data, run(config("{'type':'sqlAction','dmlType':'1','dmlSql':''}", null), data));
        // Rows a and b each inserted their code, and the single statement added once.
        assertEquals("a b once", table("select v from " + name + " order by v"));

        // With a key field, a row whose key is there is updated and the others inserted; a row
        // that the table refuses is logged and skipped.
        DBUtil.update("create table " + name + "_k (code varchar(10), city varchar(5))");
        // a exists and is updated, c is not in the data and stays, and d is new. b's city toolong
        // is seven characters against varchar(5), so b does not appear.
        DBUtil.update("insert into " + name + "_k values ('a','old'),('c','keep')");
        // Adds row d to the two rows already run.
        data.add(JSON.parseObject("{'code':'d','city':'y'}", Map.class));
        run(config("{'type':'targetconnect','dataSource':'" + LOCAL + "','dataTable':'" + name + "_k',"
                + "'targetFieldMapping':[{'key':'code','sourceField':'code','isKey':'1'},{'key':'city','sourceField':'city'}]}", null), data);
        assertEquals("a/x c/keep d/y", table("select concat_ws('/', code, city) from " + name + "_k order by code"));
    }

    @Test
    void modeSaveStampsTheTargetsRowsByKeyAndSnapshotAddsRowsAndColumnsToItsTable() {
        String name = unique("j7mode");
        int formId = (int) Math.abs(System.nanoTime() % 1_000_000_000);
        // A mode table with the stamping columns, in which only a starts with a create date.
        DBUtil.update("create table " + name + " (id int auto_increment primary key, code varchar(10), formModeId int, modeDataCreater int,"
                + " modeDataCreaterType int, modeDataCreateDate varchar(10), modeDataCreateTime varchar(8), modedatamodifier int, modedatamodifydatetime varchar(19))");
        DBUtil.update("insert into " + name + " (code, modeDataCreateDate) values ('a', '2020-01-01'), ('b', null), ('c', null)");
        DBUtil.update("insert into workflow_bill (id, tablename) values (?,?)", formId, name);
        DBUtil.update("insert into modeinfo (id, modename, formid) values (?,?,?)", formId, name, formId);
        DataLoaderConfig modeSave = config("{'type':'modeSave','modeId':'" + formId + "'}", null);
        DataLoaderConfig keyed = config("{'type':'targetconnect','targetFieldMapping':[{'key':'code','sourceField':'k','isKey':'1'}]}", null);
        DataLoaderConfig unkeyed = config("{'type':'targetconnect','targetFieldMapping':[{'key':'code','sourceField':'k'}]}", null);
        // The second config is the target, and its key field decides whether rows are stamped.
        DataLoaderWorker.getInstance(modeSave, keyed, 0, 2).get(rows("[{'k':'a'},{'k':'b'}]"));
        DataLoaderWorker.getInstance(modeSave, unkeyed, 0, 1).get(rows("[{'k':'c'}]"));
        // a, which had a create date, gets the form id and modifier 1. b gets the form id, creator
        // 1 of type 0 and a date. c, written without a key, is left unstamped.
        assertEquals("a/" + formId + "/-/-/1/1 b/" + formId + "/1/0/1/- c/-/-/-/0/-", table("select concat_ws('/', code, ifnull(formModeId, '-'),"
                + " ifnull(modeDataCreater, '-'), ifnull(modeDataCreaterType, '-'), modeDataCreateDate is not null, ifnull(modedatamodifier, '-'))"
                + " from " + name + " order by code"));

        // This makes 32 hex characters: 24 zeros, then the low 32 bits of nanoTime as 8 digits.
        // The OR with 0x100000000 forces a ninth digit so that substring(1) keeps the leading
        // zeros: 0xab12cd becomes 100ab12cd, then 00ab12cd.
        String loaderId = "000000000000000000000000" + Long.toHexString(System.nanoTime() & 0xffffffffL | 0x100000000L).substring(1);
        DataLoaderConfig snapshot = config("{'type':'snapshot','dataLoaderId':'" + loaderId + "'}", "{'snapshotTableName':'snap','snapshotType':'add2Table'}");
        // The first run makes the table edc_<last 8 characters>_snap with a code column.
        run(snapshot, rows("[{'code':'a'}]"));
        // Adds row b and a column for t1.city, named t1_city, which row a holds as null.
        run(snapshot, rows("[{'code':'b','t1.city':'x'}]"));
        assertEquals("a/- b/x", table("select concat_ws('/', code, ifnull(t1_city, '-')) from edc_" + loaderId.substring(24) + "_snap order by code"));
    }
}
