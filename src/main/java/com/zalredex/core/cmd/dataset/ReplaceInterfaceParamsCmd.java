/*
 * Resolves dynamic values in a set of interface parameters. The request's params JSON object is
 * parsed into a map. Each value's string form is then replaced in place by what
 * DynamicParamsBuilder builds from it, with this command as context. The keys stay the same.
 */
package com.zalredex.core.cmd.dataset;

import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.util.DynamicParamsBuilder;
import com.zalredex.util.Util;

import java.util.Map;

public class ReplaceInterfaceParamsCmd extends Params<Map<String, Object>> {

	public ReplaceInterfaceParamsCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public Map<String, Object> execute(CommandContext commandContext) {
		Map<String, Object> params = (Map<String, Object>)JSONObject.parse(getString("params"));
		// Putting a new value for an existing key leaves the key set unchanged, so the loop can
		// write while it iterates.
		for(String key : params.keySet()){
			params.put(key ,new DynamicParamsBuilder().build(Util.null2String(params.get(key)) , this).get());
		}
		return params;
	}

}
