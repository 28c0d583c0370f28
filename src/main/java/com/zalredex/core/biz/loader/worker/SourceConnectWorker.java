/*
 * Starts a pipeline by reading every row of the configured table from the configured data source;
 * the incoming list is ignored, and an empty source or table setting yields an empty list.
 */
package com.zalredex.core.biz.loader.worker;

import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.loader.DataLoaderWorker;
import com.zalredex.core.entity.DataLoaderConfig;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 起始连接
 */
public class SourceConnectWorker extends DataLoaderWorker {

    private List<Map> getDataListFromSourceConnect(DataLoaderConfig config) {
        if(Util.isNotEmpty(config.getDataSource()) && Util.isNotEmpty(config.getDataTable())){
            return DBUtil.queryForList(config.getDataSource(), "select * from "+ config.getDataTable(), Map.class);
        }
        return new ArrayList<>();
    }

    /**
     * The incoming list is discarded; later workers see only the rows read here.
     */
    @Override
    public List<Map> get(List<Map> dataList) {
        return getDataListFromSourceConnect(getConfig());
    }

}
