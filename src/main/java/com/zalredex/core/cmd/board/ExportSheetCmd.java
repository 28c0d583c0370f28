/*
 * Exports the sheets named in the request by passing the full params map and the user to
 * ReportSheetImpExpBiz.exportSheet. It then records an EXPORT log whose description is a localized
 * label followed by the keys. The command itself returns null rather than any export output.
 */
package com.zalredex.core.cmd.board;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.core.biz.board.ReportSheetImpExpBiz;
import com.zalredex.core.util.LogUtil;
import com.zalredex.util.Util;

import java.util.Map;

public class ExportSheetCmd extends Params<String> {
	

	public ExportSheetCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public String execute(CommandContext commandContext) {
		ReportSheetImpExpBiz biz = new ReportSheetImpExpBiz();
		// A failed export is printed and rethrown, so no EXPORT log entry is written for it.
		try {
			biz.exportSheet(params,user);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		saveLog();
		return null;
	}
	
	private void saveLog() {
		LogUtil logUtil = new LogUtil();
		logUtil.setUser(getUser());		
		logUtil.setMainPrimarykey(getString("keys"));
		logUtil.setTargetId(getString("keys"));
		logUtil.setModetype("edcreport");
		logUtil.setPagetype("sheet");
		logUtil.setOperateType("EXPORT");
		// Label id 27648 is looked up for the current language, and keys is appended in brackets
		// as given.
		logUtil.setDescription(CommonUtil.getHtmlLabelName(27648, Util.getIntValue(CommonUtil.getLanguage()))+"["+getString("keys")+"]");
		logUtil.setOperate("exportSheet");
		logUtil.setParams(getParams());
		logUtil.generateMainLog();
	}

}
