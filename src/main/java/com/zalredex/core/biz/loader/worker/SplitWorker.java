/*
 * Splits one field of every row into several named fields, writing them into the same row maps. It
 * reads splitField, splitFlag ("space" means a single blank, "custom" means use splitCustomFlag)
 * and the splitFields array of target names from the JSON params. The same list is returned, with
 * progress reported per row and then set to process plus size.
 */
package com.zalredex.core.biz.loader.worker;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.core.biz.loader.DataLoaderWorker;
import com.zalredex.core.entity.DataLoaderConfig;
import com.zalredex.util.ProgressStatus;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 拆分
 */
public class SplitWorker extends DataLoaderWorker {

    private List<Map> getDataListFromSplit(List<Map> dataList, DataLoaderConfig config) {
        // A null list returns a new empty list without any progress report.
        if(dataList == null){
            return new ArrayList<>();
        }
        if(!Util.isEmpty(config.getParams())){
            JSONObject jsonObject = JSONObject.parseObject(config.getParams());

            String splitField = jsonObject.getString("splitField");//拆分字段
            String splitFlag = jsonObject.getString("splitFlag");//拆分符
            splitFlag = "space".equals(splitFlag) ? " " : splitFlag;
            String splitCustomFlag = jsonObject.getString("splitCustomFlag");//自定义拆分符
            JSONArray jsonArray = jsonObject.getJSONArray("splitFields");//拆分后的字段

            // splitFlag has already had "space" mapped to a blank; only "custom" redirects to the
            // user-supplied separator.
            String sFlag = "custom".equals(splitFlag) ? splitCustomFlag : splitFlag;

            int[] process = {getProcess()};
            dataList.forEach(data ->{
                // The per-row counter stops once it passes process plus size, so reported progress
                // stays within this worker's share.
                if(process[0] <= getProcess() + getSize()){
                    ProgressStatus.progress(getConfig().getDataLoaderId(), "dataLoader",process[0]++);
                }
                // A missing or empty field splits as "", so every target field is set to "".
                String value = Util.isNotEmpty(data.get(splitField)) ? String.valueOf(data.get(splitField)) : "";
                for(int i=0; i < jsonArray.size(); i++){
                    int index = value.indexOf(sFlag);
                    // Each target takes the text up to the next separator, and the last target
                    // takes whatever remains. Once no separator is left, the rest goes to the
                    // current target and later ones get "". For example, "a,b,c,d" split on ","
                    // into x, y, z gives x=a, y=b, z="c,d".
                    if(index == -1 || i == jsonArray.size()-1){
                        data.put(jsonArray.get(i), value);
                        value = "";
                    } else{
                        data.put(jsonArray.get(i), value.substring(0, index));
                        value = value.substring(Math.min(index+sFlag.length(), value.length()));
                    }
                }
            });
        }

        ProgressStatus.progress(getConfig().getDataLoaderId(), "dataLoader",getProcess() + getSize());

        return dataList;
    }

    @Override
    public List<Map> get(List<Map> dataList) {
        return getDataListFromSplit(dataList, getConfig());
    }

    public static void main(String[] args) {
        String[] sps = "1 2 3 4 5 6 7".split(" ");
        for(String s : sps){
            System.out.println(s + " >>>>>>>>>>>>>>>>>>>>>");
        }
    }
}
