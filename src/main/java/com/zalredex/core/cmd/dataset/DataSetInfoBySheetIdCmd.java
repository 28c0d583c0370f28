/*
 * Returns the data sets tied to the sheet whose id is given as "sheetId" in the request. It passes
 * itself to DataSetBiz, so the business layer receives the request values and the user. No log
 * context is supplied.
 */
package com.zalredex.core.cmd.dataset;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.dataset.DataSetBiz;
import com.zalredex.core.entity.ReportDataSet;

import java.util.List;
import java.util.Map;

public class DataSetInfoBySheetIdCmd extends Params<List<ReportDataSet>> {
    public DataSetInfoBySheetIdCmd(Map<String, Object> request2Map, User user) {
        super(request2Map, user);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public List<ReportDataSet> execute(CommandContext commandContext) {
        return new DataSetBiz(this).getDataSetBySheetId(getString("sheetId"));
    }

}
