/*
 * Clears a data set's aggregate-field rows. execute reads dataSetId from the request and deletes
 * every edc_reportDsAggregate row that carries it, returning nothing and supplying no business log
 * context.
 */
package com.zalredex.core.cmd.dataset;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;

import java.util.Map;

public class DelAggFieldsCmd extends Params<Void> {
	public DelAggFieldsCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public Void execute(CommandContext commandContext) {
		String dataSetId = this.getString("dataSetId");
		// An unknown dataSetId matches no rows, so nothing is removed.
		DBUtil.update("delete from edc_reportDsAggregate where dataSetId = ?", dataSetId);
		return null;
	}

}
