package com.zalredex.core.cmd.report;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.board.ReportSheetBiz;
import com.zalredex.core.entity.ReportSheet;

import java.util.Map;

/**
 * 获取报表
 */
public class GetReportSheetByIdCmd extends Params<ReportSheet>
{

    public GetReportSheetByIdCmd(Map<String, Object> params, User user)
    {
        super(params, user);
    }

    @Override
    public BizLogContext getLogContext()
    {
        return null;
    }

    @Override
    public ReportSheet execute(CommandContext commandContext)
    {
        // The sheet with its fields, query fields and props; null when no sheet has this id.
        return new ReportSheetBiz().getReportSheetById(getString("sheetId"));
    }
}
