/*
 * Returns the ReportBoard list that BoardBiz, built with the current user, gives for the request's
 * groupId parameter.
 */
package com.zalredex.core.cmd.board;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.board.BoardBiz;
import com.zalredex.core.entity.ReportBoard;

import java.util.List;
import java.util.Map;

/**
 * 根据报表分类关键字获取报表分类列表
 */
public class BoardListCmd extends Params<List<ReportBoard>> {
	
	public BoardListCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public List<ReportBoard> execute(CommandContext commandContext) {
		// groupId is passed exactly as read, and listBoard decides how a missing or empty value is
		// handled.
		return new BoardBiz(user).listBoard(getString("groupId"));
	}

}
