/*
 * Creates, lists and loads report boards in edc_reportBoard, acting for the user given to the
 * constructor, who is stored as the creator of new boards. Listing adds each creator's display
 * name, looked up through ComInfoUtil.
 */
package com.zalredex.core.biz.board;

import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.ComInfoUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.entity.ReportBoard;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.util.DateUtil;
import com.zalredex.util.Util;

import java.util.List;
import java.util.stream.Collectors;

public class BoardBiz {

	private User user;

	public BoardBiz(User user) {
		this.user = user;
	}

	/**
	 * Returns the generated uuid of the new board.
	 */
	public String newBoard(String groupId, String name) {
		ReportBoard board = new ReportBoard();
		board.setUuid(ReportUtil.UUID());
		board.setGroupId(groupId);
		board.setName(name);
		board.setCreator(user.getUID());
		board.setCreateTime(DateUtil.getCurDateTime());
		// The new order is the current maximum plus one, so a maximum of 4 gives 5; 0 is passed to
		// getIntValue as the fallback value.
		board.setShoworder(Util.getIntValue(DBUtil.queryForObject(" select max(showorder) from edc_reportBoard ", String.class), 0) + 1);
		// The #{...} placeholders are filled from the board bean's properties, so every setter
		// above must run before this insert.
		DBUtil.update(" insert into edc_reportBoard(uuid, name, creator, showorder, createTime,groupId) values (#{uuid},#{name},#{creator},#{showorder},#{createTime},#{groupId})", board);
		return board.getUuid();
	}

	public List<ReportBoard> listBoard(String groupId) {
		return DBUtil.queryForList(" select uuid, name, creator, createTime from edc_reportBoard where groupid = ?", ReportBoard.class, groupId)
				.stream()
				.map(d -> {
					// Prefixing "" turns the creator id into the String that the name lookup
					// takes.
					d.setCreatorName(ComInfoUtil.getResourceLastName("" + d.getCreator()));
					return d;
				}).collect(Collectors.toList());
	}

	public ReportBoard board(String boardId) {
		// Only uuid and name are selected, so the returned bean's other fields stay unset.
		return DBUtil.queryForObject("select uuid, name from edc_reportBoard where uuid = ? ", ReportBoard.class, boardId);
	}
}
