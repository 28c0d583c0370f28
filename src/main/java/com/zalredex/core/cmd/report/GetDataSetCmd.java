/*
 * Lists the data sets of one connection, each with its creator's last name filled in.
 */
package com.zalredex.core.cmd.report;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.ComInfoUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.entity.ReportDataSet;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class GetDataSetCmd extends Params<List<ReportDataSet>>{

	/**
	 * Set once in the constructor; execute filters by this value and reads nothing from the params
	 * map.
	 */
	private String connectId;
	
	public GetDataSetCmd(String connectId, Map<String, Object> paramsMap, User user) {
		super(paramsMap, user);
		this.connectId = connectId;
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public List<ReportDataSet> execute(CommandContext commandContext) {
		// With no order by, the row order is left to the database, and a connection with no data
		// sets gives an empty list.
		return DBUtil.queryForList(" select uuid, name, creator, createTime from edc_reportDataSet where connectId = ? ", ReportDataSet.class,connectId)
				.stream().map( ds -> {
					// Concatenating with "" turns the creator value into a String, and a null
					// creator is looked up as the text "null".
					ds.setCreatorName(ComInfoUtil.getResourceLastName("" + ds.getCreator()));
					return ds;
				}).collect(Collectors.toList());
	}

}
