/*
 * Hands the whole command, with its parameters and user, to AnalysisBiz.saveAsCustom, and returns
 * no value of its own.
 */
package com.zalredex.core.cmd.board;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.connect.analysis.AnalysisBiz;

import java.util.Map;

public class SaveAsCustomCmd extends Params<Void> {
	public SaveAsCustomCmd(Map<String, Object> map, User user) {
		super(map, user);
	}
	@Override
	public BizLogContext getLogContext() {
		return null;
	}
	@Override
	public Void execute(CommandContext commandContext) {
		new AnalysisBiz().saveAsCustom(this);
		return null;
	}
}
