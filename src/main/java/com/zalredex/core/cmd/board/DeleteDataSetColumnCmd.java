/*
 * Removes one column from a data set by passing the request's dataSetId and uuid to
 * DataSetBiz.deleteDataSetColumn. The biz object also receives this command, so it can read any
 * further parameters it needs.
 */
package com.zalredex.core.cmd.board;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.dataset.DataSetBiz;

import java.util.Map;

public class DeleteDataSetColumnCmd extends Params<Void> {
	
	public DeleteDataSetColumnCmd(Map<String, Object> request2Map, User user) {
		super(request2Map,user);
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public Void execute(CommandContext commandContext) {
		String datasetid = getString("dataSetId");
		String uuid = getString("uuid");
		
		new DataSetBiz(this).deleteDataSetColumn(datasetid, uuid);
		return null;
	}
	

}
