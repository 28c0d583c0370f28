package com.zalredex.core.biz.loader.worker;

import com.zalredex.core.biz.loader.DataLoaderWorker;
import com.zalredex.core.entity.DataLoaderConfig;
import com.zalredex.util.ProgressStatus;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalcTransWorker extends DataLoaderWorker{
    private List<Map> getDataListFromCalcTrans(List<Map>dataList,DataLoaderConfig config){
        if(dataList==null){
            return new ArrayList<>();
        }

        // Without a trans field and a non-empty map, rows pass through and only the progress is
        // finished.
        if (!Util.isEmpty(config.getTransField()) && config.getTransDataMap() != null && config.getTransDataMap().size() != 0) {
            Map<String, String> mapping = new HashMap<>();
            // Null entries are skipped. For a repeated old value, the later entry wins.
            config.getTransDataMap().forEach(d -> {
                if (d != null) {
                    mapping.put(d.getOldValue(), d.getNewValue());
                }
            });

            int[] process = {getProcess()};
            dataList.forEach(d -> {
                if (process[0] <= getProcess() + getSize()) {
                    ProgressStatus.progress(getConfig().getDataLoaderId(), "dataLoader", process[0]++);
                }
                // Only values present as keys are replaced, in place on the row. Values are
                // compared in their text form, as the old values are text. Because containsKey is
                // used, a null new value still overwrites. Other values stay as they are.
                String value = Util.null2String(d.get(config.getTransField()));
                if (mapping.containsKey(value)) {
                    d.put(config.getTransField(), mapping.get(value));
                }
            });
        }

        ProgressStatus.progress(getConfig().getDataLoaderId(), "dataLoader", getProcess()+getSize());
        return dataList;
    }
    @Override
    public List<Map> get(List<Map> dataList) {
        return getDataListFromCalcTrans(dataList,getConfig());
    }
}
