/*
 * Returns the raw string that CommonUtil.getValueFormUtilTableMap holds under the request's uuid
 * parameter, with no parsing or logging; the result for an unknown uuid depends entirely on that
 * lookup.
 */
package com.zalredex.core.cmd.analysis;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;

import java.util.Map;

public class GetJsonStrCmd extends Params<String> {

    public GetJsonStrCmd(Map<String, Object> request2Map, User user) {
        super(request2Map, user);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public String execute(CommandContext commandContext) {

        String uuid = getString("uuid");

        String json = CommonUtil.getValueFormUtilTableMap(uuid);

        return json;
    }

}
