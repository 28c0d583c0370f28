/*
 * Creates a board inside the board group given by groupId, named by the name request value,
 * through a BoardBiz bound to the current user. Returns the string that newBoard yields.
 */
package com.zalredex.core.cmd.board;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.board.BoardBiz;

import java.util.Map;

/**
 * 看板
 *
 */
public class NewBoardCmd extends Params<String> {
	public NewBoardCmd(Map<String, Object> map, User user) {
		super(map, user);
	}
	@Override
	public BizLogContext getLogContext() {
		return null;
	}
	@Override
	public String execute(CommandContext commandContext) {
		String groupId = getString("groupId");
		String name = getString("name");
		return new BoardBiz(user).newBoard(groupId, name);
	}

}
