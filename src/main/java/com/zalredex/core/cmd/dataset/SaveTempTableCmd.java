/*
 * Saves a SQL-defined temporary table for a dataset. execute decodes the request's sql from Base64
 * and strips double quotes from each select list. It then checks the user's rights to the sources
 * the SQL uses, and only after that saves through DataSetTempTableBiz and writes an operation log.
 * A failed rights check returns a new ReportDataTable that carries only the error message, with
 * nothing saved or logged.
 */
package com.zalredex.core.cmd.dataset;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.core.biz.dataset.DataSetTempTableBiz;
import com.zalredex.core.entity.ReportDataTable;
import com.zalredex.core.util.LogUtil;
import com.zalredex.core.util.SourceRightsUtil;
import com.zalredex.util.StringUtil;
import com.zalredex.util.Util;

import java.util.Map;

public class SaveTempTableCmd  extends Params<ReportDataTable> {

    public SaveTempTableCmd(Map<String, Object> request,User user) {
        super(request,user);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public ReportDataTable execute(CommandContext commandContext) {

        String dataSetId = getString("dataSetId");
        String uuid = getString("uuid");
        String name = getString("name");
        String sql = getBase64Str("sql");
        sql = replaceSql(sql, 0);

        // A non-empty message from the rights check stops the save, so callers must read errMsg on
        // the returned table to tell failure from success.
        String errMsg = SourceRightsUtil.checkSourceRight(sql,user);

        if(Util.isNotEmpty(errMsg)) {
            ReportDataTable reportDataTable = new ReportDataTable();
            reportDataTable.setErrMsg(errMsg);
            return reportDataTable;
        }

        ReportDataTable reportDataTable = new DataSetTempTableBiz().save(dataSetId, uuid, name, sql);
        
        saveLog(reportDataTable);
        
        return reportDataTable;
    }

    // 去掉每段 select 与 from 之间的双引号
    private String replaceSql(String sql, int begin){

        String select = "select";

        String from = "from";

        int index1 = StringUtil.indexOfIgnoreCase(sql, select, begin);
        int index2 = StringUtil.indexOfIgnoreCase(sql, from, begin);


        // Each call handles the first select/from pair at or after begin and then recurses from
        // just past that from. It stops once the next from is not after the next select. Example:
        // for select "a" from t, index1 is 0, the text before from becomes select a, and the next
        // search starts right after from.
        if(index1!=-1&&index2!=-1&&index1<index2) {

            String tmp = StringUtil.substring(sql, index1, index2);

            tmp = StringUtil.replaceChars(tmp, "\"", "");

            String sqlTmp = StringUtil.substring(sql, 0, index1);
            sqlTmp+=tmp;
            sqlTmp+=StringUtil.substring(sql, index2);

            return replaceSql(sqlTmp, index1+tmp.length()+from.length());
        }
        return sql;
    }
    // 保存日志
	private void saveLog(ReportDataTable reportDataTable) {
    	LogUtil logUtil = new LogUtil();
		logUtil.setUser(getUser());
		logUtil.setMainPrimarykey(getString("dataSetId"));
		logUtil.setTargetId(getString("dataSetId"));
		logUtil.setModetype("edcreport"); // 报表中心
		logUtil.setPagetype("dataset"); // 数据集
		logUtil.setOperateType(Util.isNotEmpty(getString("uuid")) ? "UPDATE" : "INSERT"); // 更新 : 新建
		logUtil.setDescription((Util.isNotEmpty(getString("uuid")) ? CommonUtil.getHtmlLabelName(130625, Util.getIntValue(CommonUtil.getLanguage())) : CommonUtil.getHtmlLabelName(83946, Util.getIntValue(CommonUtil.getLanguage())))
				+ CommonUtil.getHtmlLabelName(10004982, Util.getIntValue(CommonUtil.getLanguage())) + "[" + reportDataTable.getUuid() + "]");
		logUtil.setOperate("saveTempTable");
		logUtil.setParams(getParams());
		logUtil.generateMainLog();
	}
}
