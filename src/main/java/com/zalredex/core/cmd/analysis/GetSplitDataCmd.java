/*
 * Returns one page of a split report. The value stored under dataKey is a comma list of page keys,
 * and current selects which key's stored JSON is returned under json.
 */
package com.zalredex.core.cmd.analysis;

import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.util.Util;

import java.util.Map;

public class GetSplitDataCmd extends Params<JSONObject> {

    public GetSplitDataCmd(Map<String, Object> request2Map, User user) {
        super(request2Map, user);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public JSONObject execute(CommandContext commandContext) {
        JSONObject result = new JSONObject();

        String dataKey = getString("dataKey");
        int current = getInt("current", 0);
        String[] list = Util.splitString(Util.null2String(CommonUtil.getValueFormUtilTableMap(dataKey)), ",");

        // With keys "k0,k1", current 1 returns k1's value, while current 2 takes the else branch
        // and also sets empty to true. A page key with no stored value yields "{}" without the
        // empty flag.
        if(list.length > current){
            String pageKey = list[current];

            result.put("json", Util.null2String(CommonUtil.getValueFormUtilTableMap(pageKey), "{}"));
        }else{
            result.put("json", "{}");
            result.put("empty", true);
        }

        return result;
    }

}
