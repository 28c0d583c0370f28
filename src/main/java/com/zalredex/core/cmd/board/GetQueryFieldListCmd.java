/*
 * Returns the query fields configured for a report sheet, as ReportSheetBiz reads them for the
 * sheetId request value. The same lookup feeds GetSnapshotValueCmd, which overrides the fields'
 * defaults with snapshot values.
 */
package com.zalredex.core.cmd.board;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.board.ReportSheetBiz;
import com.zalredex.core.entity.QueryField;

import java.util.List;
import java.util.Map;

/**
 * 获取 工作页查询
 * 属性 edc_reportSheetField
 */
public class GetQueryFieldListCmd extends Params<List<QueryField>> {
    public GetQueryFieldListCmd(Map<String, Object> params, User user) {
        super(params, user);
    }

    @Override
    public List<QueryField> execute(CommandContext commandContext) {
        return new ReportSheetBiz().getQueryFields(getString("sheetId"));
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }
}
