/*
 * Joins the values of the listed merge fields into one string per row, with a chosen separator,
 * and stores that string under targetField. Rows are changed in place and the same list is
 * returned. Without params the rows pass through unchanged, but progress is still reported.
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
 * 合并
 */
public class MergeWorker extends DataLoaderWorker {
    private List<Map> getDataListFromMerge(List<Map> dataList, DataLoaderConfig config) {
        if(dataList==null){
            return new ArrayList<>();
        }

        if (!Util.isEmpty(config.getParams())) {
            JSONObject jsonObject = JSONObject.parseObject(config.getParams());
            String targetField = jsonObject.getString("targetField");
            String mergeFlag = jsonObject.getString("mergeFlag");
            // The value "space" becomes a single blank; any other value is used as the separator
            // as it stands, unless it is "custom".
            mergeFlag = "space".equals(mergeFlag) ? " " : mergeFlag;
            String mergeCustomFlag = jsonObject.getString("mergeCustomFlag");
            JSONArray jsonArray = jsonObject.getJSONArray("mergeField");

            // For "custom" the separator is taken from mergeCustomFlag.
            String mFlag = "custom".equals(mergeFlag) ? mergeCustomFlag : mergeFlag;

            int[] process = {getProcess()};
            String finalMergeFlag = mergeFlag;
            dataList.forEach(d -> {
                if (process[0] <= getProcess() + getSize()) {
                    ProgressStatus.progress(getConfig().getDataLoaderId(), "dataLoader", process[0]++);
                }

                StringBuffer mValue = new StringBuffer();
                for (int i = 0; i < jsonArray.size(); i++) {
                    // A missing or empty value adds nothing but still gets a separator, so the
                    // positions of later values stay fixed.
                    String value = Util.isNotEmpty(d.get(jsonArray.get(i))) ? String.valueOf(d.get(jsonArray.get(i))) : "";
                    mValue.append(value).append(mFlag);
                }

                // Each value is followed by the separator, and the last one is cut off. For
                // example, a="x", an empty b and "-" give "x--", which is stored as "x-".
                // mergeField must list at least one field for this cut to be valid.
                d.put(targetField, mValue.substring(0, mValue.length() - mFlag.length()));
            });
        }
        ProgressStatus.progress(getConfig().getDataLoaderId(), "dataLoader", getProcess()+getSize());
        return dataList;
    }
    @Override
    public List<Map> get(List<Map> dataList) {
        return getDataListFromMerge(dataList,getConfig());
    }
}
