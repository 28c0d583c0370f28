/*
 * Assembles every stored page of a split report into one JSON for printing. dataKey is either a
 * comma list of page keys whose values are compressed, or a single key whose stored value is
 * itself a comma list of page keys that may still be filling, so that list is polled first. Each
 * page's sheets are merged into the first loaded page's sheet map and renamed with the page index.
 * The merged JSON is returned as a string under json, or as "empty" when nothing loaded or an
 * exception was caught.
 */
package com.zalredex.core.cmd.analysis;

import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.util.Util;

import java.util.Map;

public class GetAllData4PrintCmd extends Params<JSONObject> {

    public GetAllData4PrintCmd(Map<String, Object> request2Map, User user) {
        super(request2Map, user);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public JSONObject execute(CommandContext commandContext) {
        JSONObject result = new JSONObject();

        String dataKey = getString("dataKey");
        // Here current is the number of page keys expected in the stored list, and it bounds the
        // wait below.
        int total = getInt("current", 0);
        String[] list = new String[0];
        JSONObject json = null, sheetJson = null;
        String res = "empty";
        int count = 0;
        boolean isEnableDataRowSplit = false;
        if(dataKey.contains(",")){
            isEnableDataRowSplit = true;
            // The appended space stops split from dropping a trailing comma: "a,b," yields "a",
            // "b" and " ", so the blank last slot still counts toward sheetCount.
            list = (dataKey + " ").split(",");
        }else {
            int waitNo = 0;
            boolean hasFinish = false;
            // Polls at most 20 times at 200 ms intervals, about four seconds, until the stored
            // list reaches current entries. The sleep also runs on the pass that finds the list
            // complete, and the list is read afterwards whether or not it filled.
            while(waitNo < 20 && !hasFinish){
                hasFinish = Util.splitString(CommonUtil.getValueFormUtilTableMap(dataKey), ",").length >= total;

                try {
                    Thread.sleep(200);
                    waitNo++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            list = Util.splitString(CommonUtil.getValueFormUtilTableMap(dataKey), ",");
        }

        count = list.length;

        String sheetName = null;
        try {
            for (int i=0;i<list.length;i++){
                JSONObject jo = null;
                String tmp = list[i].trim();
                if(!tmp.isEmpty()){
                    String jsonStr = CommonUtil.getValueFormUtilTableMap(tmp);
                    if(Util.isNotEmpty(jsonStr)){
                        if(isEnableDataRowSplit){
                            // Only values reached through an explicit comma list are decompressed
                            // before parsing.
                            jsonStr = ReportUtil.uncompress(jsonStr);
                        }
                        jo = JSONObject.parseObject(jsonStr);
                    }
                }
                if(json == null && jo != null){
                    json = jo;
                    // sheets is re-parsed into a separate object, which is why it has to be
                    // written back into json after the loop.
                    sheetJson = JSONObject.parseObject(json.getString("sheets"));
                    for(Object sheetname : sheetJson.keySet()){
                        if(Util.isNotEmpty(sheetname)){
                            sheetJson.getJSONObject(sheetname.toString()).put("index", 0);
                        }
                    }
                }else if(jo != null){
                    JSONObject sheetJo = jo.getJSONObject("sheets");
                    for(Object sheetname : sheetJo.keySet()){
                        if(Util.isNotEmpty(sheetname)){
                            String name = sheetname.toString();
                            JSONObject sheet = sheetJo.getJSONObject(name);
                            sheet.put("name", name + "-" + i);
                            // A sheet S1 on page 2 is added as S1-2 with index 2, so it does not
                            // collide with page 0's S1, which keeps its name and gets index 0.
                            sheet.put("index", i);
                            sheetJson.put(name + "-" + i, sheet);
                        }
                    }
                }else{
                    JSONObject sheet = new JSONObject();
                    sheet.put("name", sheetName + "-" + i);
                    sheet.put("index", i);
                    sheetJson.put(sheetName + "-" + i, sheet);
                }
            }

            if(json != null){
                json.put("sheets", sheetJson);
                // sheetCount is the number of slots in the key list, with blank or missing pages
                // included.
                json.put("sheetCount", count);
                res = json.toJSONString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        result.put("json", res);
        return result;
    }

}
