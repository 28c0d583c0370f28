/*
 * Looks up a stored data connection by uuid and asks the Template built from it for the fields of
 * a given source. source is read through getBase64Str and connectId through getString. The
 * connection's template and templateid columns are read into a ReportDataConnect, and its
 * toDataSet() result together with the current user selects the Template instance.
 */
package com.zalredex.core.cmd.report;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.connect.template.Template;
import com.zalredex.core.entity.ReportDataConnect;
import com.zalredex.core.entity.ReportDataTableField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 获取表字段
 */
public class GetTableFieldsCmd extends Params<List<ReportDataTableField>>
{

    public GetTableFieldsCmd(Map<String, Object> params, User user)
    {
        super(params, user);
    }

    @Override
    public BizLogContext getLogContext()
    {
        return null;
    }

    @Override
    public List<ReportDataTableField> execute(CommandContext commandContext)
    {
        String source = getBase64Str("source");

        String connectId = getString("connectId");
        // The uuid is bound as a query parameter rather than spliced into the SQL text.
        ReportDataConnect connect = DBUtil.queryForObject("select template as templateStr, templateid from edc_reportDataConnect where uuid = ?", ReportDataConnect.class, connectId);

        // When no edc_reportDataConnect row has this uuid, an empty list is returned. Otherwise
        // the fields come from Template.getInstance(connect.toDataSet(), user) for the given source.
        if (connect != null)
        {
            return Template.getInstance(connect.toDataSet(), user).getTableFields(source);
        }

        return new ArrayList<>();
    }


}
