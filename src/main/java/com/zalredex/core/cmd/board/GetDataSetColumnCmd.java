/*
 * Returns the column description of a data set. The dataSetId and uuid request values are handed
 * to DataSetBiz, which is built around this command, and its map is returned unchanged as the
 * command result.
 */
package com.zalredex.core.cmd.board;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.dataset.DataSetBiz;

import java.util.Map;

/**
 * @describe 获取语义层字段
 */
public class GetDataSetColumnCmd extends Params<Map<String, Object>> {

    public GetDataSetColumnCmd(Map<String, Object> params, User user) {
        super(params, user);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String datasetid = getString("dataSetId");
        String uuid = getString("uuid");
        return new DataSetBiz(this).getDataSetColumn(datasetid, uuid);
    }

}
