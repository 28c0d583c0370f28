/*
 * Reports whether custom page splitting is switched on for one worksheet of a report sheet, read
 * from the splitPageEnable column of edc_reportSheetSplit.
 */
package com.zalredex.core.cmd.board;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;

import java.util.Map;

/**
 * 查询该数据源是否是自定义拆分动态报表
 */
public class GetSplitPageEnableCmd extends Params<Boolean> {

    public GetSplitPageEnableCmd(Map<String, Object> params, User user) {
        super(params, user);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Boolean execute(CommandContext commandContext) {
        // sheetIndex defaults to 0 when absent. Only the stored text "1" yields true; any other
        // value, including null, gives false.
        return "1".equals(DBUtil.queryForObject("select splitPageEnable from edc_reportSheetSplit where sheetId = ? and sheetIndex = ?", String.class, getString("sheetId"), getInt("sheetIndex", 0)));
    }
}
