/*
 * Checks how data sets are attached to and detached from sheets: sheets come from
 * board/saveCustomSheet and data sets from dataset/newDataSet, and the links are read back through
 * dataSetInfoBySheetId. Links are compared as sets of uuids, so the order of the listing does not
 * matter.
 */
package com.zalredex.web;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.consts.GCONST;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Data sets attached to and detached from a sheet. */
class DataSetSheetJobTest extends WebTestBase {

    @Test
    void twoDataSetsAreAttachedToASheetAndOneIsDetached() throws Exception {
        String sheet = sheet();
        String a = newDataSet();
        String b = newDataSet();
        // The second save names only a, yet the sheet keeps both data sets, so a save adds links
        // and does not replace the sheet's list.
        data("dataset/saveDataSetToSheet", "sheetId", sheet, "dataSetId", a + "," + b);
        data("dataset/saveDataSetToSheet", "sheetId", sheet, "dataSetId", a);
        assertEquals(2, ((JSONArray) data("dataset/dataSetInfoBySheetId", "sheetId", sheet)).size());
        assertEquals(new HashSet<>(Arrays.asList(a, b)), dataSetsOf(sheet));

        // Removing a leaves b linked.
        data("dataset/removeDataSetFromSheet", "sheetId", sheet, "dataSetId", a);
        assertEquals(Collections.singleton(b), dataSetsOf(sheet));
    }

    @Test
    void removalDropsOnlyThatLinkAndLeavesTheSheetsFieldsOnThatDataSet() throws Exception {
        String sheet = sheet();
        String other = sheet();
        String ds = newDataSet();
        data("dataset/saveDataSetToSheet", "sheetId", sheet, "dataSetId", ds);
        data("dataset/saveDataSetToSheet", "sheetId", other, "dataSetId", ds);
        // A sheet field on the data set is written straight into the table so that the removal
        // below can be seen to leave it in place.
        DBUtil.update("insert into edc_reportSheetField (uuid, reportSheetId, dataSetId, name, x, y) values (?,?,?,'id',0,0)", unique("field"), sheet, ds);

        // The link of the first sheet goes, the second sheet keeps its link to the same data set,
        // and the field row still counts 1.
        data("dataset/removeDataSetFromSheet", "sheetId", sheet, "dataSetId", ds);
        assertEquals(Collections.emptySet(), dataSetsOf(sheet));
        assertEquals(Collections.singleton(ds), dataSetsOf(other));
        assertEquals(1, (int) DBUtil.queryForObject("select count(1) from edc_reportSheetField where reportSheetId = ? and dataSetId = ?", Integer.class, sheet, ds));
    }

    private static String sheet() throws Exception {
        // Saves a new custom sheet in the default group and returns its sheetid.
        return ((JSONObject) data("board/saveCustomSheet", "name", unique("sheet"), "groupId", "default")).getString("sheetid");
    }

    private static String newDataSet() throws Exception {
        // A DataBase data set on the local pool in the default group; only its datasetId is used.
        return ((JSONObject) data("dataset/newDataSet", "name", unique("ds"), "template", "DataBase", "templateid", GCONST.SYS_LOCAL_POOLNAME, "groupId", "default")).getString("datasetId");
    }

    /**
     * Collects the uuid of each data set listed for the sheet into a set, so a data set listed
     * twice is counted once.
     */
    private static Set<String> dataSetsOf(String sheet) throws Exception {
        Set<String> ids = new HashSet<>();
        JSONArray list = (JSONArray) data("dataset/dataSetInfoBySheetId", "sheetId", sheet);
        for (int i = 0; i < list.size(); i++) {
            ids.add(list.getJSONObject(i).getString("uuid"));
        }
        return ids;
    }
}
