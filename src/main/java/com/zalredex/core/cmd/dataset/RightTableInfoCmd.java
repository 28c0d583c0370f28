/*
 * Returns the ReportDsRightTable record that DataSetRightTableBiz finds for the request's uuid
 * parameter. No rights check or logging happens in this command.
 */
package com.zalredex.core.cmd.dataset;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.dataset.DataSetRightTableBiz;
import com.zalredex.core.entity.ReportDsRightTable;

import java.util.Map;

public class RightTableInfoCmd extends Params<ReportDsRightTable> {
    public RightTableInfoCmd(Map<String, Object> request2Map, User user) {
        super(request2Map, user);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public ReportDsRightTable execute(CommandContext commandContext) {
        // A fresh biz object is made on each call; unlike the DataSetBiz commands, it is not
        // handed this command.
        DataSetRightTableBiz rightTableBiz = new DataSetRightTableBiz();
        return rightTableBiz.getRightTableInfo(getString("uuid"));
    }
}
