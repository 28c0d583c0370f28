/*
 * Switches paging on or off for one split of a report sheet, identified by sheetId and sheetIndex.
 * The row must already exist. The result map always holds enable, and holds errMsg only when no
 * split row was found.
 */
package com.zalredex.core.cmd.board;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.util.Util;

import java.util.HashMap;
import java.util.Map;

public class SetSplitPageEnableCmd extends Params<Map<String, Object>> {

	public SetSplitPageEnableCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public Map<String, Object> execute(CommandContext commandContext) {
		Map<String, Object> resmap = new HashMap<>();
		// sheetIndex defaults to 0 when absent. The query only checks whether the row exists.
		Map record = DBUtil.queryForObject("select 1 from edc_reportSheetSplit where sheetId = ? and sheetIndex = ?", Map.class, getString("sheetId"), getInt("sheetIndex", 0));
		// No row means nothing is updated and enable is reported as false, with a localized label
		// as the message.
		if(record == null || record.isEmpty()) {
			resmap.put("errMsg", CommonUtil.getHtmlLabelName(527916, Util.getIntValue(CommonUtil.getLanguage())));
			resmap.put("enable", false);
		} else {
			// Only the exact string "1" enables paging. Any other value, or none, stores 0.
			boolean enable = "1".equals(getString("enable"));
			DBUtil.update("update edc_reportSheetSplit set splitPageEnable = ? where sheetId = ? and sheetIndex = ? ", enable ? 1 : 0, getString("sheetId"), getInt("sheetIndex", 0));
			resmap.put("enable", enable);
		}
		return resmap;
	}

}
