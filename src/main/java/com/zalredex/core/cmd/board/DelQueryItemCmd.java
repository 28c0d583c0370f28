/*
 * Deletes one report query field row, matched by uuid, with a parameterized statement. It writes
 * no log and returns nothing.
 */
package com.zalredex.core.cmd.board;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.util.Util;

import java.util.Map;

public class DelQueryItemCmd extends Params<Void> {
	
	private String id;

	public DelQueryItemCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
		// The id is read once at construction and is the only value bound into the delete
		// statement.
		this.id = Util.null2String(request2Map.get("id"));
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public Void execute(CommandContext commandContext) {
		DBUtil.update("delete from edc_reportQueryField where uuid = ?",id);
		return null;
	}

}
