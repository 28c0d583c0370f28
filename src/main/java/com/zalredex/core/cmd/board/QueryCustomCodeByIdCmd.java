/*
 * Returns the custom code text stored in the cuscode column of the edc_reportsheet row whose uuid
 * matches the sheetId request value.
 */
package com.zalredex.core.cmd.board;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;

import java.util.Map;

/**
 * @description 根据工作页id查询自定义代码
 **/
public class QueryCustomCodeByIdCmd extends Params<String> {
   /**
    * Field initializers run after the super constructor has stored the params, so getString
    * already sees the request values here.
    */
   private String sheetId = getString("sheetId");
    public QueryCustomCodeByIdCmd(Map<String, Object> params, User user) {
        super(params, user);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public String execute(CommandContext commandContext) {
        return DBUtil.queryForObject("select cuscode from edc_reportsheet where uuid = ?", String.class, sheetId);
    }
}
