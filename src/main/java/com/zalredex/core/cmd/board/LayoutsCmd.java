/*
 * Returns the layouts of the board named by the boardId request value, as BoardLayoutBiz groups
 * them under string keys into lists of ReportBoardLayout. SaveLayoutsCmd writes the same shape
 * back.
 */
package com.zalredex.core.cmd.board;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.board.BoardLayoutBiz;
import com.zalredex.core.entity.ReportBoardLayout;

import java.util.List;
import java.util.Map;

/**
 * 获取 看板布局
 *
 */
public class LayoutsCmd extends Params<Map<String, List<ReportBoardLayout>>> {
	public LayoutsCmd(Map<String, Object> map, User user) {
		super(map, user);
	}
	@Override
	public BizLogContext getLogContext() {
		return null;
	}
	@Override
	public Map<String, List<ReportBoardLayout>> execute(CommandContext commandContext) {
		return new BoardLayoutBiz().layouts(getString("boardId"));
	}
}
