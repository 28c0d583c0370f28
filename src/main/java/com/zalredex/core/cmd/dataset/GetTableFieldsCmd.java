/*
 * Lists the fields of a source within a data set's connection: the source name is read through
 * getBase64Str, the data set is loaded by dataSetId, and a Template chosen for that set and user
 * returns the fields.
 */
package com.zalredex.core.cmd.dataset;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.connect.template.Template;
import com.zalredex.core.biz.dataset.DataSetBiz;
import com.zalredex.core.entity.ReportDataSet;
import com.zalredex.core.entity.ReportDataTableField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetTableFieldsCmd extends Params<List<ReportDataTableField>> {
	public GetTableFieldsCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}


	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public List<ReportDataTableField> execute(CommandContext commandContext) {
		String source = this.getBase64Str("source");
		String dataSetId = this.getString("dataSetId");
		ReportDataSet dataset = new DataSetBiz(this).getDataSetById(dataSetId);
		if(dataset != null){
			return Template.getInstance(dataset, user).getTableFields(source);
		}
		// An unknown dataSetId gives an empty list rather than null.
		return new ArrayList<>();
	}
}
