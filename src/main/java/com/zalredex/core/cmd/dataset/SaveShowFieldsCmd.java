/*
 * Saves a dataset's displayed fields by passing the whole command to DataSetBiz, which reads the
 * request values through it. No log entry is written here and the result is always null.
 */
package com.zalredex.core.cmd.dataset;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.dataset.DataSetBiz;

import java.util.Map;

public class SaveShowFieldsCmd  extends Params<Void> {

    public SaveShowFieldsCmd(Map<String, Object> request,User user) {
        super(request,user);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Void execute(CommandContext commandContext) {

        new DataSetBiz(this).saveShowFields();

        return null;
    }
}
