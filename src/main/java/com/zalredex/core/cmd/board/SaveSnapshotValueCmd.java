/*
 * Writes each filter's confirmed value into its query field row, matched by sheet and by the alias
 * index encoded in the key. It then stores the snapshot name and its resolved form on the sheet.
 */
package com.zalredex.core.cmd.board;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.util.DynamicParamsBuilder;
import com.zalredex.util.Util;

import java.util.Map;

/**
 * 保存过滤条件确定后的值
 */
public class SaveSnapshotValueCmd extends Params<Void> {

	public SaveSnapshotValueCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public Void execute(CommandContext commandContext) {
		JSONObject snapshotValues = getJSONObject("snapshotValues");
		String sheetId = getString("sheetId");
		
		// Each key must have at least 11 characters followed by an integer, or parsing throws and
		// stops the loop.
		snapshotValues.forEach((key, value) -> {
			// 键名前缀之后是 asNameIndex
			int asNameIndex = Integer.parseInt(String.valueOf(key).substring(11));
			// A non-empty array is stored without its outer brackets, so the text ["a","b"]
			// becomes "a","b".
			if(Util.isNotEmpty(value) && value instanceof JSONArray) {
				String valueStr = String.valueOf(value);
				value = valueStr.substring(1, valueStr.length() - 1);
			}
			DBUtil.update(" update EDC_REPORTQUERYFIELD set SNAPSHOTVALUE = ? where sheetId = ? and asNameIndex = ? ", value, sheetId, asNameIndex);
		});
		
		String snapshotName = getString("snapshotName");
		// The resolved name is built by DynamicParamsBuilder.buildUser with this command passed
		// in, and is saved next to the raw name.
		String snapshotRealName = new DynamicParamsBuilder().buildUser(snapshotName, this).get();
		DBUtil.update(" update edc_reportsheet set snapshotName = ?, snapshotRealName = ? where uuid = ? ", snapshotName, snapshotRealName, sheetId);
		
		return null;
	}
}
