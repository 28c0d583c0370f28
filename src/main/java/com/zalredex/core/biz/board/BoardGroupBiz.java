/*
 * Creates and lists board groups in edc_reportBoardGroup, giving each new group the next showorder
 * and returning groups sorted by it.
 */
package com.zalredex.core.biz.board;

import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.entity.LeftGroup;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.util.Util;

import java.util.List;

public class BoardGroupBiz {

	private User user;

	public BoardGroupBiz(User user) {
		this.user = user;
	}

	public String newGroup(String name) {
		LeftGroup group = new LeftGroup();
		group.setName(name);
		group.setUuid(ReportUtil.UUID());
		// Unlike BoardBiz.newBoard, this uses the one-argument getIntValue, so the order given to
		// the first group depends on that method's own default.
		group.setShoworder(Util.getIntValue(DBUtil.queryForObject(" select max(showorder) from edc_reportBoardGroup ", String.class)) + 1);
		// The bean's properties fill the #{} placeholders, so name, uuid and showorder must be set
		// before this call.
		DBUtil.update("insert into edc_reportBoardGroup (uuid, name, showorder) values (#{uuid},#{name},#{showorder})", group);
		return group.getUuid();
	}

	public List<LeftGroup> listGroup() {
		// Because newGroup appends at the maximum plus one, groups it creates are listed in the
		// order they were created.
		return DBUtil.queryForList(" select uuid, name, showorder from edc_reportBoardGroup order by showorder asc ", LeftGroup.class);
	}
}
