/*
 * Returns every edc_report row, ordered by showorder ascending, as Report objects with the
 * creator's name filled in.
 */
package com.zalredex.core.cmd.report;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.ComInfoUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.entity.Report;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 报表列表
 */
public class ListReportCmd extends Params<List<Report>>
{

    public ListReportCmd(Map<String, Object> params, User user)
    {
        super(params, user);
    }

    @Override
    public BizLogContext getLogContext()
    {
        return null;
    }

    @Override
    public List<Report> execute(CommandContext commandContext)
    {
        List<Report> reports = DBUtil.queryForList(" select uuid, name, description, creator, createTime from edc_report order by showorder asc ", Report.class);
        return reports.stream().map(report -> {
            // creator is converted to a string for ComInfoUtil.getResourceLastName; the same
            // Report objects are modified and then collected into a new list.
            report.setCreatorName(ComInfoUtil.getResourceLastName(report.getCreator() + ""));
            return report;
        }).collect(Collectors.toList());
    }


}
