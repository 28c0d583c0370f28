/*
 * Copies the report sheets named in the keys parameter. copySheetBase creates the new sheet
 * records, fills sheetList with entries for the log, and returns a map from each new UUID to the
 * UUID it was copied from. Each dependent part is then copied pair by pair, and a single COPY log
 * entry is written at the end.
 */
package com.zalredex.core.cmd.board;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.core.biz.board.ReportSheetBiz;
import com.zalredex.core.util.LogUtil;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CopySheetCmd extends Params<Void> {

	public CopySheetCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public Void execute(CommandContext commandContext) {
		ReportSheetBiz biz = new ReportSheetBiz();
		List<String> sheetList =new ArrayList<String>();
		Map<String, String> idMap = biz.copySheetBase(getString("keys"),sheetList,user);
		
		// The base copy must run first because these per-part copies need the new UUIDs it
		// returns. The seven copies run in this fixed order for each pair.
		idMap.forEach((newUUID, oldUUID) -> {
			biz.copySheetFields(newUUID, oldUUID);
			biz.copySheetQueryField(newUUID, oldUUID);
			biz.copySheetCharts(newUUID, oldUUID);
			biz.copySheetDataSet(newUUID, oldUUID);
			biz.copySheetProps(newUUID, oldUUID);
			biz.copyWorkbookProps(newUUID, oldUUID);
			biz.copySheetSplit(newUUID,oldUUID);
		});
		saveLog(sheetList);
		return null;
	}
	
	private void saveLog(List<String> sheetList) {
		LogUtil logUtil = new LogUtil();
		logUtil.setUser(getUser());		
		logUtil.setMainPrimarykey(getString("keys"));
		logUtil.setTargetId(getString("keys"));
		logUtil.setModetype("edcreport");
		logUtil.setPagetype("sheet");
		logUtil.setOperateType("COPY");
		// The description is a label looked up by id for the current language, followed by the
		// sheetList entries joined with commas inside brackets.
		logUtil.setDescription(CommonUtil.getHtmlLabelName(10004975, Util.getIntValue(CommonUtil.getLanguage()))+"["+sheetList.stream().collect(Collectors.joining(","))+"]");
		logUtil.setOperate("copySheet");
		logUtil.setParams(getParams());
		logUtil.generateMainLog();
	}

}
