/*
 * Initialises a data set's interface table data: it reads the set's templateid from
 * edc_reportDataSet by uuid and passes it to a DataSetInterfaceTableBiz built for that same
 * dataSetId.
 */
package com.zalredex.core.cmd.dataset;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.dataset.DataSetInterfaceTableBiz;

import java.util.Map;

public class InitInterfaceCmd extends Params<Void> {
	public InitInterfaceCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public Void execute(CommandContext commandContext) {
		String dataSetId = this.getString("dataSetId");
		String templateid = DBUtil.queryForObject(" select templateid from edc_reportDataSet where uuid = ? ",String.class,dataSetId);
    	// dataSetId is read again from the request, so the biz gets the same id used for the
    	// lookup.
    	new DataSetInterfaceTableBiz(this.getString("dataSetId")).init(templateid); // 初始化一个接口表的数据
		return null;
	}
}
