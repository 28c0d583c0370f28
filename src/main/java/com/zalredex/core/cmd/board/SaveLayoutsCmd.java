/*
 * Stores a board's layouts, sent as a JSON object whose keys are layout types and whose values are
 * arrays of layout entries. Each type is saved separately through one BoardLayoutBiz, and an
 * UPDATE log entry is then written for the board.
 */
package com.zalredex.core.cmd.board;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.core.biz.board.BoardLayoutBiz;
import com.zalredex.core.entity.ReportBoardLayout;
import com.zalredex.core.util.LogUtil;
import com.zalredex.util.Util;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 保存看板布局
 *
 */
public class SaveLayoutsCmd extends Params<Void>{
	public SaveLayoutsCmd(Map<String, Object> map, User user) {
		super(map, user);
	}
	@Override
	public BizLogContext getLogContext() {
		return null;
	}
	@Override
	public Void execute(CommandContext commandContext) {
		String boardId = getString("boardId");
		JSONObject layouts = getJSONObject("layouts");
		BoardLayoutBiz biz =new BoardLayoutBiz();
		// Without a layouts object nothing is saved, but the log entry is still written.
		if (layouts != null) {
			Set<String> keySet = layouts.keySet();
			keySet.forEach(type -> {
				JSONArray value = layouts.getJSONArray(type);
				// Each array is mapped onto ReportBoardLayout objects by fastjson, then saved
				// under its type for this board. No save call is made for types absent from the
				// object.
				List<ReportBoardLayout> layoutList = value.toJavaList(ReportBoardLayout.class);
				biz.save(boardId,type,layoutList);
			});
		}
		saveLog(boardId);
		return null;
	}
	private void saveLog(String boardId) {
        LogUtil logUtil = new LogUtil();
        logUtil.setUser(getUser());
    	logUtil.setMainPrimarykey(boardId);
    	logUtil.setTargetId(boardId);
		logUtil.setModetype("edcreport");
        logUtil.setPagetype("board");
        logUtil.setOperateType("UPDATE");
        // The description is only a localized label in the current language. The request
        // parameters are attached in full.
        logUtil.setDescription(CommonUtil.getHtmlLabelName(10004976, Util.getIntValue(CommonUtil.getLanguage())) + "");
        logUtil.setOperate("saveLayouts");
        logUtil.setParams(this.getParams());
        logUtil.generateMainLog();
    }

}
