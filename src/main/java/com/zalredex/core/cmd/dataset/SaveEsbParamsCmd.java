/*
 * Replaces the interface parameters stored for a dataset. Every edc_reportDsInfParams row for
 * dataSetId is deleted, one row is inserted per object in the params array, and an UPDATE log
 * entry is written.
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
import com.zalredex.util.Util;

import java.util.Map;

public class SaveEsbParamsCmd extends Params<Void> {
    public SaveEsbParamsCmd(Map<String, Object> m, User user) {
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
        JSONArray params = getJSONArray("params");
        // The delete runs even when params is absent, so a missing array clears the dataset's
        // parameters.
        DBUtil.update("delete from edc_reportDsInfParams where dataSetId = ?", dataSetId);
        if (params != null){
            int size = params.size();
            for(int i=0; i<size; i++){
                JSONObject param = params.getJSONObject(i);
                // Null entries are skipped. Each row gets a fresh id and stores the object's
                // eventid in tableid, with paramname and paramValue read under those exact key
                // spellings.
                if(param != null){
                    DBUtil.update(" insert into edc_reportDsInfParams (id, tableid, dataSetId, paramName, paramValue) values (?,?,?,?,?)",
                            Util.getUUID(), param.getString("eventid"), dataSetId, param.get("paramname"), param.get("paramValue"));
                }
            }
        }
        saveLog();
        return null;
    }

    /**
     * The log entry is keyed and targeted by the dataset id.
     */
    private void saveLog() {
        LogUtil logUtil = new LogUtil();
        logUtil.setUser(getUser());
        logUtil.setMainPrimarykey(getString("dataSetId"));
        logUtil.setTargetId(getString("dataSetId"));
        logUtil.setModetype("edcreport");
        logUtil.setPagetype("dataset");
        logUtil.setOperateType("UPDATE");
        logUtil.setDescription(CommonUtil.getHtmlLabelName(10004981, Util.getIntValue(CommonUtil.getLanguage())) + "[" + getString("dataSetId") + "]"+ CommonUtil.getHtmlLabelName(561, Util.getIntValue(CommonUtil.getLanguage()))+"");
        logUtil.setOperate("saveInterfaceParams");
        logUtil.setParams(getParams());
        logUtil.generateMainLog();
    }
}
