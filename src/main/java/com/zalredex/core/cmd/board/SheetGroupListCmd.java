/*
 * Returns the report sheet groups by delegating to ReportSheetBiz.listGroups, without reading any
 * request parameter.
 */
package com.zalredex.core.cmd.board;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.board.ReportSheetBiz;
import com.zalredex.core.entity.LeftGroup;

import java.util.List;
import java.util.Map;

public class SheetGroupListCmd extends Params<List<LeftGroup>> {

	public SheetGroupListCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public List<LeftGroup> execute(CommandContext commandContext) {
		return new ReportSheetBiz().listGroups();
	}

}
