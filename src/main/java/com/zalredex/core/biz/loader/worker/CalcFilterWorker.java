/*
 * Keeps only the rows that DataLoaderCalcFilterUtil matches, in their original order, and returns
 * them as a new list. The input list itself is not changed.
 */
package com.zalredex.core.biz.loader.worker;

import com.zalredex.core.biz.loader.DataLoaderCalcFilterUtil;
import com.zalredex.core.biz.loader.DataLoaderWorker;
import com.zalredex.core.entity.DataLoaderConfig;
import com.zalredex.util.ProgressStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CalcFilterWorker extends DataLoaderWorker {
    @Override
    public List<Map> get(List<Map> dataList) {
        return getDataListFromCalcFilter(dataList, getConfig());
    }

    private List<Map> getDataListFromCalcFilter(List<Map> dataList, DataLoaderConfig config) {
        if (dataList == null) {
            return new ArrayList<>(0);
        }
        DataLoaderCalcFilterUtil util = new DataLoaderCalcFilterUtil(config);
         // Held in a one-element array so the lambda can advance the counter; it reports steps
         // from the start up to start plus size.
         int[] progress={getProcess()};
        List<Map> list=dataList.stream().filter(d -> {
            if (progress[0] <= getProcess() + getSize()) {
                ProgressStatus.progress(getConfig().getDataLoaderId(), "dataLoader", progress[0]++);
            }
            return util.match(d);
        }).collect(Collectors.toList());
        // Sets progress to the end of the range even when fewer steps were reported.
        ProgressStatus.progress(getConfig().getDataLoaderId(), "dataLoader", getProcess() + getSize());
        return list;
    }
}
