/*
 * Overwrites the custom code of a report sheet by writing the content request value into the
 * cuscode column of the edc_reportsheet row whose uuid is sheetId.
 */
package com.zalredex.core.cmd.board;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;

import java.util.Map;

/**
 * 更新自定义代码
 */
public class SaveCustomCodeCmd extends Params<Void> {
	/**
	 * Both fields are captured at construction, after super has stored the map. The update
	 * therefore uses the values present when the command was built.
	 */
	private String sheetId = getString("sheetId");
	private  String cusCode = getString("content");
	public SaveCustomCodeCmd(Map<String, Object> map, User user) {
		super(map, user);
	}
	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	/**
	 * 更新自定义代码
	 *
	 */
	@Override
	public Void execute(CommandContext commandContext) {
		DBUtil.update("update edc_reportsheet set cuscode = ?  where uuid = ?",cusCode, sheetId);
		return null;
	}
}
