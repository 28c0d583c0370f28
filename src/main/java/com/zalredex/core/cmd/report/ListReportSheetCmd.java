package com.zalredex.core.cmd.report;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.board.ReportSheetBiz;
import com.zalredex.core.entity.ReportSheet;

import java.util.List;
import java.util.Map;

/**
 * 报表列表
 */
public class ListReportSheetCmd extends Params<List<ReportSheet>>
{

    public ListReportSheetCmd(Map<String, Object> params, User user)
    {
        super(params, user);
    }

    @Override
    public BizLogContext getLogContext()
    {
        return null;
    }

    @Override
    public List<ReportSheet> execute(CommandContext commandContext)
    {
        // Without a groupId every group the user may see is listed; searchValue narrows by name.
        return new ReportSheetBiz().listByGroupId(getString("groupId", "all"), getString("searchValue"), user);
    }
}
