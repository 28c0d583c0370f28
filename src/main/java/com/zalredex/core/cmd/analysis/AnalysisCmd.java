/*
 * Serves a report view by choosing snapshot-based or sheet-based analysis from the request's
 * parameters. It then writes a VIEW operation log keyed by sheetId, using the name field of the
 * analysis result. The servlet request and response go to the base class, so the analysis layer
 * can read them through this command.
 */
package com.zalredex.core.cmd.analysis;

import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.connect.analysis.AnalysisBiz;
import com.zalredex.core.util.LogUtil;
import com.zalredex.util.Util;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AnalysisCmd extends Params<JSONObject> {

    public AnalysisCmd(Map<String, Object> request2Map, User user, HttpServletRequest request, HttpServletResponse response) {
        super(request2Map, user, request, response);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public JSONObject execute(CommandContext commandContext) {
    	JSONObject json = null;
    	String snapshotId = getString("snapshotId");
    	// A non-empty snapshotId takes precedence, and sheet-based analysis runs only when no
    	// snapshotId is sent.
    	if(Util.isNotEmpty(snapshotId)) {
    		json = new AnalysisBiz().analysisBySheetSnapshot(this);
    	}else {
    		json = new AnalysisBiz().analysisBySheetId(this);
    	}
    	saveLog(json);
        return json;
    }
    
    private void saveLog(JSONObject json) {
    	LogUtil logUtil = new LogUtil();
    	logUtil.setUser(getUser());		
		// The log is keyed by sheetId even when the result came from a snapshot.
		logUtil.setMainPrimarykey(getString("sheetId"));
		logUtil.setTargetId(getString("sheetId"));
		logUtil.setModetype("edcreport");
		logUtil.setPagetype("sheet");
		logUtil.setOperateType("VIEW");
		logUtil.setDescription("查看报表["+getString("sheetId")+"("+json.getString("name")+")"+"]");
		logUtil.setOperate("analysis");
		logUtil.setParams(getParams());
		logUtil.generateMainLog();
    }

}
