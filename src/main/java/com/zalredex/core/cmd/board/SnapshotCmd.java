/*
 * Builds a snapshot of a report sheet from the search conditions sent with the request. The four
 * condition objects are merged into one. Every "searchfieldN" entry goes into a map keyed by N.
 * Each of the sheet's query fields takes its default value from that map before
 * SnapshotBiz.createSnapshot receives the sheet id, the job name, the user and those fields.
 */
package com.zalredex.core.cmd.board;

import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.board.ReportSheetBiz;
import com.zalredex.core.biz.connect.analysis.SnapshotBiz;
import com.zalredex.core.entity.QueryField;
import com.zalredex.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 *   用于创建快照
 *
 */
public class SnapshotCmd extends Params<Void> {
    private static final Logger LOGGER = LoggerFactory.getLogger(SnapshotCmd.class);
    public SnapshotCmd(Map<String, Object> request2Map, User user, HttpServletRequest request, HttpServletResponse response
    ) {
        super(request2Map, user, request, response);
    }
    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Void execute(CommandContext commandContext) {
        JSONObject quickSearch =  getJSONObject("quickSearch");//快搜条件
        JSONObject advanced =  getJSONObject("advanced");//外高级搜索条件
        JSONObject topSearch = getJSONObject("topSearch");//顶部条件
        JSONObject conditionGroup =  getJSONObject("conditionGroup");//高级搜索分组条件
        //step 1:进行搜索条件数据取值
        Map<String, Object> map = new HashMap<>();
        map.put("sheetId", getString("sheetId"));
        String snapshotName = getString("snapshotName");
        // Without a requested name, the job name is the sheet's stored name followed by the
        // literal placeholders {lastname}, {date} and {time}.
        if (Util.isEmpty(snapshotName)) {
            String sheetName = DBUtil.queryForObject("select name from edc_reportsheet where uuid = ? ",String.class, getString("sheetId"));
            snapshotName = sheetName+"-{lastname}-{date}-{time}";
        }
        map.put("sheetJobName", snapshotName);
        // Merge order matters: a key found in several objects keeps the value of the last one
        // merged. So conditionGroup wins over topSearch, which wins over advanced, which wins over
        // quickSearch.
        quickSearch.putAll(advanced);
        quickSearch.putAll(topSearch);
        quickSearch.putAll(conditionGroup);
        Map<Integer, String> temp = new HashMap<>();
        // Integer.valueOf throws NumberFormatException on a searchfield key whose suffix is not a
        // number; the catch logs it and rethrows it, so no snapshot is created.
        try {
            quickSearch.forEach((key, value) -> {
                if (key.startsWith("searchfield") && !key.endsWith("_start") && !key.endsWith("_end")) {
                    if (quickSearch.containsKey(key+"_start") && quickSearch.containsKey(key+"_end")) {
                        // substring(11) drops the 11 characters of "searchfield". For a range the
                        // stored value is "value,start,end": searchfield3=x with
                        // searchfield3_start=1 and searchfield3_end=9 gives temp[3] = "x,1,9".
                        // Both bounds must be present, or only the value is kept.
                        temp.put(Integer.valueOf(String.valueOf(key).substring(11)), String.valueOf(value)+","+ Util.null2String(quickSearch.get(key+"_start"))+","+ Util.null2String(quickSearch.get(key+"_end")));
                    }else{
                        temp.put(Integer.valueOf(String.valueOf(key).substring(11)), String.valueOf(value));
                    }
                }
            });
        } catch (Exception e) {
            LOGGER.error("Search condition parse error, queryFields is old",e);
            throw e;
        }

        List<QueryField> queryFields = new ReportSheetBiz().getQueryFields(String.valueOf(map.get("sheetId")));
        queryFields.forEach(queryField -> {
            // A field with no matching condition gets an empty default.
            queryField.setDefaultValue(temp.getOrDefault(queryField.getAsNameIndex(), ""));
        });
        new SnapshotBiz().createSnapshot(map, this.user, queryFields, this);
        return null;
    }
    

}
