/*
 * Loads the data set and, only when its connect template is exactly "Esb", copies the matching
 * esb_event row into the reply and adds the event's request parameters; a missing data set or any
 * other template yields an empty map.
 */
package com.zalredex.core.cmd.dataset;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.dataset.DataSetBiz;
import com.zalredex.core.entity.EsbParam;
import com.zalredex.core.entity.ReportDataSet;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取数据集合所绑定的 ESB 事件信息（eventid、eventname）及其请求参数（params），
 * 参数值取自 edc_reportDsInfParams
 */
public class GetEsbParamsCmd extends Params<Map<String, Object>>{

	public GetEsbParamsCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public Map<String, Object> execute(CommandContext commandContext) {

		Map<String, Object> result = new HashMap<>();

		String dataSetId = this.getString("dataSetId");
		DataSetBiz biz = new DataSetBiz(this);
		ReportDataSet dataSet = biz.getDataSetById(dataSetId);
		if(dataSet != null && "Esb".equals(dataSet.getConnectTemplate())) {
			Map map = DBUtil.queryForObject(" SELECT eventid , eventname FROM esb_event where eventid  = ?", Map.class, dataSet.getConnectTemplateId());
			if(map != null){
				// A missing event leaves out eventid and eventname, but the params list is still
				// queried.
				result.putAll(map);
			}
			// The left join keeps every request-type parameter of the event even without a stored
			// value, matches stored values by this set's uuid, and orders by levels.
			result.put("params", DBUtil.queryForList("SELECT t1.eventid, t1.paramname, t1.paramtype, t1.arrs, t1.required, t1.description, t2.paramValue FROM esb_event_params t1 left join edc_reportDsInfParams t2 on t1.eventid = t2.tableid and t1.paramname = t2.paramName and t2.dataSetId = ? where t1.eventid = ? and t1.transmittype = 'request' order by t1.levels asc", EsbParam.class, dataSet.getUuid(), dataSet.getConnectTemplateId()));
		}

		return result;
	}
}
