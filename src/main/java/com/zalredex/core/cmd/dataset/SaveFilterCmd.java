/*
 * Saves a dataset's filter conditions: the "filters" parameter is bound to a ReportDataSetFilter
 * and passed with dataSetId to DataSetFilterBiz.save, then a SAVE log entry keyed by dataSetId is
 * written.
 */
package com.zalredex.core.cmd.dataset;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.core.biz.dataset.DataSetFilterBiz;
import com.zalredex.core.entity.ReportDataSetFilter;
import com.zalredex.core.util.LogUtil;
import com.zalredex.util.Util;

import java.util.Map;

/**
 * 保存数据集过滤条件
 */
public class SaveFilterCmd extends Params<Void> {
    public SaveFilterCmd(Map<String, Object> m, User user) {
        super(m, user);
    }

    /**
     * 设置日志上下文
     */
    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Void execute(CommandContext commandContext) {
        ReportDataSetFilter filter = getObject(ReportDataSetFilter.class, "filters");
        String dataSetId = getString("dataSetId");
        new DataSetFilterBiz().save(dataSetId, filter);
        saveLog();
        return null;
    }

    /**
     * Logging happens only after save returns, so a save that throws leaves no log entry.
     */
    private void saveLog(){
        LogUtil logUtil = new LogUtil();
        logUtil.setUser(getUser());
        logUtil.setMainPrimarykey(getString("dataSetId"));
        logUtil.setTargetId(getString("dataSetId"));
        logUtil.setModetype("edcreport");
        logUtil.setPagetype("dataset");
        logUtil.setOperateType("SAVE");
        logUtil.setDescription(CommonUtil.getHtmlLabelName(10004980,Util.getIntValue(CommonUtil.getLanguage()))+"");
        logUtil.setOperate("saveFilter");
        logUtil.setParams(getParams());
        logUtil.generateMainLog();
    }
}
