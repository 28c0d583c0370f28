/*
 * Creates a data set group named by the request's name parameter through DataSetGroupBiz. It then
 * writes an INSERT log entry keyed by the new group's uuid and returns that uuid to the caller.
 */
package com.zalredex.core.cmd.dataset;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.core.biz.dataset.DataSetGroupBiz;
import com.zalredex.core.util.LogUtil;
import com.zalredex.util.Util;

import java.util.Map;

public class NewDataSetGroupCmd extends Params<String> {

	public NewDataSetGroupCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public String execute(CommandContext commandContext) {
		String name = getString("name");
		String uuid = new DataSetGroupBiz(user).newGroup(name);
		saveLog(uuid);
		return uuid;
	}

	private void saveLog(String uuid) {
		LogUtil logUtil = new LogUtil();
		logUtil.setUser(getUser());
		// The new uuid serves as both main key and target, so the log entry points at the group
		// just made; the description repeats the requested name in brackets.
		logUtil.setMainPrimarykey(uuid);
		logUtil.setTargetId(uuid);
		logUtil.setModetype("edcreport");
		logUtil.setPagetype("sheet");
		logUtil.setOperateType("INSERT");
		logUtil.setDescription(CommonUtil.getHtmlLabelName(507233, Util.getIntValue(CommonUtil.getLanguage()))+"[" + getString("name") + "]");
		logUtil.setOperate("newDataSetGroup");
		logUtil.setParams(getParams());
		logUtil.generateMainLog();
	}
}
