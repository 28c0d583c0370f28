/*
 * Saves a dataset's sub-query table from request values through DataSetRightTableBiz and records
 * an operation log for it. execute reads eight string parameters, passes them unchanged to the biz
 * save, logs the result, and returns the saved ReportDataTable to the caller.
 */
package com.zalredex.core.cmd.dataset;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.dataset.DataSetRightTableBiz;
import com.zalredex.core.entity.ReportDataTable;
import com.zalredex.core.util.LogUtil;
import com.zalredex.util.Util;

import java.util.Map;

public class SaveRightTableCmd extends Params<ReportDataTable> {

    public SaveRightTableCmd(Map<String, Object> request,User user) {
        super(request,user);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public ReportDataTable execute(CommandContext commandContext) {

        String dataSetId= getString("dataSetId");
        String uuid= getString("uuid");
        String name= getString("name");
        String rightTableType = getString("rightTableType");
        String methodType= getString("methodType");
        String serverPath= getString("serverPath");
        String paramDatas= getString("paramDatas");
        String rightTableFields= getString("rightTableFields");

        // All request strings are passed on as read, with no validation here; the log later treats
        // an empty uuid as a new record.
        ReportDataTable reportDataTable = new DataSetRightTableBiz().save(dataSetId, uuid, name, rightTableType, methodType, serverPath, paramDatas, rightTableFields);
        saveLog(reportDataTable);
        return reportDataTable;
    }
    
    // 保存日志
	private void saveLog(ReportDataTable reportDataTable) {
    	LogUtil logUtil = new LogUtil();
		logUtil.setUser(getUser());
		logUtil.setMainPrimarykey(getString("dataSetId"));
		logUtil.setTargetId(getString("dataSetId"));
		logUtil.setModetype("edcreport"); // 报表中心
		logUtil.setPagetype("dataset"); // 数据集
		// A non-empty uuid in the request marks an update and an empty one marks an insert. The
		// description uses the uuid of the returned table, not the request's, so it shows whatever
		// id the save returned.
		logUtil.setOperateType(Util.isNotEmpty(getString("uuid")) ? "UPDATE" : "INSERT"); // 更新 : 新建
		logUtil.setDescription((Util.isNotEmpty(getString("uuid")) ? "更新" : "新增") + "子查询[" + reportDataTable.getUuid() + "]"); // 子查询
		logUtil.setOperate("saveRightTable");
		logUtil.setParams(getParams());
		logUtil.generateMainLog();
	}
}
