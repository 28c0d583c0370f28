/*
 * Lists the data sets of the group given as "groupId" in the request, by passing that value to
 * DataSetBiz.listDataSet. The command passes itself to DataSetBiz, so that layer also receives the
 * user, and it supplies no log context.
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

/**
 * 取得分组下的数据集列表
 */
public class DataSetListCmd extends Params<List<ReportDataSet>> {

    public DataSetListCmd(Map<String, Object> request2Map, User user) {
        super(request2Map, user);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public List<ReportDataSet> execute(CommandContext commandContext) {
        String groupId = getString("groupId");
        return new DataSetBiz(this).listDataSet(groupId);
    }
}
