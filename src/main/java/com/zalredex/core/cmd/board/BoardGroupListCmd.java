/*
 * Returns the board groups that BoardGroupBiz, built with the current user, lists. No request
 * parameters are read, so the result depends only on the user and that class.
 */
package com.zalredex.core.cmd.board;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.board.BoardGroupBiz;
import com.zalredex.core.entity.LeftGroup;

import java.util.List;
import java.util.Map;

public class BoardGroupListCmd extends Params<List<LeftGroup>> {
	
	public BoardGroupListCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public List<LeftGroup> execute(CommandContext commandContext) {
		return new BoardGroupBiz(user).listGroup();
	}

}
