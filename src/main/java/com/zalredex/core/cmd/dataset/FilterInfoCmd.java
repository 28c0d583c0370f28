/*
 * Returns a data set's filter definition by handing the whole command, with its request map and
 * user, to DataSetBiz.getFilter and passing the resulting ReportDataSetFilter back untouched.
 */
package com.zalredex.core.cmd.dataset;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.dataset.DataSetBiz;
import com.zalredex.core.entity.ReportDataSetFilter;

import java.util.Map;

public class FilterInfoCmd extends Params<ReportDataSetFilter> {
	public FilterInfoCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public ReportDataSetFilter execute(CommandContext commandContext) {

		return new DataSetBiz(this).getFilter();
	}
}
