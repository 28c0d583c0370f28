/*
 * Fetches one data set through DataSetBiz.getDataSet. The two constructors differ in where the id
 * comes from and in the flag passed along: the request form reads "dataSetId" and sets isBase to
 * true, while the explicit-id form sets it to false.
 */
package com.zalredex.core.cmd.dataset;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.dataset.DataSetBiz;
import com.zalredex.core.entity.ReportDataSet;

import java.util.Map;

/**
 * 取得数据集基本信息
 */
public class DataSetInfoCmd extends Params<ReportDataSet> {
    /**
     * Passed unchanged to DataSetBiz.getDataSet; only the constructor chosen decides its value.
     */
    private boolean isBase;
    private String dataSetId;

    public DataSetInfoCmd(Map<String, Object> request2Map, User user) {
        super(request2Map, user);
        this.dataSetId = getString("dataSetId");
        this.isBase = true;
    }

    /**
     * Used when the caller already has the id; the request map still goes to the base class for
     * the other values it holds.
     */
    public DataSetInfoCmd(String dataSetId, Map<String, Object> request2Map, User user) {
        super(request2Map, user);
        this.dataSetId = dataSetId;
        this.isBase = false;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public ReportDataSet execute(CommandContext commandContext) {
        return new DataSetBiz(this).getDataSet(this.dataSetId, this.isBase);
    }
}
