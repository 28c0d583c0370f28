/*
 * Unlinks one data set from one sheet by deleting their rows in edc_reportSheetDs, then logs the
 * change against the sheet. Only the link rows are deleted here; the data set record itself is not
 * touched. Returns nothing.
 */
package com.zalredex.core.cmd.dataset;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.util.LogUtil;
import com.zalredex.util.Util;

import java.util.Map;

public class RemoveDataSetFromSheetCmd extends Params<Void>{

	public RemoveDataSetFromSheetCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public Void execute(CommandContext commandContext) {
		// Both ids come straight from the request; if no row matches, the delete changes nothing
		// and the log entry is still written.
		DBUtil.update(" delete from edc_reportSheetDs where dataSetId = ? and sheetId = ? " 
				,getString("dataSetId") ,getString("sheetId"));
		saveLog();
		return null;
	}

	private void saveLog() {
		LogUtil logUtil = new LogUtil();
		logUtil.setUser(getUser());
		logUtil.setMainPrimarykey(getString("sheetId"));
		logUtil.setTargetId(getString("sheetId"));
		logUtil.setModetype("edcreport");
		logUtil.setPagetype("sheet");
		// The entry is keyed by sheetId and typed SAVE, so it is listed under the sheet rather
		// than under the data set.
		logUtil.setOperateType("SAVE");
		logUtil.setDescription(CommonUtil.getHtmlLabelName(15101, Util.getIntValue(CommonUtil.getLanguage()))+"[" + getString("sheetId") + "],移除数据集合[" + getString("dataSetId") + "]");
		logUtil.setOperate("removeDataSetFromSheet");
		logUtil.setParams(getParams());
		logUtil.generateMainLog();
	}
}
