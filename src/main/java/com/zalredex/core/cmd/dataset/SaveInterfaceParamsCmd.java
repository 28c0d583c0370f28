/*
 * Replaces the stored interface parameters of one dataset. It removes every edc_reportDsInfParams
 * row for the request's dataSetId, then inserts one row for each entry of the request's params
 * array, then writes an UPDATE operation log. The delete always runs before the inserts, so each
 * call replaces the whole parameter set.
 */
package com.zalredex.core.cmd.dataset;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.util.LogUtil;
import com.zalredex.util.UUID;
import com.zalredex.util.Util;

import java.util.Map;

public class SaveInterfaceParamsCmd extends Params<Void> {

    public SaveInterfaceParamsCmd(Map<String, Object> request,User user) {
        super(request,user);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Void execute(CommandContext commandContext) {
        String dataSetId= getString("dataSetId");

        JSONArray params = getJSONArray("params");

        // Runs before any insert, even when params is absent, so a request without params clears
        // all of the dataset's parameters.
        DBUtil.update("delete from edc_reportDsInfParams where dataSetId = ?", dataSetId);

        if (params != null) {

            int size = params.size();

            //写参数
            for(int i=0;i<size;i++){
                JSONObject param = params.getJSONObject(i);
                // Null array entries are skipped. Each kept entry gets a fresh random id, with
                // front_path stored as tableid and name stored as paramName.
                if (param != null) {
                    DBUtil.update(" insert into edc_reportDsInfParams (id, dataSetId, tableid, paramName, paramValue) values (?,?,?,?,?)",
                            UUID.randomKey(),dataSetId,param.getString("front_path"),param.get("name"),param.get("paramValue"));
                }
            }
        }
        // The log is written whether or not any rows were inserted.
        saveLog();
        return null;
    }
    
    // 保存日志
	private void saveLog() {
    	LogUtil logUtil = new LogUtil();
		logUtil.setUser(getUser());
		logUtil.setMainPrimarykey(getString("dataSetId"));
		logUtil.setTargetId(getString("dataSetId"));
		logUtil.setModetype("edcreport"); // 报表中心
		logUtil.setPagetype("dataset"); // 数据集
		logUtil.setOperateType("UPDATE"); // 更新
		logUtil.setDescription(CommonUtil.getHtmlLabelName(10004981, Util.getIntValue(CommonUtil.getLanguage())) + "[" + getString("dataSetId") + "]" + CommonUtil.getHtmlLabelName(561, Util.getIntValue(CommonUtil.getLanguage())) + "");
		logUtil.setOperate("saveInterfaceParams");
		logUtil.setParams(getParams());
		logUtil.generateMainLog();
	}
}
