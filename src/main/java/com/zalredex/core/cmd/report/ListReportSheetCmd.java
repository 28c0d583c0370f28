package com.zalredex.core.cmd.report;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.consts.QuickType;
import com.zalredex.core.entity.ReportSheet;

import java.util.List;
import java.util.Map;

/**
 * 报表列表: the sheets saved from a quick analysis (GroupCross), newest first; searchValue narrows
 * by name. The board's sheet lists leave these out.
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
        return DBUtil.queryForList("select uuid, name, quickType, groupId, creator, createTime from edc_reportSheet where quickType = ? and isdeleted = 0 and name like ? order by createTime desc",
                ReportSheet.class, QuickType.GroupCross.name(), "%" + getString("searchValue") + "%");
    }
}
