/*
 * Links one or more datasets to a sheet, where dataSetId holds comma-separated ids. Each id gets
 * an edc_reportSheetDs row only if none exists for that dataset and sheet, so repeating the call
 * adds no duplicates. A SAVE log entry keyed by sheetId is written afterwards.
 */
package com.zalredex.core.cmd.dataset;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.util.LogUtil;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.util.Util;

import java.util.List;
import java.util.Map;

/**
 * 将数据集关联到工作表
 */
public class SaveDataSetToSheetCmd extends Params<Void> {
    public SaveDataSetToSheetCmd(Map<String, Object> m, User user) {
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
        String dataSetId = getString("dataSetId");
        String sheetId = getString("sheetId");
        List<String> list = Util.splitString2List(dataSetId,",");
        list.forEach(dsId->{
            String uuid = DBUtil.queryForObject("select uuid from edc_reportSheetDs where dataSetId = ? and sheetId = ? ",String.class,dsId,sheetId);
            // An empty lookup result means this dataset and sheet pair is not linked yet.
            if(Util.isEmpty(uuid)){
                DBUtil.update("insert into edc_reportSheetDs (uuid, dataSetId, sheetId) values (?,?,?)",ReportUtil.UUID(),dsId,sheetId);
            }
        });
        saveLog();
        return null;
    }
    /**
     * The log entry targets the sheet and names the added dataset ids.
     */
    private void saveLog(){
        LogUtil logUtil = new LogUtil();
        logUtil.setUser(getUser());
        logUtil.setMainPrimarykey(getString("sheetId"));
        logUtil.setTargetId(getString("sheetId"));
        logUtil.setModetype("edcreport");
        logUtil.setPagetype("sheet");
        logUtil.setOperateType("SAVE");
        logUtil.setDescription(CommonUtil.getHtmlLabelName(15101,Util.getIntValue(CommonUtil.getLanguage()))+"["+getString("sheetId")+"],添加数据集合["+getString("dataSetId")+"]");
        logUtil.setOperate("saveDataSetToSheet");
        logUtil.setParams(getParams());
        logUtil.generateMainLog();
    }
}
