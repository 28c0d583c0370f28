/*
 * Returns the data set groups for the current user together with their data sets, as built by
 * DataSetGroupBiz.listGroupWithDsList. No request value is read and no log context is supplied.
 */
package com.zalredex.core.cmd.dataset;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.dataset.DataSetGroupBiz;
import com.zalredex.core.entity.LeftGroup;

import java.util.List;
import java.util.Map;

public class DataSetGroupWithDsListCmd extends Params<List<LeftGroup>> {
    public DataSetGroupWithDsListCmd(Map<String, Object> request2Map, User user) {
        super(request2Map, user);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public List<LeftGroup> execute(CommandContext commandContext) {
        return new DataSetGroupBiz(user).listGroupWithDsList();
    }
}
