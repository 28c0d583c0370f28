/*
 * Loads one ReportBoard through BoardBiz, built with the current user, for a board id fixed when
 * the command is created.
 */
package com.zalredex.core.cmd.board;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.board.BoardBiz;
import com.zalredex.core.entity.ReportBoard;

import java.util.Map;

public class BoardInfoCmd extends Params<ReportBoard> {
	
	/**
	 * The board id comes from the constructor rather than the request map, so the caller must
	 * resolve it before creating the command.
	 */
	private String boardId;
	
	public BoardInfoCmd(String boardId,Map<String, Object> request2Map, User user) {
		super(request2Map, user);
		this.boardId = boardId;
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public ReportBoard execute(CommandContext commandContext) {
		return new BoardBiz(user).board(boardId);
	}

}
