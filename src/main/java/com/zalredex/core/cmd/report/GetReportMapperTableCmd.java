/*
 * Answers the report mapping tables. execute reads none of its parameters and returns a new list
 * on every call, so a caller never gets null and may change the list freely.
 */
package com.zalredex.core.cmd.report;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.entity.ReportMapperTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 报表映射表
 */
public class GetReportMapperTableCmd extends Params<List<ReportMapperTable>>
{

    public GetReportMapperTableCmd(Map<String, Object> params, User user)
    {
        super(params, user);
    }

    @Override
    public BizLogContext getLogContext()
    {
        return null;
    }

    @Override
    public List<ReportMapperTable> execute(CommandContext commandContext)
    {
        // No table holds report mappings in this code, so the list is always empty.
        return new ArrayList<>();
    }
}
