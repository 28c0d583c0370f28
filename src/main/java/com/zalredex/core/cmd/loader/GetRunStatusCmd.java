/*
 * Reports a data loader run's status from edc_reportDLStatus together with a 0 to 100 progress
 * value. ProgressStatus is consulted only while the run has a status other than finish.
 */
package com.zalredex.core.cmd.loader;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.util.ProgressStatus;
import com.zalredex.util.Util;

import java.util.HashMap;
import java.util.Map;

public class GetRunStatusCmd extends Params<Map<String,Object>> {
	
	public GetRunStatusCmd(Map<String,Object> request2Map, User user) {
		super(request2Map, user);
	}
	
	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public Map<String, Object> execute(CommandContext commandContext) {
		Map<String,Object> statusMap = new HashMap<>();
		
		String status = DBUtil.queryForObject("select statusType from edc_reportDLStatus where uuid = ? ", String.class,getString("uuid"));
		
		statusMap.put("status", status);
		
		int process = 0;
		
		// With no status row, progress is 0, and with "finish" it is 100, without touching
		// ProgressStatus. Any other status reads the live progress and its type, so progressType
		// appears only in that case.
		if(Util.isEmpty(status)) {
			statusMap.put("process", 0);
		}else if("finish".equals(status)) {
			statusMap.put("process", 100);
		}else {
			statusMap.put("process", ProgressStatus.getCurrentProgressPersent(getString("uuid"), "dataLoader"));
			statusMap.put("progressType", ProgressStatus.getValue(getString("uuid"),"dataLoader", "datatype"));
		}
		
		return statusMap;
	}
}
