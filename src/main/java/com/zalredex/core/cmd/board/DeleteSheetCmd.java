/*
 * Deletes the sheets named in keys through ReportSheetBiz, which reports what it removed by
 * filling a map with sheet and dataset entries. Those entries become the description of a single
 * DELETE log.
 */
package com.zalredex.core.cmd.board;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.board.ReportSheetBiz;
import com.zalredex.core.util.LogUtil;
import com.zalredex.util.Util;

import java.util.HashMap;
import java.util.Map;

public class DeleteSheetCmd extends Params<Void> {

	public DeleteSheetCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public Void execute(CommandContext commandContext) {
		
		Map<String,String> logMap = new HashMap<String, String>();
		// logMap is an out-parameter: it must exist before the call and is read only after the
		// call returns.
		new ReportSheetBiz().delete(getString("keys"),logMap);
		saveLog(logMap);
		return null;
	}
	
	private void saveLog(Map<String,String> logMap) {
		String datasetlog = logMap.get("dataset");
		String sheetlog = logMap.get("sheet");
		// The description joins a deleted-sheets part and a deleted-data-sets part, each present
		// only when its map entry is non-empty. With no sheet entry, the first part is a single
		// space.
		String log = (Util.isNotEmpty(sheetlog)?"删除报表["+sheetlog+"]":" ")+(Util.isNotEmpty(datasetlog)?"删除数据集合["+datasetlog+"]":"");
		// The log is skipped when Util.isEmpty treats the combined text as empty.
		if(Util.isEmpty(log)) {
			return;
		}
		LogUtil logUtil = new LogUtil();
		logUtil.setUser(getUser());		
		logUtil.setMainPrimarykey(getString("keys"));
		logUtil.setTargetId(getString("keys"));
		logUtil.setModetype("edcreport");
		logUtil.setPagetype("sheet");
		logUtil.setOperateType("DELETE");
		logUtil.setDescription(log);
		logUtil.setOperate("deleteSheet");
		logUtil.setParams(getParams());
		logUtil.generateMainLog();
	}

}
