/*
 * Starts a pipeline with the rows of the configured data set, queried through Connect with an
 * empty parameter map under the user returned by UserUtil.getUser(1). The incoming list is
 * ignored, and an empty data set setting yields an empty list.
 */
package com.zalredex.core.biz.loader.worker;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.util.UserUtil;
import com.zalredex.core.biz.connect.engine.Connect;
import com.zalredex.core.biz.loader.DataLoaderWorker;
import com.zalredex.core.entity.DataLoaderConfig;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 起始数据集
 */
public class SourceDataSetWorker extends DataLoaderWorker {

    private List<Map> getDataListFromSourceDataSet(DataLoaderConfig config) {
        if(Util.isNotEmpty(config.getDataSet())){
            // The anonymous Params only carries the empty parameter map and the user; its log
            // context and execute both return null, so it serves as a value holder for the query.
            return Connect.queryForList(config.getDataSet(), new Params(new HashMap(), UserUtil.getUser(1)) {
                @Override
                public BizLogContext getLogContext() {
                    return null;
                }

                @Override
                public Object execute(CommandContext commandContext) {
                    return null;
                }
            }, 1, -1);
        }
        return new ArrayList<>();
    }

    /**
     * Whatever list the previous worker produced is replaced by the data set rows.
     */
    @Override
    public List<Map> get(List<Map> dataList) {
        return getDataListFromSourceDataSet(getConfig());
    }

}
