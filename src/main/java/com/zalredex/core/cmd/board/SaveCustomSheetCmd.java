/*
 * Saves a new or edited custom sheet through AnalysisBiz, logs the operation, and returns the
 * resulting sheet id together with any error message. The biz object keeps the saved id and error
 * text as its own state, so both are read only after saveCustomSheet has run.
 */
package com.zalredex.core.cmd.board;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.core.biz.connect.analysis.AnalysisBiz;
import com.zalredex.core.util.LogUtil;
import com.zalredex.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 新建或编辑保存
 *
 */
public class SaveCustomSheetCmd extends Params<Map<String, String>> {
	public SaveCustomSheetCmd(Map<String, Object> map, User user) {
		super(map, user);
	}
	@Override
	public BizLogContext getLogContext() {
		return null;
	}
	@Override
	public Map<String, String> execute(CommandContext commandContext) {
		Map<String, String> map = new HashMap<String, String>();
		AnalysisBiz biz=new AnalysisBiz();
		biz.saveCustomSheet(this);
		String sheetid = biz.getReportSheetId();
		String errMsg = biz.getErrMsg();
		// The log entry is written even when an error message is present.
		saveLog(sheetid);
		map.put("sheetid", sheetid);
		// When no error text was set, the returned map holds only sheetid.
		if (Util.isNotEmpty(errMsg)) {
			map.put("errMsg",errMsg);
		}
		return map;
	}
	private void saveLog(String sheetid) {
		// The request sheetId decides the log type, not the saved id: empty means a new sheet and
		// logs INSERT, otherwise SAVE. The description label is chosen the same way, then followed
		// by the saved id and the name.
		String sheetId = getString("sheetId");
        LogUtil logUtil = new LogUtil();
        logUtil.setUser(getUser());
    	logUtil.setMainPrimarykey(sheetid);
    	logUtil.setTargetId(sheetid);
		logUtil.setModetype("edcreport");
        logUtil.setPagetype("sheet");
        logUtil.setOperateType(Util.isEmpty(sheetId) ? "INSERT" : "SAVE");
        logUtil.setDescription((Util.isEmpty(sheetId) ? CommonUtil.getHtmlLabelName(83946, Util.getIntValue(CommonUtil.getLanguage())) : CommonUtil.getHtmlLabelName(383323, Util.getIntValue(CommonUtil.getLanguage()))) + CommonUtil.getHtmlLabelName(15101, Util.getIntValue(CommonUtil.getLanguage())) + "[" + sheetid + "(" + getString("name") + ")]");
        logUtil.setOperate("saveCustomSheet");
        // Unlike the board logs, this entry gets an empty string instead of the request
        // parameters.
        logUtil.setParams("");
        logUtil.generateMainLog();
    }

}
