/*
 * Creates a board group from the name request value, writes an INSERT operation log entry for it,
 * and returns the new group's uuid.
 */
package com.zalredex.core.cmd.board;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.core.biz.board.BoardGroupBiz;
import com.zalredex.core.util.LogUtil;
import com.zalredex.util.Util;

import java.util.Map;

/**
 * 看板组：新建看板组
 *
 */
public class NewBoardGroupCmd extends Params<String> {
	public NewBoardGroupCmd(Map<String, Object> map, User user) {
		super(map, user);
	}
	@Override
	public BizLogContext getLogContext() {
		return null;
	}
	@Override
	public String execute(CommandContext commandContext) {
		String name = getString("name");
		String uuid = new BoardGroupBiz(user).newGroup(name);
		// Logging runs after creation because the log entry uses the uuid returned by newGroup as
		// both primary key and target.
		saveLog(uuid);
		return uuid;
	}
	private void saveLog(String uuid) {
        LogUtil logUtil = new LogUtil();
        logUtil.setUser(getUser());
    	logUtil.setMainPrimarykey(uuid);
    	logUtil.setTargetId(uuid);
		logUtil.setModetype("edcreport");
        logUtil.setPagetype("board");
        logUtil.setOperateType("INSERT");
        // The description is a localized label, looked up by number in the current language,
        // followed by the group name in brackets. The full request parameters are attached to the
        // entry.
        logUtil.setDescription(CommonUtil.getHtmlLabelName(507233, Util.getIntValue(CommonUtil.getLanguage())) + "[" + getString("name") + "]");
        logUtil.setOperate("newBoardGroup");
        logUtil.setParams(this.getParams());
        logUtil.generateMainLog();
    }

}
