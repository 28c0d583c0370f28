/*
 * Groups rows by the configured count group fields through DataLoaderCalcCountUtil and passes it
 * this worker's progress start and size. With no group fields the rows are returned unchanged, and
 * a null list yields an empty one.
 */
package com.zalredex.core.biz.loader.worker;

import com.zalredex.core.biz.loader.DataLoaderCalcCountUtil;
import com.zalredex.core.biz.loader.DataLoaderWorker;
import com.zalredex.core.entity.DataLoaderConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CalcCountWorker extends DataLoaderWorker {
    @Override
    public List<Map> get(List<Map> dataList) {
        return getDataListFromCalcCount(dataList, getConfig());
    }

    private List<Map> getDataListFromCalcCount(List<Map> dataList, DataLoaderConfig config) {
        if (dataList == null) {
            return new ArrayList<>(0);
        }
        // A null field list and an empty one both skip grouping.
        if (config.getCountGroupField() != null && config.getCountGroupField().size() != 0) {
            DataLoaderCalcCountUtil util = new DataLoaderCalcCountUtil();
            return util.groupBy(dataList, config,getProcess(),getSize());
        }
        return dataList;
    }
}
