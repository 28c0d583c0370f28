/*
 * Returns the temporary table stored under the request's uuid by asking DataSetTempTableBiz for
 * it. No other parameter is read and nothing is logged.
 */
package com.zalredex.core.cmd.dataset;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.dataset.DataSetTempTableBiz;
import com.zalredex.core.entity.ReportDataTable;

import java.util.Map;

public class TempTableInfoCmd extends Params<ReportDataTable> {

    public TempTableInfoCmd(Map<String, Object> request,User user) {
        super(request,user);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public ReportDataTable execute(CommandContext commandContext) {

        // Whatever getTempTable returns for an unknown uuid is passed back as is.
        return new DataSetTempTableBiz().getTempTable(getString("uuid"));
    }
}
