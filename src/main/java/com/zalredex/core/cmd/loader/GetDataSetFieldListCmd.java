/*
 * Turns the show fields of the data set named by the dataSet param into ReportDataTableField
 * entries. Each field's type string is mapped to a field type, and each entry is named by its
 * table index and field name.
 */
package com.zalredex.core.cmd.loader;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.dataset.DataSetBiz;
import com.zalredex.core.consts.ReportDataTableFieldType;
import com.zalredex.core.entity.DataSetShowField;
import com.zalredex.core.entity.ReportDataSet;
import com.zalredex.core.entity.ReportDataSetTable;
import com.zalredex.core.entity.ReportDataTableField;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetDataSetFieldListCmd extends Params<List<ReportDataTableField>> {
	
	public GetDataSetFieldListCmd(Map<String,Object> request2Map, User user) {
		super(request2Map, user);
	}
	
	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public List<ReportDataTableField> execute(CommandContext commandContext) {
		new DataSetBiz(this);
		
		ReportDataSet dataSet = new DataSetBiz(this).getDataSet(getString("dataSet"), false);
		
		List<DataSetShowField> showFields = dataSet.getShowFields();
		
		List<ReportDataTableField> fields = new ArrayList<>();
		
		showFields.forEach(field -> {
			// Only "number" and "date" map to their own types; any other type string, or null,
			// falls back to Text.
			ReportDataTableFieldType type = "number".equals(field.getType()) ? ReportDataTableFieldType.Number :
				"date".equals(field.getType()) ? ReportDataTableFieldType.Date : ReportDataTableFieldType.Text;
			
			ReportDataTableField reportDataTableField = new ReportDataTableField(field.getName(),field.getText(), type);
			reportDataTableField.getDataKey();
			// The name joins the field's table index and name: index 2 with field amount gives
			// t2_amount.
			reportDataTableField.setName("t"+field.getNameIndex()+"_"+field.getName());
			fields.add(reportDataTableField);
			
		});
		
		return fields;
	}
	
	/**
	 * Uses the table-index prefix only when the index is non-empty, does not start with '-' and is
	 * not "0". An index of 3 gives t3_name, while 0 or -1 gives cus_name.
	 */
	private String getDataKey(ReportDataSetTable table, ReportDataTableField field) {
		if(Util.isNotEmpty(table.getNameIndex()) && !table.getNameIndex().startsWith("-") && !"0".equals(table.getNameIndex())) {
			return "t"+table.getNameIndex()+"_"+field.getName();
		}else {
			return "cus_"+field.getName();
		}
	}
}
