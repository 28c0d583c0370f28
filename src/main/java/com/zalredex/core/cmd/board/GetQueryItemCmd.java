/*
 * Fetches a single query field by its id through a new ReportSheetBiz and returns that field as
 * the command result.
 */
package com.zalredex.core.cmd.board;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.board.ReportSheetBiz;
import com.zalredex.core.entity.QueryField;
import com.zalredex.util.Util;

import java.util.Map;

/**
 * 获取 条件设置解析
 */
public class GetQueryItemCmd extends Params<QueryField> {
   /**
    * Read once in the constructor from the raw params map through Util.null2String rather than
    * getString. Later changes to the map therefore do not affect it.
    */
   private String id;
    public GetQueryItemCmd(Map<String, Object> params, User user) {
        super(params, user);
        id= Util.null2String(params.get("id"));
    }
    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public QueryField execute(CommandContext commandContext) {
        ReportSheetBiz biz=new ReportSheetBiz();
        return biz.getQueryItemById(id);
    }
}
