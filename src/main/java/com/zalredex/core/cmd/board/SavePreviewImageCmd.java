/*
 * Stores the request's previewImage value into the edc_reportSheet row whose uuid equals the
 * request's sheetId, and returns nothing.
 */
package com.zalredex.core.cmd.board;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;

import java.util.Map;

public class SavePreviewImageCmd extends Params<Void> {

	public SavePreviewImageCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public Void execute(CommandContext commandContext) {
		// If no row has that uuid, the update changes nothing.
		DBUtil.update(" update edc_reportSheet set previewImage = ? where uuid = ? ", getString("previewImage"), getString("sheetId"));
		
		return null;
	}
	
}
